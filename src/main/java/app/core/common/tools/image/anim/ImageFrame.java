/*
 * Wraps one decoded Bitmap as a single animation frame.
 */
package app.core.common.tools.image.anim;

import android.graphics.Bitmap;

/**
 * 动画的一帧
 */
public class ImageFrame {
    public Bitmap bitmap;

    public ImageFrame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
