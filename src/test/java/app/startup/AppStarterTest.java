package app.startup;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.brasaNex.platform.tools.MediaManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStarterTest {

    @Test
    public void startSetsUpTheMediaFolders() {
        // the started app keeps its media in its own folders, before any permission is asked
        File temp = new File(MediaManager.newTempMediaPath()).getParentFile();
        assertTrue(temp.isDirectory());
        // It must be under the app's own files folder, which needs no storage permission.
        assertTrue(temp.getPath().startsWith(AppStarter.application.getFilesDir().getPath()));
    }
}
