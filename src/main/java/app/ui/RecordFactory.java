package app.ui;

import android.content.Intent;

import app.analytics.events.AnalyticsTracker;
import app.bootstrap.store.RecordSaver;
import app.bootstrap.store.StoreSettings;
import app.chart.settings.ChartConfig;
import app.event.bus.EventBus;
import app.model.detail.DetailInfo;
import app.task.schedule.TaskQueue;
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
        recordInfo1111.expireTime = TimeUtils.now() / 1000L;
        recordInfo1111.createTime = TimeUtils.now() / 1000L;
        // amount is taken as minutes and turned into seconds, truncated: 1.5 gives 90, and
        // duration is now plus that.
        recordInfo1111.pageIndex = (int) (amount * 60);
        recordInfo1111.duration = recordInfo1111.pageIndex + TimeUtils.now() / 1000L;
        recordInfo1111.rating = rating;
        recordInfo1111.width = width;
        recordInfo1111.status = direction;
        recordInfo1111.latitude = kLineItem.getLatitude();
        RecordSaver.save(recordInfo1111);
        // Stores the negated width under the "demo" key.
        StoreSettings.setValue("demo", -width);
        TaskQueue.enqueue(recordInfo1111, 2);
        AnalyticsTracker.logAchievementUnlocked(rating, width);
        Intent intent = new Intent();
        intent.putExtra("nofince", 168);
        intent.putExtra("data", JsonUtils.toJson(recordInfo1111));
        EventBus.getDefault().postEvent(175, intent);

        return recordInfo1111;
    }

}
