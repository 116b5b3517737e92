package com.braretro.charting.utils;

import android.graphics.RectF;

/**
 * Stand-in for the chart library's view port: the rectangle the data is drawn in and the value
 * ranges it shows, with the mapping from values to pixels.
 */
public class ViewPortHandler {

    public final RectF content = new RectF();
    public float xMin;
    public float xMax = 1;
    public float yMin;
    public float yMax = 1;
    /** Kept; the stand-in does not zoom. */
    public float maxScaleX = 1;

    public void setMaximumScaleX(float maxScaleX) {
        this.maxScaleX = maxScaleX;
    }

    /** Whether the pixel lies in the content rectangle, edges included. */
    public boolean isInBounds(float x, float y) {
        return x >= content.left && x <= content.right && y >= content.top && y <= content.bottom;
    }

    public float pixelX(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    public float pixelY(float y) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }
}
