/*
 * SimpleChart inflates a layout holding a SimpleLineChart and a loading GIF, and drives the chart
 * from KLineChartData. setupChart turns off gestures, styles the x axis and both y axes, and
 * starts a Handler loop that redraws the chart every 50 ms. Window attach and detach pause and
 * resume that loop. setDataToChart takes the precision from the first price and loads the data
 * sets. Guarded by needsInit, it does the one-time work of setting the x label formatter, offsets,
 * marker, highlight and axis range on the first data set that is large enough.
 */
package com.braretro.charting.stockChart;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.braretro.charting.R;
import com.braretro.charting.components.AxisBase;
import com.braretro.charting.components.XAxis;
import com.braretro.charting.components.YAxis;
import com.braretro.charting.data.CombinedData;
import com.braretro.charting.data.LineData;
import com.braretro.charting.formatter.IAxisValueFormatter;
import com.braretro.charting.stockChart.charts.SimpleLineChart;
import com.braretro.charting.utils.DisplayUtils;
import com.braretro.charting.utils.NumberUtils;

import pl.droidsonroids.gif.GifImageView;

import app.chart.indicator.KLineChartData;

/** 走势图.*/
public class SimpleChart extends BaseChart{

    public GifImageView loadingView;
    public XAxis xAxis;
    public YAxis rightAxis;
    public YAxis leftAxis;
    public SimpleLineChart lineChart;
    public Context context;
    public KLineChartData data;
    public boolean needsInit = true;
    /**
     * Minimum item count that setDataToChart accepts, and the base of the visible x range:
     * (int)(60 / 0.75) - 1 = 79.
     */
    public int maxCount = 60;

    /**
     * Decimal count taken from the first price; updatePrecision only ever raises it.
     */
    public int precision = 5;

    @Override
    public void setHeight(int height) {

    }

    public SimpleChart(Context context) {
        this(context,null);
    }

    public SimpleChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflates with this view as parent, so the findViewById lookups below can find the chart
        // and loading view.
        LayoutInflater.from(context).inflate(R.layout.view_simple_chart,this);

        lineChart = findViewById(R.id.line_chart_14);
        loadingView =  findViewById(R.id.smile_img_7);

    }

    public void setupChart(boolean dataisNull) {
        //关闭手势操作
        lineChart.setDragEnabled(false);
        lineChart.setScaleXEnabled(false);
        lineChart.setScaleYEnabled(false);
        lineChart.setHardwareAccelerationEnabled(true);

        lineChart.getLegend().setEnabled(false);

        lineChart.setDoubleTapToZoomEnabled(false);

        lineChart.setNoDataText("");

        // Shown until setDataToChart hides it; clearData shows it again.
        loadingView.setVisibility(VISIBLE);

        xAxis = lineChart.getXAxis();

        xAxis.setDrawGridLines(true);
        xAxis.setLabelCount(5, true);
        xAxis.setDrawLabels(true);
        xAxis.setDrawAxisLine(false);
        // Dashes of 4 dp drawn and 3 dp gap, phase 0; the right axis uses the same pattern.
        xAxis.enableGridDashedLine(DisplayUtils.dpToPx(context, 4f), DisplayUtils.dpToPx(context, 3f), 0f);

        xAxis.setGridColor(ContextCompat.getColor(context, R.color.chart_line));
        xAxis.setAxisLineColor(ContextCompat.getColor(context, R.color.chart_bg));
        xAxis.setTextColor(ContextCompat.getColor(context, R.color.text_minor_content));

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setAvoidFirstLastClipping(true);
        xAxis.asd(true);

        rightAxis = lineChart.getAxisRight();
        rightAxis.setDrawLabels(true);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(true);
        rightAxis.setLabelCount(7, true);
        rightAxis.enableGridDashedLine(DisplayUtils.dpToPx(context, 4f), DisplayUtils.dpToPx(context, 3f), 0f);
        rightAxis.setTextColor(ContextCompat.getColor(context, R.color.text_minor_content));
        rightAxis.setAxisLineColor(ContextCompat.getColor(context, R.color.chart_bg));

        rightAxis.dsa(true);

        rightAxis.gfd(false);
        rightAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);

        // Right-axis labels are rounded by NumberUtils.keepPrecision to displayPrecision digits.
        rightAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, AxisBase axis) {
                return NumberUtils.keepPrecision(v, displayPrecision);
            }
        });

        //y轴
        leftAxis = lineChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);

        // Only the first call starts the loop, because startRefresh clears refreshPending.
        startRefresh();

    }

    /**
     * 设置当前股票保留多少位小数
     * @param precision 精度
     */
    public void setDataPrecision(int precision) {
        // Calls setPrecision without updating the precision field, so updatePrecision still
        // compares against the field's older value.
        setPrecision(precision);
    }

    public void setDataToChart(KLineChartData data) {
        this.data = data;
        loadingView.setVisibility(GONE);
        // Null data, or fewer than maxCount items, clears the chart and shows the no-data text.
        // needsInit stays true, so the next full data set still runs the initial setup.
        if (this.data == null || this.data.getItems().size() < maxCount) {
            lineChart.clear();
            lineChart.setNoDataText(getResources().getString(R.string.text_no_data));
            lineChart.invalidate();
            return;
        }

        String s = String.valueOf(this.data.getItems().get(0).getPrice());

        // Counts the characters after the first '.', e.g. "12.345" gives 6 - (2 + 1) = 3. A string
        // with no '.' gives its whole length.
        precision = s.length() - (s.indexOf(".") + 1);
        setPrecision(precision);


        CombinedData combinedData = new CombinedData();

        combinedData.setData(new LineData(this.data.getDataSets()));

        lineChart.setData(combinedData);

        if (needsInit) {
            // With maxCount 60 this is 79 x slots, used below as the axis maximum for short data.
            int maxVisibleCount = (int) (this.maxCount / 0.75)-1;
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float v, AxisBase axis) {
                    // clearData can null the data after this formatter is installed; labels then
                    // come back empty.
                    if (SimpleChart.this.data == null)
                        return "";
                    // Labels are looked up by the x value offset by data.getXOffset(); values outside the
                    // label list get an empty label.
                    int i = (int) (v- SimpleChart.this.data.getXOffset());
                    if (i >= 0 && i< SimpleChart.this.data.getLabels().size()) {
                        return SimpleChart.this.data.getLabels().get(i);
                    }
                    return "";
                }
            });

            // 对图表的外边距进行设置
            lineChart.setViewPortOffsets(
                    DisplayUtils.dpToPx(context, 0f),
                    0f,
                    DisplayUtils.dpToPx(context, 0f),
                    DisplayUtils.dpToPx(context, 15f));

            setMarkerView(this.data);
            // Highlights the second-to-last item, e.g. index 58 when there are 60 items.
            highlightIndex(this.data.getItems().size() - 2, false);

            lineChart.getViewPortHandler().setMaximumScaleX(50);
            // Half a slot of padding, so the first point isn't drawn on the edge.
            lineChart.getXAxis().setAxisMinimum(combinedData.getXMin() - 0.5f);
            // Fewer than 79 items fixes the maximum at 79, leaving empty space on the right.
            // Otherwise the maximum is the last x plus half a slot.
            lineChart.getXAxis().setAxisMaximum(
                    (this.data.getItems().size() < maxVisibleCount) ?
                            maxVisibleCount : combinedData.getXMax() + 0.5f);
            // Later calls only swap the data; the formatter reads SimpleChart.this.data, so it
            // follows the new labels.
            needsInit = false;
        }
    }

    /**
     * Message 0 reruns lineChart.notifyDataSetChanged() and a redraw every 50 ms; removing queued 0
     * messages first keeps a single loop alive.
     */
    public Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                lineChart.notifyDataSetChanged();
                lineChart.invalidate();

                refreshHandler.removeMessages(0);
                refreshHandler.sendEmptyMessageDelayed(0,50);

            }
        }
    };

    /**
     * Stays true until startRefresh first runs; once false, it tells onAttachedToWindow that a
     * loop belongs to this view.
     */
    public boolean refreshPending = true;

    /**
     * Synchronized, so two callers can't both see true and queue two loops.
     */
    public synchronized void startRefresh() {
        if (refreshPending) {
            refreshPending = false;
            refreshHandler.sendEmptyMessage(0);
        }
    }

    /**
     * A loop that setupChart started runs while the view is attached: a detach stops it and the
     * next attach starts it again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!refreshPending) {
            refreshHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        refreshHandler.removeMessages(0);
    }

    public void setMarkerView(KLineChartData data) {
        // drawMarkers reads item prices from this data, by the highlight's x value.
        lineChart.setMarker(data);
    }

    public void updatePrecision(int precision) {
        // Lower values are ignored, e.g. current 3 and requested 2 leaves 3.
        if (precision > this.precision) {
            this.precision = precision;
            setPrecision(this.precision);
        }

    }
    public void clearData() {
        // needsInit is not reset, so the axis setup from the first data set is kept when new data
        // arrives.
        data = null;
        lineChart.clear();
        lineChart.setNoDataText("");
        loadingView.setVisibility(VISIBLE);
        lineChart.invalidate();
    }
    public void enableAutoScale() {
        lineChart.setAutoScaleMinMaxEnabled(true);
    }
    public void highlightIndex(int index, boolean transfer) {

        // Without a listener, only the offsets are recalculated.
        if (highlightListener != null) {
            highlightListener.onHighlight(data,index, transfer);
        }
        lineChart.calculateOffsets();
    }

}
