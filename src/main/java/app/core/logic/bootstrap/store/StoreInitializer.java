package app.core.logic.bootstrap.store;

import app.core.biz.store.local.AccountStore;
import base.util.PrefsHelper;

/**
 * Starting values of the local stores: the demo account holds 10000.
 */
public class StoreInitializer {
    public static final double DEMO_BALANCE = 10000;

    public static void reset() {
        // Writes 10000 explicitly, where AccountStore.clear removes the value.
        PrefsHelper.putString(AccountStore.NAME, "demo", String.valueOf(DEMO_BALANCE));
    }
}
