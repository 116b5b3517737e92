package app.bootstrap.store;

import android.content.Context;

import app.core.base.AppContext;
import base.util.PrefsHelper;

/**
 * Deposit orders started here and not yet reported to analytics, with their amount.
 */
public class OrderTracker {
    public static final String PREFS = "order_tracker";

    public static boolean trackOrder(String orderSn, int amount) {
        return PrefsHelper.putInt(PREFS, orderSn, amount);
    }

    public static boolean isTracked(String orderSn) {
        // contains tells a tracked order with amount 0 apart from an untracked one, which
        // getOrderCount cannot do.
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).contains(orderSn);
    }

    /**
     * The tracked amount; 0 when the order is not tracked.
     */
    public static int getOrderCount(String orderSn) {
        return PrefsHelper.getInt(PREFS, orderSn, 0);
    }

    public static boolean removeOrder(String orderSn) {
        // commit removes the entry synchronously and returns false if the write failed.
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().remove(orderSn).commit();
    }
}
