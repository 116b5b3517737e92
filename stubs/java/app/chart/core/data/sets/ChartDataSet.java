package app.chart.core.data.sets;

import qqq.rrr.qqq.uuu.www.ttt_2;

/**
 * Stand-in for the chart library's line-data-set interface, under the name the app imports: the
 * sets that line data holds (com.braretro.charting.data.LineDataSet).
 */
public interface ChartDataSet extends ttt_2 {
}
