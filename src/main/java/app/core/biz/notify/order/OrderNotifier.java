package app.core.biz.notify.order;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.brasaNex.core.websocket.JWebSocketClientService;

import java.util.HashSet;
import java.util.Set;

import app.core.biz.store.local.AccountStore;
import app.core.biz.store.local.DetailStore;
import app.event.bus.EventBus;
import app.market.data.model.kline.KLineItem;
import app.model.detail.DetailInfo;
import app.util.JsonUtils;
import app.util.TimeUtils;

/**
 * Acts on an order when it expires (duration, in seconds). A demo order (mode 2) is settled here
 * against the latest price of its product (name): status 1 (buy) wins on a rise, 2 (sell) on a
 * fall; a win pays the stake (width) plus rating percent of it (height), a tie (pageSize 3)
 * returns the stake, a loss (2) nothing. The record and the demo balance are saved and event 175
 * (nofince 169) carries the result. A real order (mode 1) is settled by the server: its expiry
 * asks for the real balance again (event 171, nofince 171).
 */
public class OrderNotifier {
    public static Handler handler = new Handler(Looper.getMainLooper());
    /** Summaries of the orders waiting, so that an order is never settled twice. */
    public static Set<String> pending = new HashSet<>();

    public static synchronized void schedule(final DetailInfo order, final int mode) {
        // Summaries already scheduled are ignored, so the same order gets only one timer.
        if (!pending.add(order.summary)) {
            return;
        }
        // duration is the expiry in seconds since the epoch. For an expiry of 1060 s and a clock
        // at 1000000 ms, the delay is 60000 ms.
        long delay = order.duration * 1000L - TimeUtils.currentTimeMillis();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pending.remove(order.summary);
                Intent intent = new Intent();
                if (mode == 2) {
                    settle(order);
                    intent.putExtra("nofince", 169);
                    intent.putExtra("data", JsonUtils.toJsonString(order));
                    EventBus.getDefault().postEvent(175, intent);
                } else {
                    intent.putExtra("nofince", 171);
                    EventBus.getDefault().postEvent(171, intent);
                }
            }
        }, Math.max(delay, 0));
    }

    public static void settle(DetailInfo order) {
        KLineItem price = JWebSocketClientService.getTradePrice(order.name);
        // With no price, or a price of another symbol, the close equals the open, so the order
        // settles as a tie.
        order.longitude = price != null && order.name.equals(price.symbol) ? price.getValue() : order.latitude;
        double credit = 0;
        // A tie returns the stake: a width of 100 credits 100.
        if (order.longitude == order.latitude) {
            order.pageSize = 3;
            credit = order.width;
        } else if ((order.longitude > order.latitude) == (order.status == 1)) {
            order.pageSize = 1;
            // A stake of 100 at rating 80 earns 80, so 180 is credited.
            order.height = order.width * order.rating / 100.0;
            credit = order.width + order.height;
        } else {
            // A loss credits 0; the stake stays taken.
            order.pageSize = 2;
        }
        order.type = 1;
        DetailStore.save(order);
        // Adds the credit to the demo balance; a loss adds 0.
        AccountStore.setValue("demo", credit);
    }
}
