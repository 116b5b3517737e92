package app.session;

public class CacheConfig {

    /**
     * The point counts and the seconds per point of the three- and five-minute charts. These are
     * plain mutable statics with no locking.
     */
    public static int threeMinuteStepSeconds = 1;
    public static int fiveMinutePoints = 60;
    public static int threeMinutePoints = 180;
    public static int fiveMinuteStepSeconds = 5;

}
