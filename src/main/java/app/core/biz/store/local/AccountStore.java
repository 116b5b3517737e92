package app.core.biz.store.local;

import app.core.logic.bootstrap.store.StoreInitializer;
import app.model.data.Measurements;
import app.util.StringUtils;
import base.util.PrefsHelper;

/**
 * Balances of the local accounts by name ("demo"), kept in the "account_store" prefs file. An
 * account never written holds StoreInitializer's starting balance.
 */
public class AccountStore {
    public static final String NAME = "account_store";

    public static synchronized Measurements getAccount(String key) {
        Measurements account = new Measurements();
        // A missing or unparsable value reads as the 10000 starting balance.
        account.balance = StringUtils.toDouble(PrefsHelper.getString(NAME, key, null),
                StoreInitializer.DEMO_BALANCE);
        return account;
    }

    /**
     * Adds amount to the stored balance: a stake is taken with a negative amount.
     */
    public static synchronized void setValue(String key, double amount) {
        // Read and write run under one lock. A balance of 10000 with amount -100 becomes "9900.0".
        PrefsHelper.putString(NAME, key, String.valueOf(getAccount(key).balance + amount));
    }

    public static synchronized void clear() {
        // Removing the value makes the next read return the starting balance.
        PrefsHelper.putString(NAME, "demo", null);
    }
}
