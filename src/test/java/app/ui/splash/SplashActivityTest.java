/*
 * Covers the main activity's start from the splash: with no network, with a config already synced
 * by an older version, when closed during the splash delay, through the network-settings dialog's
 * callbacks, and after a failed config sync. Tests share static state such as
 * NetworkUtils.networkType, AppConfig and StatusBarUtils.miuiDetected, and the After method resets
 * the MIUI flag. Whether the start ran, and how often, is judged by counting shown
 * PermissionDialogs.
 */
package app.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.app.client.R;
import com.app.client.ui.AppSteps;
import com.app.client.ui.MainTabUI;
import com.brasaNex.platform.enums.DialogPick;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.config.AppConfig;
import app.dialog.MessageDialog;
import app.main.module.ui.permission.dialog.PermissionDialog;
import app.net.http.NetworkUtils;
import app.server.LocalServers;
import app.ui.Screens;
import app.ui.platform.DialogUtils;
import app.ui.platform.StatusBarUtils;
import app.util.StringUtils;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule
    public LocalServers servers = new LocalServers();

    /**
     * Resolves a string resource through the application, so expected dialog texts follow the
     * resources.
     */
    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @After
    public void notMiui() {
        StatusBarUtils.miuiDetected = false;
    }

    @Test
    public void withoutNetworkSettingsDialogStartsTheAppOnce() {
        // A network type of 0 and a null active network together make the app see no connection.
        NetworkUtils.networkType = 0;
        AppSteps.serveSocketService();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        MainTabUI main = Robolectric.buildActivity(MainTabUI.class).setup().get();

        MessageDialog dialog = AppSteps.nextDialog(null);
        assertEquals(text(R.string.open_network_setting), AppSteps.message(dialog));
        dialog.okButton.performClick();
        // The OK button opens the wireless settings screen; only the intent's action is checked.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // the network is back: the start runs once, asking for the permissions once
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // waitUntil polls until every tab page exists, which shows the start ran once the network
        // came back.
        AppSteps.waitUntil(() -> main.m_tabHost.pages.size() == MainTabUI.g_tabCount);
        // A further 3 seconds of wall-clock time gives a second start the chance to show a second
        // permission dialog before counting.
        long end = System.currentTimeMillis() + 3000;
        AppSteps.waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PermissionDialog).count());
    }

    @Test
    public void updatedAppWithFreshConfigStartsOnce() {
        // synced a moment ago by an earlier version of the app
        AppConfig.saveCoremainTime(true);
        // A channel string naming an earlier version, so the app sees itself as updated while the
        // config time is fresh.
        AppConfig.setAppBrandVersionChannel("com.app.client_0.9.0");
        AppSteps.serveSocketService();
        Robolectric.buildActivity(MainTabUI.class).setup();

        // started (asking for the permissions), then the splash's own delay runs out
        Screens.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof PermissionDialog));
        // Three seconds of looper time outlast the splash delay, so a start it schedules has run
        // before the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PermissionDialog).count());
    }

    @Test
    public void splashClosedDuringItsDelayStartsNothing() {
        AppConfig.saveCoremainTime(true);
        // The default channel makes this an unchanged app, unlike the previous test.
        AppConfig.setAppBrandVersionChannel(StringUtils.getDefaultChannel());
        AppSteps.serveSocketService();
        // The activity runs through to destroy before the delay can fire; advancing time
        // afterwards must show no permission dialog.
        Robolectric.buildActivity(MainTabUI.class).setup().pause().stop().destroy();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PermissionDialog).count());
    }

    @Test
    public void networkSettingsDialogReportsEachCancel() {
        List<Object> picks = new ArrayList<>();
        // With a null activity no dialog is shown, but the callback still records cancel, the
        // first entry in picks.
        DialogUtils.showNetworkSettingsDialog(null, (i, value) -> picks.add(value), 1);
        MessageDialog dialog = DialogUtils.showNetworkSettingsDialog(
                Robolectric.buildActivity(Activity.class).setup().get(), (i, value) -> picks.add(value), 1);
        // Keeping the dialog open after OK lets back be pressed on the same dialog, giving the
        // third pick.
        dialog.closeOnButtonClick = false;
        dialog.okButton.performClick();
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Order expected: cancel from the null call, ok from the button, cancel from back.
        assertEquals(Arrays.asList(DialogPick.cancel, DialogPick.ok, DialogPick.cancel), picks);
    }

    @Test
    public void failedConfigSyncOffersRetryTwiceThenExit() throws Exception {
        // Stopping the server makes the config sync fail during start.
        servers.server.stop();
        // The start runs with MIUI detection set; the After method resets it.
        StatusBarUtils.miuiDetected = true;
        Robolectric.buildActivity(MainTabUI.class).setup();

        // nextDialog(previous) waits for a dialog other than the one given; null accepts the first
        // one.
        MessageDialog first = AppSteps.nextDialog(null);
        assertEquals(text(R.string.ty_load_data_again), AppSteps.message(first));
        first.okButton.performClick();
        MessageDialog second = AppSteps.nextDialog(first);
        assertEquals(text(R.string.ty_load_data_again), AppSteps.message(second));
        second.okButton.performClick();
        MessageDialog third = AppSteps.nextDialog(second);
        // After two retries the third failure no longer offers to load again but shows the
        // network-prohibited message.
        assertEquals(text(R.string.ty_prohibit_network), AppSteps.message(third));

        // Cancelling leads to an exit confirmation rather than closing at once.
        third.cancelButton.performClick();
        MessageDialog confirm = AppSteps.nextDialog(third);
        assertEquals(text(R.string.confirm_exit_app), AppSteps.message(confirm));
        confirm.okButton.performClick();
        // Confirming exit kills the process, which Robolectric's ShadowProcess records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
