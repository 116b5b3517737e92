package app.metrics;

/**
 * Plain mutable counter holder; count starts at zero and nothing here bounds it.
 */
public class Tally {
    public int count;
}
