/*
 * Drives the settings page against the local test servers. One test toggles direct trade and
 * reopens the page to see it kept. It then runs the update check three ways: the same version
 * gives a toast, and a newer version opens an upgrade dialog whose download writes the server's
 * package to the APK path and ends with a finished message. With the server stopped, the download
 * ends in a failure toast and no progress dialog is left showing. The other test restores a saved
 * session at start and checks that logout clears it and starts the registration/login activity.
 */
package app.ui.settings;

import static app.ui.Screens.lastToast;
import static app.ui.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.app.client.ui.AppSteps;
import com.app.client.ui.MainTabUI;
import com.app.client.ui.activity.UiRegisiterGroup;
import com.brasaNex.core.uiBase.ViewType;
import com.brasaNex.platform.tools.MediaManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import app.account.login.AppStartupService;
import app.config.UserConfig;
import app.dialog.MessageDialog;
import app.dialogs.UpgradeDialog;
import app.main.client.widget.loading.progress.ProgressDialog;
import app.server.LocalServers;
import app.session.UserSession;
import app.ui.Screens;
import app.ui.UpgradeManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {
    @Rule
    public LocalServers servers = new LocalServers();

    @Test
    public void directTradeIsKeptAndUpdateCheckSaysNoneOrDownloadsTheNewVersionOrSaysItFailed() throws Exception {
        Screens.login(servers, "neha");
        // Config is synced once after login, before the installed version is pinned below.
        AppStartupService.syncAppConfig(false);
        // Setting the package's versionName to 1.0.0 gives the update check a fixed installed
        // version to compare with the server's.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.0.0";
        SettingsPage page = (SettingsPage) Screens.open(ViewType.VSetting, null).MainView;
        page.directTradeSwitch.performClick();
        assertTrue(UserConfig.isDirectTrade());
        // A new page instance is opened so the switch reflects stored config rather than the
        // clicked view.
        page = (SettingsPage) Screens.open(ViewType.VSetting, null).MainView;
        assertTrue(page.directTradeSwitch.isChecked());

        // The server reports the installed version, so item 1, the update check, finds nothing
        // newer.
        servers.server.state.version = "1.0.0";
        page.listView.findItem(1).performClick();
        until(() -> "You already have the latest version".equals(lastToast()));

        // a device with storage, set up the way the app's start sets it up
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaManager.initDirs();
        servers.server.state.version = "1.0.1";
        page.listView.findItem(1).performClick();
        until(() -> Screens.lastDialog() instanceof UpgradeDialog);
        UpgradeDialog upgrade = (UpgradeDialog) Screens.lastDialog();
        upgrade.root.findViewById(com.app.client.R.id.upgrade_download).performClick();
        File apk = new File(UpgradeManager.getApkPath(page.getContext(), upgrade.upgradeInfo));
        // until polls until the file has the server's package length, so the content check sees a
        // complete download.
        until(() -> apk.length() == servers.server.packageBytes().length);
        assertEquals("package 1.0.1\n", new String(Files.readAllBytes(apk.toPath())));
        String finished = RuntimeEnvironment.getApplication().getString(com.app.client.R.string.dc_upgrade_finished);
        until(() -> Screens.lastDialog() instanceof MessageDialog && Screens.lastDialog().isShowing()
                && finished.equals(AppSteps.message((MessageDialog) Screens.lastDialog())));

        // downloaded again while the server is away: the page says it failed
        apk.delete();
        servers.server.stop();
        page.listView.findItem(1).performClick();
        until(() -> Screens.lastDialog() instanceof UpgradeDialog && Screens.lastDialog().isShowing());
        ((UpgradeDialog) Screens.lastDialog()).root.findViewById(com.app.client.R.id.upgrade_download).performClick();
        until(() -> RuntimeEnvironment.getApplication().getString(com.app.client.R.string.err_download_failed).equals(lastToast()));
        // After the failure no ProgressDialog may still be showing.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void restoredSessionIsUsedAtStartAndLogoutOpensTheLoginPage() {
        Screens.login(servers, "arun");
        long uid = UserSession.userId;
        // The user id is noted before the session is cleared, so the check below shows MainTabUI
        // restored the same user.
        UserSession.clearSession(false);

        // setup runs the activity through create and resume, which is where the session restore
        // happens.
        MainTabUI main = Robolectric.buildActivity(MainTabUI.class, new Intent().putExtra("type", 1)).setup().get();
        assertEquals(uid, (long) UserSession.userId);

        SettingsPage page = (SettingsPage) Screens.open(ViewType.VSetting, null).MainView;
        // Item 2 is the logout row; afterwards the user id is 0 and a restore attempt fails.
        page.listView.findItem(2).performClick();
        assertEquals(0, (long) UserSession.userId);
        assertFalse(UserSession.tryRestoreSession(true, true, true));
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(UiRegisiterGroup.class.getName(), login.getComponent().getClassName());
    }
}
