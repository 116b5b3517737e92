package com.braretro.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.braretro.charting.formatter.IAxisValueFormatter;

/**
 * Stand-in for the chart library's axis base, under the name and method names the app uses: what
 * CombinedChart draws for an axis (grid lines, labels, axis line) and its value range.
 */
public class AxisBase {

    public boolean drawGridLines = true;
    public boolean drawLabels = true;
    public boolean drawAxisLine = true;
    public int labelCount = 6;
    /** Kept; labels are always spread evenly from the minimum to the maximum. */
    public boolean forceLabelCount;
    public DashPathEffect gridDash;
    public int gridColor = Color.LTGRAY;
    public int axisLineColor = Color.GRAY;
    public int textColor = Color.DKGRAY;
    public IAxisValueFormatter formatter;
    public boolean customMin;
    public float min;
    public boolean customMax;
    public float max;

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void setDrawLabels(boolean drawLabels) {
        this.drawLabels = drawLabels;
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public void setLabelCount(int labelCount, boolean force) {
        this.labelCount = labelCount;
        this.forceLabelCount = force;
    }

    /** Dashed grid lines: lengths in pixels. */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
    }

    public void setAxisLineColor(int axisLineColor) {
        this.axisLineColor = axisLineColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.formatter = formatter;
    }

    /** The axis minimum, instead of the data's. */
    public void setAxisMinimum(float min) {
        this.min = min;
        customMin = true;
    }

    /** The axis maximum, instead of the data's. */
    public void setAxisMaximum(float max) {
        this.max = max;
        customMax = true;
    }

    /** The label of an axis value: the formatter's, else the value. */
    public String label(float value) {
        return formatter != null ? formatter.getFormattedValue(value, this) : String.valueOf(value);
    }
}
