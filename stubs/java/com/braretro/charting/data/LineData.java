package com.braretro.charting.data;

import com.braretro.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Stand-in for the chart library's line data, under the name the app imports. It keeps the list it
 * is given (not a copy), so a list the app refills is drawn as it stands at the next redraw.
 */
public class LineData {

    public final List<ILineDataSet> dataSets;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets;
    }
}
