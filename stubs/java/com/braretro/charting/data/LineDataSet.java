package com.braretro.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.braretro.charting.components.YAxis;
import com.braretro.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Stand-in for the chart library's line data set, under the method names the app calls: the
 * entries and how the renderer (com.braretro.charting.renderer.CombinedChartRenderer) draws them. Widths and radii are in dp.
 */
public class LineDataSet implements ILineDataSet {

    public final List<Entry> entries;
    public final String label;
    public int color = Color.rgb(140, 234, 255);
    public float lineWidth = 1f;
    public DashPathEffect dash;
    public boolean drawCircles = true;
    public float circleRadius = 4f;
    public int circleColor = Color.rgb(140, 234, 255);
    public boolean drawFilled;
    public Drawable fillDrawable;
    /** Kept; the stand-in draws no value texts and no highlight lines. */
    public boolean drawValues = true;
    public boolean highlightEnabled = true;
    public YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    /** A signal's two label texts, their place in a stack of signals on one point, and colour. */
    public String signalValue;
    public String signalResult;
    public int signalPosition;
    public int signalColor = Color.GRAY;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    @Override
    public int getEntryIndex(Entry entry) {
        return entries.indexOf(entry);
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public void setDrawCircles(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    public void setCircleRadius(float circleRadius) {
        this.circleRadius = circleRadius;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** A dashed line: lengths in pixels. */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public void setDrawFilled(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    public void setFillDrawable(Drawable fillDrawable) {
        this.fillDrawable = fillDrawable;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setHighlightEnabled(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }

    public void setAxisDependency(YAxis.AxisDependency axisDependency) {
        this.axisDependency = axisDependency;
    }

    public void setSignalLabels(String signalValue, String signalResult) {
        this.signalValue = signalValue;
        this.signalResult = signalResult;
    }

    public void setSignalPosition(int signalPosition) {
        this.signalPosition = signalPosition;
    }

    public void setSignalColor(int signalColor) {
        this.signalColor = signalColor;
    }
}
