/*
 * Clips the drawn image to the circle inscribed in the view and, when a fill colour is set, paints
 * that colour inside the same circle beneath the image.
 */
package com.brasaNex.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** 圆形头像：按视图内切圆裁剪图片 */
public class CircleImageView extends ImageView {
    public Path clipPath = new Path();
    public Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Rebuilt on each draw so the circle follows the current size; the radius is half the
        // shorter side, e.g. 200×100 gives centre (100, 50) and radius 50.
        clipPath.reset();
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(clipPath);
        // The fill is drawn before super.onDraw, so the image is painted over it.
        if (fillPaint.getColor() != 0) {
            canvas.drawPath(clipPath, fillPaint);
        }
        super.onDraw(canvas);
    }

    /** 圆内的底色，0 为透明 */
    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setFillColorResource(int colorRes) {
        // Context.getColor needs API level 23 or later.
        setFillColor(getContext().getColor(colorRes));
    }
}
