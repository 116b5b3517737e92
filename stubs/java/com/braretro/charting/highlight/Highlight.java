package com.braretro.charting.highlight;

/**
 * Stand-in for the chart library's highlight, under the name the app imports: a marked x value in
 * one data set.
 */
public class Highlight {

    private final float x;
    private final int dataSetIndex;

    public Highlight(float x, int dataSetIndex) {
        this.x = x;
        this.dataSetIndex = dataSetIndex;
    }

    /** The index of the data set. */
    public int getDataSetIndex() {
        return dataSetIndex;
    }

    /** The x value. */
    public float getX() {
        return x;
    }
}
