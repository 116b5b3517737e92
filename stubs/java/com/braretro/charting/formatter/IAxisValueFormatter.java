package com.braretro.charting.formatter;

import com.braretro.charting.components.AxisBase;

/**
 * Stand-in for the chart library's axis label formatter, under the name the app imports.
 */
public interface IAxisValueFormatter {

    /** The label of an axis value. */
    String getFormattedValue(float value, AxisBase axis);
}
