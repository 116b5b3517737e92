/*
 * Fills its padded area with a white rectangle. The bottom edge is worked out on the first draw as
 * the height minus the bottom padding and then kept, so later size changes do not move it unless
 * bottom is reset to -1 or set directly; the paint is created once and reused.
 */
package com.app.client.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ComplateView extends View {
    public int bottom = -1;
    public Paint paint = null;

    public ComplateView(Context context) {
        this(context, null);
    }

    public ComplateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComplateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bottom == -1) {
            bottom = getHeight() - getPaddingBottom();
        }

        if (paint == null) {
            paint = new Paint();
            paint.setColor(Color.WHITE);
        }
        canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), bottom, paint);
    }
}
