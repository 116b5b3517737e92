package app.bootstrap.store;

import base.util.PrefsHelper;

/**
 * The failure reason kept for an order, keyed by order number and type (1 withdraw, 2 deposit).
 */
public class TransactionReasons {

    public static String getReason(String orderSn, int type) {
        // The key is type, underscore, order number, e.g. "1_ABC" for a withdrawal. Returns ""
        // when nothing is stored.
        return PrefsHelper.getString("order_reasons", type + "_" + orderSn, "");
    }
}
