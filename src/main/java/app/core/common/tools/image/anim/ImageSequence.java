package app.core.common.tools.image.anim;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import app.core.base.AppContext;

/**
 * 动态表情的帧序列. The source is a file path, or else a path inside the app's assets; the
 * platform decoder gives the image's first frame, which is the only frame it holds.
 */
public class ImageSequence {
    public boolean cacheFrames = false;
    public String source = null;
    public ArrayList<ImageFrame> frames = new ArrayList<ImageFrame>(1);

    public void setSource(String source) {
        // Frames are kept only when caching is on and the source is unchanged. Any other call
        // forces a fresh decode.
        if (!cacheFrames || source == null || !source.equals(this.source)) {
            frames.clear();
        }
        this.source = source;
    }

    public boolean load() {
        // A frame already held is reused without decoding again.
        if (!frames.isEmpty()) {
            return true;
        }
        Bitmap bitmap = null;
        try {
            // A real file wins. Any other path is read from the assets.
            if (new File(source).isFile()) {
                bitmap = BitmapFactory.decodeFile(source);
            } else {
                InputStream is = AppContext.getContext().getAssets().open(source);
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            }
        } catch (Exception e) {
        }
        if (bitmap != null) {
            frames.add(new ImageFrame(bitmap));
        }
        // False when decoding failed, leaving frames empty so getFrame returns null.
        return bitmap != null;
    }

    public ImageFrame getFrame(int index) {
        return index >= 0 && index < frames.size() ? frames.get(index) : null;
    }
}
