package app.bootstrap.store;

import base.util.PrefsHelper;

/**
 * The last status pushed for each order.
 */
public class OrderStatusStore {
    public static final String PREFS = "order_status";

    /**
     * -1 when no status is stored for the order.
     */
    public static int getStatus(String orderSn) {
        // The order number is the key. -1 tells a never-stored order apart from any status that
        // was written.
        return PrefsHelper.getInt(PREFS, orderSn, -1);
    }

    public static boolean saveStatus(String orderSn, int status) {
        return PrefsHelper.putInt(PREFS, orderSn, status);
    }
}
