package com.braretro.charting.components;

/**
 * Stand-in for the chart library's y axis, under the method names the app calls. The left axis
 * labels sit at the left edge, the right one's at the right edge.
 */
public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        INSIDE_CHART
    }

    public enum AxisDependency {
        LEFT
    }

    /** Labels go inside the chart at INSIDE_CHART, else outside its content. */
    public YAxisLabelPosition labelPosition;
    /** Kept; the stand-in draws nothing from them. */
    public boolean dsa;
    public boolean gfd;

    public void setPosition(YAxisLabelPosition labelPosition) {
        this.labelPosition = labelPosition;
    }

    public void dsa(boolean value) {
        dsa = value;
    }

    public void gfd(boolean value) {
        gfd = value;
    }
}
