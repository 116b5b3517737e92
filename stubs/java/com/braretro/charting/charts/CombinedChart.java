/*
 * Each draw recomputes the shown ranges from the data, because onDraw calls notifyDataSetChanged
 * itself. Its no-data text defaults to empty, so an empty chart draws nothing, unlike the
 * library's default message. A highlighted value gets a plain dot even though no marker view is
 * set, where the library draws only a set marker.
 */
package com.braretro.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.braretro.charting.animation.ChartAnimator;
import com.braretro.charting.components.Legend;
import com.braretro.charting.components.XAxis;
import com.braretro.charting.components.YAxis;
import com.braretro.charting.data.CombinedData;
import com.braretro.charting.data.Entry;
import com.braretro.charting.highlight.Highlight;
import com.braretro.charting.renderer.CombinedChartRenderer;
import com.braretro.charting.utils.ViewPortHandler;

/**
 * Stand-in for the chart library's combined chart, under the member names the app uses. A plain
 * renderer: it holds the data, axes and settings it is given and draws, in its content rectangle,
 * the axes' grid lines and labels, the line data sets (through its renderer mRenderer) and the markers of
 * highlighted values. It takes no gestures and draws no legend.
 */
public class CombinedChart extends View {

    /** The data renderer; init() makes it. */
    public CombinedChartRenderer mRenderer;
    public ChartAnimator mAnimator = new ChartAnimator();
    public ViewPortHandler mViewPortHandler = new ViewPortHandler();
    public CombinedData mData;
    /** The highlighted values. */
    public Highlight[] mIndicesToHighlight;
    public boolean drawMarkers = true;
    public String noDataText = "";
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final float[] offsets = new float[4];
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Kept; the stand-in takes no gestures. */
    public boolean dragEnabled = true;
    public boolean scaleXEnabled = true;
    public boolean scaleYEnabled = true;
    public boolean doubleTapToZoomEnabled = true;
    /** Kept; the y range always comes from all entries. */
    public boolean autoScaleMinMaxEnabled;

    public CombinedChart(Context context) {
        this(context, null);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        init();
    }

    /** Makes the data renderer. */
    public void init() {
        mRenderer = new CombinedChartRenderer(this, mAnimator, mViewPortHandler);
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoomEnabled = enabled;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        autoScaleMinMaxEnabled = enabled;
    }

    public void setHardwareAccelerationEnabled(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
    }

    /** Shown, centred, while there is no data. */
    public void setNoDataText(String text) {
        noDataText = text;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public void setData(CombinedData data) {
        mData = data;
        invalidate();
    }

    /** Clears the data and the highlights. */
    public void clear() {
        mData = null;
        mIndicesToHighlight = null;
        invalidate();
    }

    /**
     * The shown ranges again from the data (x: the x axis' minimum and maximum where set; y: the
     * left axis' where set, else the entries' with a tenth of their span as room above and below).
     */
    public void notifyDataSetChanged() {
        float[] bounds = mData == null ? null : mData.bounds();
        if (bounds == null) {
            return;
        }
        float room = bounds[3] > bounds[2] ? (bounds[3] - bounds[2]) / 10 : 1;
        mViewPortHandler.xMin = xAxis.customMin ? xAxis.min : bounds[0];
        mViewPortHandler.xMax = xAxis.customMax ? xAxis.max : bounds[1];
        mViewPortHandler.yMin = axisLeft.customMin ? axisLeft.min : bounds[2] - room;
        mViewPortHandler.yMax = axisLeft.customMax ? axisLeft.max : bounds[3] + room;
        if (mViewPortHandler.xMax <= mViewPortHandler.xMin) {
            mViewPortHandler.xMax = mViewPortHandler.xMin + 1;
        }
    }

    /** The content rectangle again from the view size and the offsets. */
    public void calculateOffsets() {
        mViewPortHandler.content.set(offsets[0], offsets[1], getWidth() - offsets[2], getHeight() - offsets[3]);
    }

    /** The space around the content rectangle, in pixels. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsets[0] = left;
        offsets[1] = top;
        offsets[2] = right;
        offsets[3] = bottom;
        calculateOffsets();
        invalidate();
    }

    /** Whether markers are drawn for highlighted values. */
    public boolean isDrawMarkersEnabled() {
        return drawMarkers;
    }

    /** Whether any value is highlighted. */
    public boolean valuesToHighlight() {
        return mIndicesToHighlight != null && mIndicesToHighlight.length > 0 && mIndicesToHighlight[0] != null;
    }

    /** The pixel position of a highlighted value. */
    public float[] getMarkerPosition(Highlight highlight) {
        Entry entry = mData == null ? null : mData.getEntryForHighlight(highlight);
        return new float[]{mViewPortHandler.pixelX(highlight.getX()), mViewPortHandler.pixelY(entry != null ? entry.y : mViewPortHandler.yMin)};
    }

    /** Draws a marker dot at each highlighted value. */
    public void drawMarkers(Canvas canvas) {
        textPaint.setColor(xAxis.textColor);
        // Draws a dot for each highlight even with no marker set; the library draws nothing
        // without one.
        for (Highlight highlight : mIndicesToHighlight) {
            float[] position = getMarkerPosition(highlight);
            canvas.drawCircle(position[0], position[1], 3 * getResources().getDisplayMetrics().density, textPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateOffsets();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null || mData.bounds() == null) {
            if (!noDataText.isEmpty()) {
                textPaint.setColor(xAxis.textColor);
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            }
            return;
        }
        notifyDataSetChanged();
        drawXAxis(canvas);
        drawYAxis(canvas, axisLeft, true);
        drawYAxis(canvas, axisRight, false);
        mRenderer.drawData(canvas);
        if (isDrawMarkersEnabled() && valuesToHighlight()) {
            drawMarkers(canvas);
        }
    }

    private void drawXAxis(Canvas canvas) {
        RectF content = mViewPortHandler.content;
        boolean bottom = xAxis.position == XAxis.XAxisPosition.BOTTOM;
        int count = Math.max(xAxis.labelCount, 2);
        textPaint.setColor(xAxis.textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            float value = mViewPortHandler.xMin + (mViewPortHandler.xMax - mViewPortHandler.xMin) * i / (count - 1);
            float x = mViewPortHandler.pixelX(value);
            if (xAxis.drawGridLines) {
                drawLine(canvas, x, content.top, x, content.bottom, xAxis.gridColor, xAxis.gridDash);
            }
            if (xAxis.drawLabels) {
                String text = xAxis.label(value);
                float half = textPaint.measureText(text) / 2;
                if (xAxis.avoidFirstLastClipping) {
                    x = Math.max(half, Math.min(getWidth() - half, x));
                }
                canvas.drawText(text, x, bottom ? content.bottom + textPaint.getTextSize()
                        : content.top - textPaint.descent(), textPaint);
            }
        }
        if (xAxis.drawAxisLine) {
            float y = bottom ? content.bottom : content.top;
            drawLine(canvas, content.left, y, content.right, y, xAxis.axisLineColor, null);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        RectF content = mViewPortHandler.content;
        boolean inside = axis.labelPosition == YAxis.YAxisLabelPosition.INSIDE_CHART;
        float pad = 2 * getResources().getDisplayMetrics().density;
        float edge = left ? content.left : content.right;
        int count = Math.max(axis.labelCount, 2);
        textPaint.setColor(axis.textColor);
        textPaint.setTextAlign(left == inside ? Paint.Align.LEFT : Paint.Align.RIGHT);
        for (int i = 0; i < count; i++) {
            float value = mViewPortHandler.yMin + (mViewPortHandler.yMax - mViewPortHandler.yMin) * i / (count - 1);
            float y = mViewPortHandler.pixelY(value);
            if (axis.drawGridLines) {
                drawLine(canvas, content.left, y, content.right, y, axis.gridColor, axis.gridDash);
            }
            if (axis.drawLabels) {
                canvas.drawText(axis.label(value), left == inside ? edge + pad : edge - pad, y - pad, textPaint);
            }
        }
        if (axis.drawAxisLine) {
            drawLine(canvas, edge, content.top, edge, content.bottom, axis.axisLineColor, null);
        }
    }

    private void drawLine(Canvas canvas, float x1, float y1, float x2, float y2, int color, DashPathEffect dash) {
        linePaint.setColor(color);
        linePaint.setPathEffect(dash);
        canvas.drawLine(x1, y1, x2, y2, linePaint);
    }
}
