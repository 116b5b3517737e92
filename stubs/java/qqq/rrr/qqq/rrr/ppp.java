package qqq.rrr.qqq.rrr;

import java.util.List;

import app.chart.core.data.sets.ChartDataSet;

/**
 * Stand-in for the chart library's line data, under the name the app imports. It keeps the list it
 * is given (not a copy), so a list the app refills is drawn as it stands at the next redraw.
 */
public class ppp {

    public final List<ChartDataSet> dataSets;

    public ppp(List<ChartDataSet> dataSets) {
        this.dataSets = dataSets;
    }
}
