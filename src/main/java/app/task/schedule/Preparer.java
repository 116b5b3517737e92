package app.task.schedule;

import java.util.ArrayList;
import java.util.List;

import app.base.logic.task.signal.SignalEntry;
import app.core.biz.store.local.DetailStore;
import app.model.detail.DetailInfo;
import app.ui.AdController;
import app.util.TimeUtils;

/**
 * The open orders in DetailStore (those whose close time, duration in epoch seconds, is still to
 * come), as AdController's limits count them and as the chart marks them (KLineChartData): demo
 * orders (getCount, getSignals) and real ones (getPoints, getLocalSignals).
 */
public class Preparer {

    /**
     * Counts across all products, and the list is rebuilt from the store on every call.
     */
    public static int getCount() {
        return getSignals(null).size();
    }

    public static int getPoints() {
        return getLocalSignals(null).size();
    }

    /**
     * The open demo orders of product code (DetailInfo.name), all of them when code is null.
     */
    public static List<SignalEntry> getSignals(String code) {
        return toSignals(DetailStore.getDemoOrders(DetailStore.DEMO_KEY), code);
    }

    public static List<SignalEntry> getLocalSignals(String code) {
        // The real orders are read under the key AdController gives, and the demo orders under
        // DEMO_KEY.
        return toSignals(DetailStore.getRealOrders(new AdController().getRealOrderKey()), code);
    }

    public static List<SignalEntry> toSignals(List<DetailInfo> orders, String code) {
        // Close times are epoch seconds, so the clock's milliseconds are divided by 1000 before
        // comparing.
        long now = TimeUtils.currentTimeMillis() / 1000L;
        List<SignalEntry> signals = new ArrayList<>();
        for (DetailInfo info : orders) {
            // An order whose close time equals now already counts as closed. A null code matches
            // every product.
            if (info.duration > now && (code == null || code.equals(info.name))) {
                SignalEntry entry = new SignalEntry();
                entry.detail = toSignal(info);
                signals.add(entry);
            }
        }
        return signals;
    }

    /**
     * A copy of a stored order in the form the chart reads: type 1 up or 2 down (the order's
     * status), price the entry price (latitude) and duration its length in seconds (pageIndex).
     */
    static DetailInfo toSignal(DetailInfo order) {
        DetailInfo signal = new DetailInfo();
        signal.summary = order.summary;
        signal.createTime = order.createTime;
        // Every status other than 1, unknown ones included, becomes type 2 (down).
        signal.type = order.status == 1 ? 1 : 2;
        signal.price = order.latitude;
        signal.duration = order.pageIndex;
        signal.width = order.width;
        signal.rating = order.rating;
        return signal;
    }
}
