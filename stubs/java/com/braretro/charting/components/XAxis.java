package com.braretro.charting.components;

/**
 * Stand-in for the chart library's x axis, under the method names the app calls.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    /** Labels go below the chart at BOTTOM, else above it. */
    public XAxisPosition position;
    /** The first and last labels are moved inside the view instead of being cut. */
    public boolean avoidFirstLastClipping;
    /** Kept; the stand-in draws nothing from it. */
    public boolean asd;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setAvoidFirstLastClipping(boolean avoidFirstLastClipping) {
        this.avoidFirstLastClipping = avoidFirstLastClipping;
    }

    public void asd(boolean value) {
        asd = value;
    }
}
