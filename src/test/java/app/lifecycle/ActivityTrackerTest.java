package app.lifecycle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.core.base.AppContext;

@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerTest {

    @Test
    public void foregroundFollowsStartedActivities() {
        AppContext.init(RuntimeEnvironment.getApplication());
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        assertFalse(ActivityTracker.isAppInForeground());
        controller.start().resume();
        assertTrue(ActivityTracker.isAppInForeground());
        controller.pause().stop();
        assertFalse(ActivityTracker.isAppInForeground());
    }
}
