package app.base.client.bootstrap.store;

import java.util.List;

import app.core.biz.store.local.DetailStore;
import app.model.detail.DetailInfo;

/**
 * The demo trade history shown by the history tab: the demo orders kept on the device.
 */
public class HistoryStore {
    public static List<DetailInfo> getCachedHistory() {
        // Reads only the demo orders kept on the device under DEMO_KEY.
        return DetailStore.getDemoOrders(DetailStore.DEMO_KEY);
    }
}
