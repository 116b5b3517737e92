package com.braretro.charting.stockChart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.chart.indicator.KLineChartData;

/**
 * Base of the app's chart views: a vertical LinearLayout that keeps the display precision of the
 * price labels and an optional highlight listener.
 */
public class BaseChart extends LinearLayout {

    public interface OnHighlightListener {
        void onHighlight(KLineChartData data, int index, boolean transfer);
    }

    /**
     * Decimal places of the price labels; 2 until setPrecision changes it.
     */
    public int displayPrecision = 2;
    public OnHighlightListener highlightListener;

    /**
     * This is the only constructor, so a chart is built from layout XML or with an AttributeSet.
     */
    public BaseChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setHeight(int height) {
    }

    public void setPrecision(int precision) {
        this.displayPrecision = precision;
    }
}
