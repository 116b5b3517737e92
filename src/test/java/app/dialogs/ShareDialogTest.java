/*
 * Checks that the share dialog's messaging-app button starts a share whose image stream is a
 * content URI the receiver can open and decode as a bitmap. FileProvider roots are forgotten
 * around the test so paths cached by other tests do not change which URI is built.
 */
package app.dialogs;

import static app.ui.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.brasaNex.core.uiBase.activity.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.core.base.AppContext;
import app.server.LocalServers;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    /**
     * Runs both before and after, so the test neither inherits nor leaves cached FileProvider
     * roots.
     */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        LocalServers.forgetFileProviderRoots();
    }

    @Test
    public void whatsAppShareSendsAnImageTheReceiverCanOpen() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The share code reads the current activity from AppContext, so it is set to the screen
        // under test.
        AppContext.getInstance().activity = activity;
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // The button only acts when this package is installed, so it is added to the shadow
        // package manager.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);

        ShareDialog share = new ShareDialog(activity);
        share.setShareText("http://127.0.0.1/share");
        share.show();
        share.whatsappButton.performClick();
        // The image is prepared off the click, so the test polls until an activity start is
        // queued.
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        ArrayList<Uri> images = shadowOf(activity).getNextStartedActivity().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("content", images.get(0).getScheme());
        // Decoding through the content resolver proves that the URI resolves to a real image file,
        // not just that it is well formed.
        assertNotNull(BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(images.get(0))));
    }
}
