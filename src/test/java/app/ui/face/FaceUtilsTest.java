/*
 * Checks that FaceUtils.setDefaultFaceText turns each bracketed tag with a known face name into an
 * ImageSpan and leaves an unknown tag as plain text.
 */
package app.ui.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.base.AppContext;

@RunWith(RobolectricTestRunner.class)
public class FaceUtilsTest {

    @Test
    public void textWithFaceTagsShowsTheirImages() {
        AppContext.init(RuntimeEnvironment.getApplication());
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        // Two known tags give two spans in text order, while [ZZ] keeps its brackets.
        FaceUtils.setDefaultFaceText(view, "Hi [01], [02]! [ZZ] is no face");

        Spanned text = (Spanned) view.getText();
        ImageSpan[] faces = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(2, faces.length);
        // each one the image of its name in assets/emoji
        assertSame(FaceUtils.bitmapCache.get("01"), ((BitmapDrawable) faces[0].getDrawable()).getBitmap());
        assertSame(FaceUtils.bitmapCache.get("02"), ((BitmapDrawable) faces[1].getDrawable()).getBitmap());
        assertEquals(true, text.toString().contains("[ZZ] is no face"));
    }
}
