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
    public static DetailInfo createRecord(int rating, int width, int direction, ChartConfig chartConfig, KLineItem kLineItem, double amount) {
        DetailInfo recordInfo1111 = new DetailInfo();
        // A fresh 10-character id on every call, so repeated calls with the same input give
        // distinct records.
        recordInfo1111.summary = StringUtils.generateId(10);
        recordInfo1111.url = chartConfig.xLabel;
        recordInfo1111.cover = chartConfig.unit;
        recordInfo1111.name = chartConfig.title;
        // Both times are in epoch seconds, not milliseconds.
        recordInfo1111.expireTime = TimeUtils.currentTimeMillis() / 1000L;
        recordInfo1111.createTime = TimeUtils.currentTimeMillis() / 1000L;
        // amount is taken as minutes and turned into seconds, truncated: 1.5 gives 90, and
        // duration is now plus that.
        recordInfo1111.pageIndex = (int) (amount * 60);
        recordInfo1111.duration = recordInfo1111.pageIndex + TimeUtils.currentTimeMillis() / 1000L;
        recordInfo1111.rating = direction;
        recordInfo1111.width = width;
        recordInfo1111.status = rating;
        recordInfo1111.latitude = kLineItem.getValue();
        DetailStore.save(recordInfo1111);
        // Takes the stake from the stored demo balance.
        AccountStore.setValue("demo", -width);
        OrderNotifier.schedule(recordInfo1111, 2);
        AnalyticsTracker.logAchievementUnlocked(rating, width);
        Intent intent = new Intent();
        intent.putExtra("nofince", 168);
        intent.putExtra("data", JsonUtils.toJsonString(recordInfo1111));
        EventBus.getDefault().postEvent(175, intent);

        return recordInfo1111;
    }

}
