/*
 * Draws its own bubble in onDraw behind the icon and text children, from the arrow side and start
 * point kept in fields. Changing the colour or start point triggers a redraw. show sets the side,
 * makes the layout visible with a fade when animType is not 0, and redraws.
 */
package com.app.client.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.screen.ScreenUtil;
import app.ui.util.ResourceUtils;

/**
 * 气泡提示: an icon and a text in a rounded bubble whose arrow points up (show(2)) or down
 * (show(4)) at the start point, an x offset in pixels. Colours are given as resource ids.
 */
public class TipsBubbleLayout extends LinearLayout {
    public ImageView iconView;
    public TextView textView;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Path path = new Path();
    public float startPoint = 0;
    public int arrowSide = 2;
    public int animType = 0;
    /**
     * arrowSize is the arrow's height and half-width, and also the body's corner radius.
     */
    public int arrowSize = ScreenUtil.dpToPxInt(8);

    public TipsBubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setWillNotDraw(false);
        int pad = ScreenUtil.dpToPxInt(12);
        // Top and bottom padding each include arrowSize, so the content clears the arrow on
        // whichever side it is drawn.
        setPadding(pad, pad + arrowSize, pad, pad + arrowSize);
        iconView = new ImageView(context);
        iconView.setVisibility(GONE);
        addView(iconView, new LayoutParams(ScreenUtil.dpToPxInt(40), ScreenUtil.dpToPxInt(40)));
        textView = new TextView(context);
        // Zero width with weight 1 lets the text take the width left beside the icon.
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /** 0: the bubble appears at once; any other type fades it in. */
    public void setAnimType(int animType) {
        this.animType = animType;
    }

    public void setTextSize(float sp) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setTextColor(int colorRes) {
        textView.setTextColor(ResourceUtils.getColor(colorRes));
    }

    public void setBgColor(int colorRes) {
        paint.setColor(ResourceUtils.getColor(colorRes));
        invalidate();
    }

    /** The text may colour its words with html font tags. */
    public void setHaveColorContent(String content) {
        iconView.setVisibility(GONE);
        textView.setText(Html.fromHtml(content));
    }

    public void setIconContent(int drawableRes, String content) {
        iconView.setImageResource(drawableRes);
        iconView.setVisibility(VISIBLE);
        textView.setText(Html.fromHtml(content));
    }

    public void setStartPoint(float startPoint) {
        this.startPoint = startPoint;
        invalidate();
    }

    public void show(int arrowSide) {
        this.arrowSide = arrowSide;
        setVisibility(VISIBLE);
        // The fade starts from alpha 0 and runs 300 ms; with animType 0 the alpha is left as it
        // was.
        if (animType != 0) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(300).start();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = arrowSize, bottom = getHeight() - arrowSize;
        // Subtracting getLeft turns a parent x into the bubble's own x, which is then clamped
        // between 2×arrowSize and width − 2×arrowSize. With arrowSize 16, width 300 and left 0,
        // startPoint 10 gives 32 and 500 gives 268.
        float x = Math.max(arrowSize * 2, Math.min(startPoint - getLeft(), getWidth() - arrowSize * 2));
        path.reset();
        path.addRoundRect(new RectF(0, top, getWidth(), bottom), arrowSize, arrowSize, Path.Direction.CW);
        // Side 4 points the arrow down to the bottom edge; any other value, 2 included, points it
        // up to the top edge.
        if (arrowSide == 4) {
            path.moveTo(x - arrowSize, bottom);
            path.lineTo(x, getHeight());
            path.lineTo(x + arrowSize, bottom);
        } else {
            path.moveTo(x - arrowSize, top);
            path.lineTo(x, 0);
            path.lineTo(x + arrowSize, top);
        }
        path.close();
        // The paint is black until setBgColor is called.
        canvas.drawPath(path, paint);
        // Children are drawn after onDraw, so the icon and text sit on top of the bubble.
        super.onDraw(canvas);
    }
}
