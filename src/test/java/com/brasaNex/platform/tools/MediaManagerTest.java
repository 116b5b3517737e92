/*
 * Tests the storage and log code on Robolectric's storage: each test first starts AppContext,
 * marks external storage as mounted and has MediaManager pick its folders again. The tests write
 * files where the app looks for them, then check what the LocalServers rule received, what the
 * app's file provider reports, or how MediaManager handles storage where its folder cannot be
 * made.
 */
package com.brasaNex.platform.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import app.core.base.AppContext;
import app.server.LocalServers;

@RunWith(RobolectricTestRunner.class)
public class MediaManagerTest {
    @Rule
    public LocalServers servers = new LocalServers();
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void storage() {
        AppContext.init(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // each test has its own storage folder, while a run of the app keeps one
        MediaManager.sdCardDir = null;
        MediaManager.initDirs();
    }

    /**
     * Creates or overwrites the file with the text as UTF-8 bytes and returns it.
     */
    static File write(String path, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(path);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return new File(path);
    }

    @Test
    public void debugLogIsUploadedThenDeleted() throws Exception {
        File log = write(AppLogs.getDebugFilePath(), "E/app: crash in the trade tab");
        // The size is read before the check, because the file is gone afterwards; the server
        // records it as a string.
        long size = log.length();

        AppLogs.checkDebugFile();

        assertEquals(String.valueOf(size), servers.server.state.logs.get(0));
        assertFalse(log.exists());
    }

    @Test
    public void fileOnTheStorageIsSharedThroughTheAppsProvider() throws Exception {
        assertTrue(MediaManager.isSdCardMounted());
        // "join me" is 7 UTF-8 bytes, which is the SIZE the provider must report.
        write(MediaManager.getFilePath(MediaManager.MediaModel.SdCard, MediaManager.FileType.None, "invite.txt"), "join me");

        Uri uri = MediaManager.getSharedFileUri("invite.txt");

        assertEquals("com.app.client.fileprovider", uri.getAuthority());
        Cursor file = app.getContentResolver().query(uri, null, null, null, null);
        assertTrue(file.moveToFirst());
        assertEquals("invite.txt", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(7, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        file.close();
    }

    @Test
    public void storageWhoseFolderCannotBeMadeIsNotUsed() throws Exception {
        File storage = new File(app.getCacheDir(), "card");
        storage.mkdirs();
        // A plain file takes the folder's name, so the folder cannot be made there.
        write(new File(storage, "wowoption").getPath(), "a file where the folder goes");
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        MediaManager.sdCardDir = null;

        // Called twice to show the second call gives false as well.
        assertFalse(MediaManager.refreshPaths(false));
        // the paths are refreshed again, e.g. when the storage state is checked later
        assertFalse(MediaManager.refreshPaths(false));
        // Even so, the temp folder is a usable directory.
        assertTrue(new File(MediaManager.tempDir).isDirectory());
    }
}
