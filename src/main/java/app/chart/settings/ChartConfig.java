/*
 * Holds the settings of one chart: data values with their x positions, colours, title and labels,
 * integer sizes, and a default value range of 60 to 80.
 */
package app.chart.settings;

import java.util.List;

public class ChartConfig {
    public List<Double> values;
    public List<Integer> xValues;
    public int mode;
    public List<Integer> colors;
    public String unit, title, xLabel;
    public int padding = 0;
    public int gap = 0;
    public int strokeWidth = 1;
    public int maxValue = 80;
    public int minValue = 60;
    public int labelSize = 15;
    public int margin = 0;
    public int offset = 0;
}
