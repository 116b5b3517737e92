package com.braretro.charting.interfaces.datasets;

/**
 * Stand-in for the chart library's line-data-set interface, under the name the app imports: the
 * sets that line data holds (com.braretro.charting.data.LineDataSet).
 */
public interface ILineDataSet extends IDataSet {
}
