package app.core.biz.store.local;

import java.util.ArrayList;
import java.util.List;

import app.model.detail.DetailInfo;
import app.util.JsonUtils;
import base.util.PrefsHelper;

/**
 * Orders kept on the device as one JSON list per key, newest first, in the "detail_store" prefs
 * file. The demo orders live under DEMO_KEY.
 */
public class DetailStore {
    public static final String NAME = "detail_store";
    public static final String DEMO_KEY = "demo_orders";

    /**
     * Both getters read the given key the same way; only the key tells demo from real.
     */
    public static synchronized List<DetailInfo> getDemoOrders(String key) {
        return load(key);
    }

    public static synchronized List<DetailInfo> getRealOrders(String key) {
        return load(key);
    }

    /**
     * Adds a demo order at the top, or replaces the stored one with the same summary (its id).
     */
    public static synchronized void save(DetailInfo info) {
        List<DetailInfo> orders = load(DEMO_KEY);
        int i = 0;
        // Matches on summary, so a settled order overwrites its open entry instead of appearing
        // twice.
        while (i < orders.size() && !orders.get(i).summary.equals(info.summary)) {
            i++;
        }
        if (i < orders.size()) {
            orders.set(i, info);
        } else {
            // New orders go first, which keeps the list newest first.
            orders.add(0, info);
        }
        PrefsHelper.putString(NAME, DEMO_KEY, JsonUtils.toJsonString(orders));
    }

    public static synchronized void clear() {
        PrefsHelper.putString(NAME, DEMO_KEY, null);
    }

    public static List<DetailInfo> load(String key) {
        List<DetailInfo> orders = JsonUtils.fromJsonList(PrefsHelper.getString(NAME, key, null), DetailInfo.class);
        // Never null, and always a mutable copy that callers may change.
        return orders != null ? new ArrayList<>(orders) : new ArrayList<DetailInfo>();
    }
}
