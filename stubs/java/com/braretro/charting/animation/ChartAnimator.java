package com.braretro.charting.animation;

/**
 * Stand-in for the chart library's animator: no animation is run, so the whole data shows.
 */
public class ChartAnimator {

    public float phaseX = 1f;

    /** The share of the entries along x that is drawn. */
    public float getPhaseX() {
        return phaseX;
    }
}
