/*
 * Checks the settings-page path of the permission request, reusing the helpers from
 * PermissionRequesterTest. A refusal without rationale leads to a prompt whose OK starts the
 * app-details settings page for a result. Coming back without the permission brings up a new
 * prompt. Coming back after it was granted lets startup reach the first-run guide, whatever the
 * result code.
 */
package app.device;

import static app.device.PermissionRequesterTest.answer;
import static app.device.PermissionRequesterTest.showing;
import static app.device.PermissionRequesterTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.app.client.R;
import com.app.client.ui.AppSteps;
import com.app.client.ui.MainTabUI;
import com.brasaNex.core.uiBase.ViewType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dialog.MessageDialog;
import app.main.module.ui.permission.dialog.PermissionDialog;
import app.server.LocalServers;
import app.ui.Screens;

@RunWith(RobolectricTestRunner.class)
public class PermissionSettingsPageTest {
    @Rule
    public LocalServers servers = new LocalServers();

    @Test
    public void returnFromTheSettingsPageReachesTheRequestThatOpenedIt() {
        AppSteps.serveSocketService();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainTabUI main = Robolectric.buildActivity(MainTabUI.class, launcher).setup().get();
        showing(d -> d instanceof PermissionDialog).okButton.performClick();
        // refused for good: only the settings page can grant it
        answer(main, PackageManager.PERMISSION_DENIED);
        String goSettings = text(R.string.permission_go_settings);
        // The prompt is picked by its message text, not its class.
        MessageDialog prompt = showing(d -> goSettings.equals(AppSteps.message(d)));
        prompt.okButton.performClick();
        // Read as an activity started for a result, because the return is delivered back through
        // receiveResult.
        Intent page = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());

        // back without granting it: the request looks again and asks again
        shadowOf(main).receiveResult(page, Activity.RESULT_CANCELED, null);
        // The d != prompt test makes sure this is a new dialog and not the one already clicked.
        MessageDialog again = showing(d -> d != prompt && goSettings.equals(AppSteps.message(d)));

        // granted there this time: back in the app the start goes on (the trading guide of the first run)
        again.okButton.performClick();
        page = shadowOf(main).getNextStartedActivityForResult().intent;
        // Granted before the return, so the permission state and not the result code lets startup
        // go on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionRequesterTest.PHONE);
        shadowOf(main).clearNextStartedActivities();
        // RESULT_CANCELED again, which is the usual result from the settings page.
        shadowOf(main).receiveResult(page, Activity.RESULT_CANCELED, null);
        assertEquals(ViewType.VGuide.name(), Screens.nextPage(main));
    }
}
