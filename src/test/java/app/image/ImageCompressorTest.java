/*
 * Checks ImageCompressor's scaling to a maximum width and height and its file writing under a byte
 * limit. photo writes a blank JPEG of the given size, and compressed runs the compressor on it as
 * the upload does and reads back only the output's dimensions. The aspect ratio is kept: 2400x1200
 * capped at 800x800 becomes 800x400.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import app.core.base.AppContext;

@RunWith(RobolectricTestRunner.class)
public class ImageCompressorTest {

    @Test
    public void largeImageIsCompressedToTheSizeAskedBeforeUpload() throws Exception {
        BitmapFactory.Options size = compressed(photo(2400, 1200), 800, 800);
        assertEquals(800, size.outWidth);
        assertEquals(400, size.outHeight);
    }

    /**
     * AppContext is initialised here, so every test that builds a photo has it set; the name
     * carries the size, so a repeated size overwrites the same cache file.
     */
    static String photo(int width, int height) throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), width + "x" + height + ".jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return photo.getAbsolutePath();
    }

    /** Compressed as the upload does it (HttpClient.writeParams); the output's size. */
    static BitmapFactory.Options compressed(String path, int maxWidth, int maxHeight) {
        ImageOptions options = new ImageOptions();
        options.maxWidth = maxWidth;
        options.maxHeight = maxHeight;
        ImageCompressor compressor = new ImageCompressor();
        // The calls go in this order: reset, setOptions, then setSource, whose false result fails
        // the test; the test expects compress to return 1.
        compressor.reset();
        compressor.setOptions(options);
        assertTrue(compressor.setSource(path));
        assertEquals(1, compressor.compress());
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight without decoding the pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(compressor.getOutputFile().getPath(), size);
        return size;
    }

    @Test
    public void imageJustOverALimitIsScaledDownToIt() throws Exception {
        // 1100x500 with only a width limit of 1000 is scaled to 1000 wide; 700x500 under 800x300
        // is bound by height, 500 to 300, so it ends 300 high.
        assertEquals(1000, compressed(photo(1100, 500), 1000, 0).outWidth);
        assertEquals(300, compressed(photo(700, 500), 800, 300).outHeight);
    }

    @Test
    public void overwritingWithNoQualityStepWritesTheImageOnce() throws Exception {
        ImageOptions options = new ImageOptions();
        options.maxBytes = 100;
        ImageCompressor compressor = new ImageCompressor();
        compressor.setOptions(options);
        assertTrue(compressor.setSource(photo(400, 400)));

        int[] written = {0};
        // compressToFile runs on a daemon thread joined for at most 60 seconds, so a call that
        // does not return cannot keep the JVM alive; written then stays 0 and the assert fails.
        Thread compressing = new Thread(() -> written[0] = compressor.compressToFile(1, 0));
        compressing.setDaemon(true);
        compressing.start();
        compressing.join(60000);
        assertEquals(1, written[0]);
    }
}
