package app.imageloader;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.client.R;
import com.app.client.ui.AppSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import app.core.base.AppContext;

@RunWith(RobolectricTestRunner.class)
public class GlideImageLoaderTest {

    @Test
    public void imageLoadsIntoItsViewThroughGlideImageLoader() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.init(activity.getApplication());
        File image = new File(activity.getCacheDir(), "product.png");
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ImageView view = new ImageView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(120, 120));

        GlideImageLoader.loadWithPlaceholder(activity, view, image.getPath(), R.drawable.zoom_place_holder);

        // the placeholder first, then the image, its short side at the view's size
        AppSteps.waitUntil(() -> {
            Drawable shown = view.getDrawable();
            return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 240;
        });
        assertEquals(120, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
    }
}
