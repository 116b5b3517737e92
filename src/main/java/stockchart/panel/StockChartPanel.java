/*
 * Shows a K-line chart for one period and keeps it fed from a socket subscription. updateStockInfo
 * starts the request, either at once or through timerHandler after a random delay. The handler
 * then re-sends every 20 s after a successful send, or every 5 s after a failed one, until setData
 * sets dataLoaded. Once data has loaded, updateLastPoint, addNewPoint and countTick move the
 * fixed-size item window forward as ticks arrive, sharing skipCount to count boundaries that
 * passed without a new item. Redraws happen only while chartVisible, which show sets after
 * applyParams has inflated the layout once.
 */
package stockchart.panel;

import com.app.client.R;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import app.chart.indicator.KLineChartData;
import app.market.data.model.kline.KLineItem;
import app.chart.settings.ChartConfig;
import app.event.bus.EventBus;
import app.session.CacheConfig;
import app.socket.SocketManager;
import app.lifecycle.ActivityTracker;
import app.ui.screen.ActivityPresenter;
import app.ui.screen.ScreenUtil;
import app.util.TimeUtils;

import com.braretro.charting.stockChart.SimpleChart;
import com.brasaNex.core.uiBase.activity.BaseActivity;
import com.brasaNex.core.websocket.dataUtil.WSSendTypeEnum;

import java.util.List;

public class StockChartPanel extends ActivityPresenter {

    /**
     * Looked up in initChart, so it stays null until applyParams has run.
     */
    public SimpleChart chart;
    /**
     * Created lazily on the first setData; the tick methods return early while it is null.
     */
    public KLineChartData chartData;
    /**
     * Picks the subscription type: 3, 5, 15, 30 and 60 map to the matching mc…l values, and any
     * other value sends nothing, so retries fall back to the 5 s delay. For periods other than 3
     * and 5 it is also the tick divisor and the time step.
     */
    public int period;
    /**
     * Height in pixels; a 0 passed to the constructor becomes the screen width.
     */
    public int chartHeight;
    /**
     * Set at the end of applyParams; show uses it to inflate only once, and onTimer does nothing
     * until it is set.
     */
    public boolean initialized = false;
    public boolean chartVisible = false;
    /**
     * Set true only by setData and cleared by updateStockInfo; it ends the retry loop and gates
     * updateStockInfo when requireLoaded is true.
     */
    public boolean dataLoaded = false;
    /**
     * Number of steps to add to the previous item's time when the next item is created. countTick
     * raises it at each boundary, and creating an item resets it to 1; for example, with period 15
     * and skipCount 3 the new item is 45 after the previous one.
     */
    public int skipCount = 1;
    public ChartConfig stockInfo;

    // Message 1 retries the subscription until data arrives, message 2 requests it right away
    public Handler timerHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Stays false when stockInfo is null or period matches no case, which selects the 5 s
            // retry.
            boolean sent = false;
            switch (msg.what) {
                case 1: {
                    // Once data has loaded, this cancels any pending copies and schedules none,
                    // ending the loop.
                    if (dataLoaded) {
                        timerHandler.removeMessages(1);
                        break;
                    }
                    if (stockInfo != null) {
                        switch (period) {
                            case 3: sent = SocketManager.getInstance().sendOrQueue(WSSendTypeEnum.mc3l, stockInfo.title, 3);break;
                            case 5: sent = SocketManager.getInstance().sendOrQueue(WSSendTypeEnum.mc5l, stockInfo.title, 5);break;
                            case 15: sent = SocketManager.getInstance().sendOrQueue(WSSendTypeEnum.mc15l, stockInfo.title, 15);break;
                            case 30: sent = SocketManager.getInstance().sendOrQueue(WSSendTypeEnum.mc30l, stockInfo.title, 30);break;
                            case 60: sent = SocketManager.getInstance().sendOrQueue(WSSendTypeEnum.mc60l, stockInfo.title, 60);break;
                        }
                    }
                    // Removing before rescheduling keeps at most one message 1 pending, so
                    // repeated triggers do not stack retries.
                    timerHandler.removeMessages(1);
                    if (sent) {
                        timerHandler.sendEmptyMessageDelayed(1, 20000);
                    } else {
                        timerHandler.sendEmptyMessageDelayed(1, 5000);
                    }
                    break;
                }
                case 2: {
                    // Unlike message 1, this reads stockInfo.title without a null check and
                    // ignores dataLoaded, so stockInfo must already be set before message 2 is
                    // posted.
                    switch (period) {
                        case 3: sent = SocketManager.getInstance().sendOrQueue(WSSendTypeEnum.mc3l, stockInfo.title, 3);break;
                        case 5: sent = SocketManager.getInstance().sendOrQueue(WSSendTypeEnum.mc5l, stockInfo.title, 5);break;
                        case 15: sent = SocketManager.getInstance().sendOrQueue(WSSendTypeEnum.mc15l, stockInfo.title, 15);break;
                        case 30: sent = SocketManager.getInstance().sendOrQueue(WSSendTypeEnum.mc30l, stockInfo.title, 30);break;
                        case 60: sent = SocketManager.getInstance().sendOrQueue(WSSendTypeEnum.mc60l, stockInfo.title, 60);break;
                    }
                    timerHandler.removeMessages(1);
                    if (sent) {
                        timerHandler.sendEmptyMessageDelayed(1, 20000);
                    } else {
                        timerHandler.sendEmptyMessageDelayed(1, 5000);
                    }
                    break;
                }
            }
            // The base call still delivers the message to any callback or handleMessage after the
            // switch has run.
            super.dispatchMessage(msg);
        }
    };

    public StockChartPanel(BaseActivity activity, int period, int height) {
        super(activity);
        this.period = period;
        this.chartHeight = (height == 0) ? ScreenUtil.screenWidth : height;
    }

    @Override
    public void applyParams(Object hint) {
        // The layout must be inflated before initChart looks up the chart view; the hint is not
        // used.
        inflateLayout(R.layout.layout_chart_window);
        initChart();
        onAttachHook();
        onDetachHook();
        initialized = true;
    }

    /**
     * The height goes both to the chart and to match-parent layout params, so the view is exactly
     * chartHeight pixels tall.
     */
    public final void initChart() {
        chart = findView(R.id.stockChart1);
        chart.setHeight(chartHeight);
        chart.setupChart(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, chartHeight);
        chart.setLayoutParams(params);
    }

    /**
     * A null info is ignored. Otherwise the new info is stored even when the method returns early,
     * so later retries use its title.
     */
    public void updateStockInfo(ChartConfig info, boolean requireLoaded) {
        if (info != null) {
            this.stockInfo = info;
            // With requireLoaded set, nothing is requested while the previous data is still pending
            if (requireLoaded && !dataLoaded) return;
            // Clearing the flag restarts the retry loop and blocks requireLoaded calls until the
            // next setData.
            dataLoaded = false;

            int delay = 0;
            boolean sent = false;
            if (stockInfo.offset > 0) {
                // Spread the first request over a random delay derived from the offset
                if (stockInfo.offset > 1000 && stockInfo.offset < 2000) {
                    // For offset 1500 this draws 0–1499 ms, raised to at least 1000. Offsets of
                    // 1000 or less, and exactly 2000, take the fixed 1000 ms branch.
                    delay = (int) (Math.random() * stockInfo.offset);
                    if (delay < 1000) delay = 1000;
                } else if (stockInfo.offset > 2000) {
                    // For offset 3000 the delay is 1500 plus 0–1499, so between 1500 and 2999 ms.
                    delay = stockInfo.offset / 2 + (int) (Math.random() * (stockInfo.offset / 2));
                } else {
                    delay = 1000;
                }
                // Earlier pending message 1s are not removed here; the first one to run clears the
                // rest.
                timerHandler.sendEmptyMessageDelayed(1, delay);
            } else {
                // With no positive offset the request goes out immediately, and the same 20 s or 5
                // s retry rule applies.
                switch (period) {
                    case 3: sent = SocketManager.getInstance().sendOrQueue(WSSendTypeEnum.mc3l, stockInfo.title, 3);break;
                    case 5: sent = SocketManager.getInstance().sendOrQueue(WSSendTypeEnum.mc5l, stockInfo.title, 5);break;
                    case 15: sent = SocketManager.getInstance().sendOrQueue(WSSendTypeEnum.mc15l, stockInfo.title, 15);break;
                    case 30: sent = SocketManager.getInstance().sendOrQueue(WSSendTypeEnum.mc30l, stockInfo.title, 30);break;
                    case 60: sent = SocketManager.getInstance().sendOrQueue(WSSendTypeEnum.mc60l, stockInfo.title, 60);break;
                }
                timerHandler.removeMessages(1);
                if (sent) {
                    timerHandler.sendEmptyMessageDelayed(1, 20000);
                } else {
                    timerHandler.sendEmptyMessageDelayed(1, 5000);
                }
            }
        }
    }

    /**
     * skipCount restarts because a fresh series replaces the window. An empty list makes
     * data.get(0) throw; the catch swallows it and dataLoaded stays false, so the retry loop keeps
     * requesting.
     */
    public void setData(List<KLineItem> data) {
        try {
            skipCount = 1;
            if (chartData == null) {
                chartData = new KLineChartData(getActivity());
                // mode is set only when the object is first created.
                chartData.mode = period;
            }
            if (period == 5) chartData.setVisibleCount(CacheConfig.fiveMinutePoints);
            else if (period == 3) chartData.setVisibleCount(CacheConfig.threeMinutePoints);
            if (stockInfo != null) {
                chartData.smoothMode = stockInfo.strokeWidth;
                chartData.thresholdPercent = stockInfo.labelSize;
                chartData.adjustPercent = stockInfo.maxValue;
            }
            chartData.setData(data, data.get(0).baseValue, false);
            // For periods 5 and 3, maxCount and needsInit are set before setDataToChart so the
            // chart is rebuilt for the new visible count.
            if (period == 5) {
                chart.maxCount = CacheConfig.fiveMinutePoints;
                chart.needsInit = true;
            } else if (period == 3) {
                chart.maxCount = CacheConfig.threeMinutePoints;
                chart.needsInit = true;
            }
            chart.setDataToChart(chartData);
            dataLoaded = true;
            // When visible, the data is recomputed and pushed a second time after the plain push
            // above.
            if (chartVisible) {
                chartData.refresh();
                chart.setDataToChart(chartData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only clears what the chart draws; chartData and dataLoaded are left unchanged.
     */
    public void refreshChart() {
        if (chart != null) {
            chart.clearData();
        }
    }

    /**
     * The last item always tracks the live value. At a boundary, a copy of lastCandle is inserted
     * just before the last item and the oldest item is dropped, so the window size stays the same.
     * lastPoint and lastCandle must be non-null once chartData holds two items.
     */
    public void updateLastPoint(KLineItem lastPoint, KLineItem lastCandle, int tickCount) {
        if (chartData == null) return;
        KLineItem newCandle = chartData.getPenultimate();
        KLineItem stickyCandle = chartData.getLast();
        if (newCandle != null && stickyCandle != null) {
            // m5 is the step of the 5 chart.
            int m5 = CacheConfig.fiveMinuteStepSeconds;

            // timeHolder copies every field of lastCandle except time, which the branches below
            // set.
            KLineItem timeHolder = new KLineItem();
            timeHolder.closed = lastCandle.closed;
            timeHolder.code = lastCandle.code;
            timeHolder.baseValue = lastCandle.baseValue;
            timeHolder.setOpen(lastCandle.getOpen());
            timeHolder.setHigh(lastCandle.getHigh());
            timeHolder.setLow(lastCandle.getLow());
            timeHolder.setVolume(lastCandle.getVolume());
            timeHolder.setAmount(lastCandle.getAmount());
            timeHolder.setAverage(lastCandle.getAverage());
            timeHolder.setChange(lastCandle.getChange());
            timeHolder.setValue(lastCandle.getValue());
            timeHolder.setChangeRate(lastCandle.getChangeRate());
            timeHolder.setValueText(lastCandle.getValueText());

            // The last item always carries the latest value
            stickyCandle.setValue(lastPoint.getValue());
            stickyCandle.setValueText(lastPoint.getValueText());

            // Number of decimal places of the value
            String numStr = String.valueOf(timeHolder.getValue());
            // For "12.345", indexOf gives 2, so the precision is 6 - 3 = 3.
            int prec = numStr.length() - (numStr.indexOf(".") + 1);
            chart.updatePrecision(prec);

            if (period == 5) {
                // A boundary is a tick count divisible by the step, or a closed penultimate
                // candle.
                if (tickCount % m5 == 0 || newCandle.closed) {
                    // If the penultimate candle is more than 4 s old, the new time works out to
                    // the current time in seconds, because its own time cancels out. Past 60 s,
                    // event 174 is also posted.
                    if (newCandle.getTime() > 0 && (TimeUtils.currentTimeMillis() / 1000) - newCandle.getTime() > 4) {
                        if ((TimeUtils.currentTimeMillis() / 1000) - newCandle.getTime() > 60) {
                            Intent intent = new Intent();
                            intent.putExtra("nofince", 172);
                            EventBus.getDefault().postEvent(174, intent);
                        }
                        timeHolder.setTime(newCandle.getTime() + (TimeUtils.currentTimeMillis() / 1000) - newCandle.getTime());
                    } else {
                        // Otherwise the time moves forward by step × skipCount; with a step of 300
                        // and skipCount 2, the new item is 600 later.
                        timeHolder.setTime(newCandle.getTime() + m5 * skipCount);
                    }
                    skipCount = 1;
                    chartData.getItems().remove(0);
                    // After remove(0), adding at size-1 puts the new item second to last, so the
                    // sticky live item stays at the end.
                    chartData.getItems().add(chartData.getItems().size() - 1, timeHolder);
                } else {
                    // Between boundaries only the value and its text change; open, high and low
                    // are left as they were.
                    newCandle.setValue(timeHolder.getValue());
                    newCandle.setValueText(timeHolder.getValueText());
                }
            } else if (period == 3) {
                // Same as period 5, but with the 3-period step and no staleness event.
                if (tickCount % CacheConfig.threeMinuteStepSeconds == 0 || newCandle.closed) {
                    if (newCandle.getTime() > 0 && (TimeUtils.currentTimeMillis() / 1000) - newCandle.getTime() > 4) {
                        timeHolder.setTime(newCandle.getTime() + (TimeUtils.currentTimeMillis() / 1000) - newCandle.getTime());
                    } else {
                        timeHolder.setTime(newCandle.getTime() + CacheConfig.threeMinuteStepSeconds * skipCount);
                    }
                    skipCount = 1;
                    chartData.getItems().remove(0);
                    chartData.getItems().add(chartData.getItems().size() - 1, timeHolder);
                } else {
                    newCandle.setValue(timeHolder.getValue());
                    newCandle.setValueText(timeHolder.getValueText());
                }
            } else {
                // Other periods use period itself as the tick divisor and the time step, with no
                // staleness check.
                if (tickCount % period == 0 || newCandle.closed) {
                    timeHolder.setTime(newCandle.getTime() + period * skipCount);
                    skipCount = 1;
                    chartData.getItems().remove(0);
                    chartData.getItems().add(chartData.getItems().size() - 1, timeHolder);
                } else {
                    newCandle.setValue(timeHolder.getValue());
                    newCandle.setValueText(timeHolder.getValueText());
                }
            }
        }
        // Redrawing here also requires the app to be in the foreground.
        if (chartVisible && ActivityTracker.isAppInForeground()) {
            chartData.refresh();
            chart.setDataToChart(chartData);
        }
    }

    /**
     * Unlike updateLastPoint, a boundary appends a copy of the penultimate item at the end of the
     * list.
     */
    public void addNewPoint(int tickCount) {
        if (chartData == null) return;
        // The penultimate item is copied; with fewer than two items there is nothing to copy.
        KLineItem lastPoint = chartData.getPenultimate();
        if (lastPoint == null) return;
        KLineItem newPoint = new KLineItem();
        newPoint.closed = lastPoint.closed;
        newPoint.code = lastPoint.code;
        newPoint.baseValue = lastPoint.baseValue;
        newPoint.setOpen(lastPoint.getOpen());
        newPoint.setHigh(lastPoint.getHigh());
        newPoint.setLow(lastPoint.getLow());
        newPoint.setVolume(lastPoint.getVolume());
        newPoint.setAmount(lastPoint.getAmount());
        newPoint.setAverage(lastPoint.getAverage());
        newPoint.setChange(lastPoint.getChange());
        newPoint.setValue(lastPoint.getValue());
        newPoint.setChangeRate(lastPoint.getChangeRate());
        newPoint.setValueText(lastPoint.getValueText());

        if (period == 5) {
            if (tickCount % CacheConfig.fiveMinuteStepSeconds == 0 || lastPoint.closed) {
                newPoint.setTime(lastPoint.getTime() + CacheConfig.fiveMinuteStepSeconds * skipCount);
                skipCount = 1;
                chartData.getItems().remove(0);
                // Removing index 0 first keeps the list size unchanged.
                chartData.getItems().add(newPoint);
            } else {
                lastPoint.setValue(newPoint.getValue());
                lastPoint.setValueText(newPoint.getValueText());
            }
        } else if (period == 3) {
            if (tickCount % CacheConfig.threeMinuteStepSeconds == 0 || lastPoint.closed) {
                newPoint.setTime(lastPoint.getTime() + CacheConfig.threeMinuteStepSeconds * skipCount);
                skipCount = 1;
                chartData.getItems().remove(0);
                chartData.getItems().add(newPoint);
            } else {
                lastPoint.setValue(newPoint.getValue());
                lastPoint.setValueText(newPoint.getValueText());
            }
        } else {
            if (tickCount % period == 0 || lastPoint.closed) {
                newPoint.setTime(lastPoint.getTime() + period * skipCount);
                skipCount = 1;
                chartData.getItems().remove(0);
                chartData.getItems().add(newPoint);
            } else {
                lastPoint.setValue(newPoint.getValue());
                lastPoint.setValueText(newPoint.getValueText());
            }
        }
        // Redraws when visible, with no foreground check.
        if (chartVisible) {
            chartData.refresh();
            chart.setDataToChart(chartData);
        }
    }

    /**
     * Null-safe variant that can be called before data or the view exists.
     */
    public void refreshIfVisible() {
        if (chartVisible) {
            if (chartData != null) chartData.refresh();
            if (chart != null) chart.setDataToChart(chartData);
        }
    }

    /**
     * Every period except 5 uses period itself as the divisor; for example, period 15 bumps
     * skipCount at ticks 15, 30 and 45.
     */
    public void countTick(int tickCount) {
        if (period == 5) {
            if (tickCount % CacheConfig.fiveMinuteStepSeconds == 0) {
                skipCount++;
            }
        } else {
            if (tickCount % period == 0) {
                skipCount++;
            }
        }
    }

    /**
     * Redraws whenever there are at least two items, even when chartVisible is false; tickCount is
     * not read.
     */
    public void onTimer(long tickCount) {
        if (initialized && chartData != null
                && chartData.getItems() != null
                && chartData.getItems().size() > 1) {
            chartData.refresh();
            chart.setDataToChart(chartData);
        }
    }

    /**
     * The first call inflates the layout through applyParams(null); later calls only mark the
     * chart visible.
     */
    public void show() {
        if (!initialized) {
            applyParams(null);
        }
        chartVisible = true;
    }

    /**
     * Removing pending message 1s stops the retry loop once the presenter is destroyed.
     */
    @Override
    public void destroy() {
        super.destroy();
        // The subscription retries end with the screen.
        timerHandler.removeMessages(1);
    }

    /**
     * Empty. applyParams calls both hooks after initChart, and being final they cannot be
     * overridden.
     */
    public final void onAttachHook() {

    }

    public final void onDetachHook() {

    }

}
