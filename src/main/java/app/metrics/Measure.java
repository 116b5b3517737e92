package app.metrics;

/**
 * One trade time offered by the time list, with its profit rate in percent.
 */
public class Measure {
    public int time;

    public double ratio;

}
