package app.core.logic.bootstrap.store;

import app.core.biz.store.local.AccountStore;
import app.core.biz.store.local.DetailStore;

/**
 * Empties the local stores: the demo balance and the demo orders.
 */
public class StoreManager {
    /**
     * After this the demo balance reads back as 10000 and no demo orders remain.
     */
    public static void clearAll() {
        AccountStore.clear();
        DetailStore.clear();
    }
}
