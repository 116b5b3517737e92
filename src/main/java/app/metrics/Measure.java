package app.metrics;

/**
 * Mutable pair of a pixel size and a ratio, both default zero.
 */
public class Measure {
    public int pixels;

    public double ratio;

}
