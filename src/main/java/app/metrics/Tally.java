package app.metrics;

/**
 * One amount offered by the amount picker.
 */
public class Tally {
    public int amount;
}
