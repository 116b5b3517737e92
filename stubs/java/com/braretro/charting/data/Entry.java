package com.braretro.charting.data;

/**
 * Stand-in for the chart library's data point: an x and a y value.
 */
public class Entry {

    public final float x;
    public final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
