package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.brasaNex.platform.tools.MediaManager;

import java.io.File;

import app.account.login.AppStartupService;
import app.server.LocalServers;

@RunWith(RobolectricTestRunner.class)
public class AppStarterTest {
    @Rule
    public LocalServers servers = new LocalServers();

    @Test
    public void startSetsUpTheMediaFoldersAndTheServerSeesTheAppsVersion() {
        // the started app keeps its media in its own folders, before any permission is asked
        File temp = new File(MediaManager.newTempMediaPath()).getParentFile();
        assertTrue(temp.isDirectory());
        assertTrue(temp.getPath().startsWith(AppStarter.application.getFilesDir().getPath()));

        // a server on the app's own version offers no upgrade
        servers.server.state.version = "1.0.0";
        AppStartupService.syncAppConfig(true);
        assertEquals(0, AppStartupService.handleUpgrade(null, true).m_updateState);
    }
}
