/*
 * Supplies the flag checked by AnalyticsTracker; isEnabled returns true unconditionally.
 */
package app.analytics.events;

public class FeatureFlags {

     public static boolean isEnabled() {
         return true;
     }
}
