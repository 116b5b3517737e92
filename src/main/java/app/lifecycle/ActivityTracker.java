package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts started activities; registered by AppContext.init. The app is in the foreground while at
 * least one of its activities is started.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Static, so isAppInForeground works without a reference to the tracker. Lifecycle callbacks
     * arrive on the main thread.
     */
    private static int startedCount = 0;

    /** One tracker per Application (AppContext.init registers it); it counts from zero. */
    public ActivityTracker() {
        startedCount = 0;
    }

    public static boolean isAppInForeground() {
        return startedCount > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Never goes below zero, even for a stop without a matching start.
        if (startedCount > 0) {
            startedCount--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
