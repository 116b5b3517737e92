/*
 * Loads a local image through GlideImageLoader into an ImageView under Robolectric and checks its
 * decoded size, that one view's corner radius does not affect another, explicit sizing and open
 * file handles. The Before method starts an activity, initialises AppContext, writes a blue
 * 300x150 PNG and sets a 120x120 view as the content. Each load test waits with AppSteps.waitUntil
 * until the view shows the real image rather than the placeholder.
 */
package app.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.client.R;
import com.app.client.ui.AppSteps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.core.base.AppContext;

@RunWith(RobolectricTestRunner.class)
public class GlideImageLoaderTest {
    Activity activity;
    File image;
    ImageView view;

    /** A 300x150 image on the device and a 120x120 view on the screen. */
    @Before
    public void imageAndView() throws Exception {
        // AppContext is initialised from this activity's application before any loader call.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.init(activity.getApplication());
        image = new File(activity.getCacheDir(), "product.png");
        FileOutputStream out = new FileOutputStream(image);
        Bitmap bitmap = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        view = new ImageView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(120, 120));
    }

    @Test
    public void imageLoadsIntoItsViewThroughGlideImageLoader() {
        GlideImageLoader.loadWithPlaceholder(activity, view, image.getPath(), R.drawable.zoom_place_holder);

        // the placeholder first, then the image, its short side at the view's size
        AppSteps.waitUntil(() -> {
            Drawable shown = view.getDrawable();
            // The short side, 150, is scaled to the view's 120, so the long side becomes 300 * 120
            // / 150 = 240; a width of 240 therefore marks the real image and not the placeholder.
            return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 240;
        });
        assertEquals(120, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachImageKeepsItsOwnCornerRadius() {
        GlideImageLoader.loadWithPlaceholder(activity, view, image.getPath(), R.drawable.zoom_place_holder);
        // The rounded load goes to a separate view and only the first view is checked, so a fully
        // opaque top-left pixel (alpha 255) shows that radius 20 did not carry over to it.
        GlideImageLoader.loadImageWithRadius(activity, -1, new ImageView(activity), image.getPath(), 20);

        // the first image has square corners
        AppSteps.waitUntil(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 240);
        assertEquals(255, Color.alpha(((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0)));
    }

    @Test
    public void imageAskedAtASizeLoadsAtThatSize() {
        GlideImageLoader.loadImageSized(activity, view, image.getPath(), 60, 30);

        // the placeholder first, then the image
        AppSteps.waitUntil(() -> view.getScaleType() == ImageView.ScaleType.CENTER_CROP);
        // The width is expected to be 60 within 1, which leaves room for rounding in the resize.
        assertEquals(60, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth(), 1);
    }

    @Test
    public void lookingUpTheCachedCopyOfAnImageLeavesNoFileOpen() {
        // Counts this process's open file descriptors through /proc/self/fd; a descriptor kept per
        // lookup would add 20, which exceeds the allowed growth of fewer than 10.
        int open = new File("/proc/self/fd").list().length;

        for (int i = 0; i < 20; i++)
            GlideImageLoader.getCachedFile(activity, "http://127.0.0.1/share/icon.png");

        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }
}
