package app.startup;

import android.app.Activity;

import com.brasaNex.platform.ui.SuperActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, oldest first; each one is pushed when it is created and removed
 * when it is destroyed.
 */
public class ActivityStack {
    public static final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized void push(Activity activity) {
        // Removing first keeps each activity listed once and moves a re-pushed one to the top.
        activities.remove(activity);
        activities.add(activity);
    }

    public static synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The activity on top, or null when none is open.
     */
    public static synchronized Object getCurrent() {
        // Typed as Object; callers test instanceof Activity before using it.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public static synchronized boolean containsActivity(Activity activity) {
        return activities.contains(activity);
    }

    /**
     * Closes the activity on top.
     */
    public static synchronized void pop() {
        // The entry is removed here, so the remove on destroy later finds nothing.
        if (!activities.isEmpty())
            activities.remove(activities.size() - 1).finish();
    }

    /**
     * Closes every open activity; the first one (the main tabs) stays unless all is true.
     */
    public static synchronized void finishAll(boolean all) {
        // Iterates over a copy, since the loop removes from the list.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            // Only a SuperActivity flagged firstActivity is kept. Any other activity is always
            // closed.
            if (all || !(activity instanceof SuperActivity) || !((SuperActivity) activity).firstActivity) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }
}
