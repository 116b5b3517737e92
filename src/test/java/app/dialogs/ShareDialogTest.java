package app.dialogs;

import static app.ui.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.brasaNex.core.uiBase.activity.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import app.core.base.AppContext;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    // FileProvider keeps the roots of its first use, while each test has its own storage folder
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void whatsAppShareSendsAnImageTheReceiverCanOpen() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        AppContext.getInstance().activity = activity;
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);

        ShareDialog share = new ShareDialog(activity);
        share.setShareText("http://127.0.0.1/share");
        share.show();
        share.whatsappButton.performClick();
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        ArrayList<Uri> images = shadowOf(activity).getNextStartedActivity().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("content", images.get(0).getScheme());
        assertNotNull(BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(images.get(0))));
    }
}
