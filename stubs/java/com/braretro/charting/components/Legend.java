package com.braretro.charting.components;

/**
 * Stand-in for the chart library's legend: it is kept on or off; the stand-in chart draws no legend.
 */
public class Legend {

    public boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
