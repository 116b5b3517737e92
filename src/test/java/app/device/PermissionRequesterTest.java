/*
 * Runs the real first launch and answers the phone-state permission request by hand. A refusal the
 * system marks as worth explaining brings up an explanation dialog. Accepting that dialog asks
 * again, and a grant lets startup go on to the first-run guide. The static helpers are reused by
 * the settings-page test.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;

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
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Predicate;

import app.dialog.MessageDialog;
import app.main.module.ui.permission.dialog.PermissionDialog;
import app.server.LocalServers;
import app.ui.Screens;
import permission.core.RequestPart;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {
    /**
     * The one permission these tests answer; the settings-page test also grants it.
     */
    static final String PHONE = Manifest.permission.READ_PHONE_STATE;

    @Rule
    public LocalServers servers = new LocalServers();

    /**
     * Reads a string resource from the test application.
     */
    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The dialog on show that the test names, once there is one. */
    static MessageDialog showing(Predicate<MessageDialog> which) {
        AppSteps.waitUntil(() -> find(which) != null);
        return find(which);
    }

    /**
     * Only a MessageDialog that is still showing is returned, so dismissed dialogs left in
     * Robolectric's shown list are skipped.
     */
    static MessageDialog find(Predicate<MessageDialog> which) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MessageDialog && dialog.isShowing() && which.test((MessageDialog) dialog)) {
                return (MessageDialog) dialog;
            }
        }
        return null;
    }

    /** The user's answer in the system's permission dialog. */
    static void answer(MainTabUI main, int result) {
        // The request fragment is added asynchronously; waiting for it keeps the answer from
        // arriving before the request.
        AppSteps.waitUntil(() -> main.getFragmentManager().findFragmentByTag(RequestPart.FRAGMENT_TAG) != null);
        Fragment request = main.getFragmentManager().findFragmentByTag(RequestPart.FRAGMENT_TAG);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // The grant goes into the shadow application before the callback, so a later
            // permission check sees it.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE);
        }
        // Delivers the answer to the fragment as the system would, with request code 1.
        request.onRequestPermissionsResult(1, new String[]{PHONE}, new int[]{result});
    }

    @Test
    public void refusedPermissionShowsTheExplanationGrantedTheStartGoesOn() {
        AppSteps.serveSocketService();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainTabUI main = Robolectric.buildActivity(MainTabUI.class, launcher).setup().get();
        // first run: the app's notice, then the request
        showing(d -> d instanceof PermissionDialog).okButton.performClick();

        // With rationale set to true, a refusal leads to the explanation dialog rather than the
        // settings prompt.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
        answer(main, PackageManager.PERMISSION_DENIED);
        MessageDialog why = showing(d -> text(R.string.permission_title).contentEquals(d.titleView.getText()));
        assertTrue(AppSteps.message(why).contains(text(R.string.permission_phone_state)));

        // Clears earlier starts, so Screens.nextPage sees only what follows the grant.
        shadowOf(main).clearNextStartedActivities();
        why.okButton.performClick();
        answer(main, PackageManager.PERMISSION_GRANTED);
        // the start goes on: the trading guide of the first run
        assertEquals(ViewType.VGuide.name(), Screens.nextPage(main));
    }
}
