/*
 * Builds a demo trade record from the direction, stake, payout percent, product and current price,
 * and saves it in DetailStore. It debits the stake from the demo balance, schedules an order
 * notification, logs analytics, and posts event 175 carrying the record as JSON. All times are in
 * epoch seconds.
 */
package app.ui;

import android.content.Intent;

import app.analytics.events.AnalyticsTracker;
import app.core.biz.notify.order.OrderNotifier;
import app.core.biz.store.local.AccountStore;
import app.core.biz.store.local.DetailStore;
import app.chart.settings.ChartConfig;
import app.event.bus.EventBus;
import app.model.detail.DetailInfo;
import app.util.JsonUtils;
import app.util.StringUtils;
import app.util.TimeUtils;

import app.market.data.model.kline.KLineItem;

public class RecordFactory {
    public static DetailInfo createRecord(int direction, int amount, int payoutPercent, ChartConfig product, KLineItem price, double minutes) {
        DetailInfo record = new DetailInfo();
        // The record gets a fresh 10-character generated id.
        record.summary = StringUtils.generateId(10);
        record.url = product.xLabel;
        record.cover = product.unit;
        record.name = product.title;
        // Both times are set from separate clock reads, in whole seconds, so they can differ by
        // one second at a boundary.
        record.expireTime = TimeUtils.currentTimeMillis() / 1000L;
        record.createTime = TimeUtils.currentTimeMillis() / 1000L;
        // The minutes are turned into seconds, truncated: 1.5 gives 90, and duration is now plus
        // that.
        record.pageIndex = (int) (minutes * 60);
        record.duration = record.pageIndex + TimeUtils.currentTimeMillis() / 1000L;
        // The payout percent, stake and direction are stored in the rating, width and status
        // fields.
        record.rating = payoutPercent;
        record.width = amount;
        record.status = direction;
        record.latitude = price.getValue();
        DetailStore.save(record);
        // Takes the stake from the stored demo balance.
        AccountStore.setValue("demo", -amount);
        OrderNotifier.schedule(record, 2);
        AnalyticsTracker.logAchievementUnlocked(direction, amount);
        Intent intent = new Intent();
        intent.putExtra("nofince", 168);
        intent.putExtra("data", JsonUtils.toJsonString(record));
        // The JSON is built after save and notification scheduling, so it reflects any changes
        // those calls make to the record.
        EventBus.getDefault().postEvent(175, intent);

        return record;
    }

}
