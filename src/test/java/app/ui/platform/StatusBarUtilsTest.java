/*
 * Exercises the status-bar helpers: turning an activity's bar light, then back to the app's colour
 * with the light flag cleared, and reading the EMUI version from its system property.
 */
package app.ui.platform;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import app.R;
import app.core.base.AppContext;
import app.device.SystemProps;

@RunWith(RobolectricTestRunner.class)
public class StatusBarUtilsTest {

    @Test
    public void statusBarTurnsLightThenBackToTheAppsStyle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.init(activity.getApplication());

        StatusBarUtils.setLightStatusBar(activity);
        assertEquals(0xFFF2F3F5, activity.getWindow().getStatusBarColor());

        // as the main screen sets it
        StatusBarUtils.setStatusBarStyle(activity, R.color.statusbar, false);
        assertEquals(0xFF16202C, activity.getWindow().getStatusBarColor());
        // Masking with the light-status-bar flag and expecting 0 checks that the dark-icon flag
        // was cleared, not only that the colour changed.
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Test
    public void emuiVersionIsReadFromItsProperty() {
        // The property is set through Robolectric so SystemProps.create() reads it; 3.1 is the
        // number after the underscore in this value.
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_3.1");

        StatusBarUtils.detectEmui(SystemProps.create());

        // emuiVersion is static state written by detectEmui and is compared with a delta of 0.
        assertEquals(3.1f, StatusBarUtils.emuiVersion, 0);
    }
}
