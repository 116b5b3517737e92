/*
 * A full-size overlay that the caller builds with Builder, attaches with show and removes with
 * dismiss. Each layout and each draw recompute the target's bounds in the parent's coordinates.
 * Layout uses those bounds to place the guide view, and drawing cuts them out of the filled mask.
 */
package com.app.client.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 引导蒙层: covers its parent with the background colour, leaves the target view's bounds lit, and
 * places the custom guide view beside the target. The bounds are read at each draw, so invalidate
 * after moving the target redraws the mask around it.
 */
public class GuideView extends RelativeLayout {

    public enum Direction {
        LEFT_BOTTOM,
        RIGHT
    }

    public enum MyShape {
        CUSTOMIZE
    }

    public View targetView;
    public View customGuideView;
    public Direction direction = Direction.LEFT_BOTTOM;
    public MyShape shape = MyShape.CUSTOMIZE;
    public int bgColor;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Path path = new Path();
    public Rect targetRect = new Rect();

    public GuideView(Context context) {
        super(context);
        // ViewGroups skip onDraw by default, so without this the mask would never be painted.
        setWillNotDraw(false);
    }

    /**
     * Adds the mask to the parent at the given child index: the children before it lie under the
     * mask, the later ones above it.
     */
    public void show(ViewGroup parent, int index) {
        // The guide view is added only while it has no parent, so calling show again does not add
        // it twice.
        if (customGuideView != null && customGuideView.getParent() == null) {
            addView(customGuideView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        // The index is capped at the child count, so index 10 with 4 children becomes 4, on top;
        // -1 passes through and also appends.
        parent.addView(this, Math.min(index, parent.getChildCount()),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        // Does nothing when the overlay is not attached.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public final void readTargetRect() {
        targetRect.setEmpty();
        if (targetView != null && getParent() instanceof ViewGroup) {
            // The target must be a descendant of the same parent, or
            // offsetDescendantRectToMyCoords throws; no target or no parent leaves the rect empty.
            targetView.getDrawingRect(targetRect);
            ((ViewGroup) getParent()).offsetDescendantRectToMyCoords(targetView, targetRect);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        readTargetRect();
        if (customGuideView != null) {
            // RIGHT puts the guide's top-left at the target's top-right corner. The default puts
            // the guide's top-right at the target's bottom-left, using the width measured by
            // super.onLayout.
            if (direction == Direction.RIGHT) {
                customGuideView.setX(targetRect.right);
                customGuideView.setY(targetRect.top);
            } else {
                customGuideView.setX(targetRect.left - customGuideView.getWidth());
                customGuideView.setY(targetRect.bottom);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        readTargetRect();
        path.reset();
        // With even-odd filling, the target rect inside the full rect forms a hole, so only the
        // area outside the target is painted.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        // Empty target bounds leave the whole overlay painted.
        if (!targetRect.isEmpty()) {
            path.addRect(new RectF(targetRect), Path.Direction.CW);
        }
        paint.setColor(bgColor);
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }

    /**
     * The builder holds one GuideView from newInstance on, and build returns that same instance.
     */
    public static class Builder {
        public GuideView guideView;

        public static Builder newInstance(Context context) {
            Builder builder = new Builder();
            builder.guideView = new GuideView(context);
            return builder;
        }

        public Builder setTargetView(View target) {
            guideView.targetView = target;
            return this;
        }

        public Builder setCustomGuideView(View view) {
            guideView.customGuideView = view;
            return this;
        }

        public Builder setDirection(Direction direction) {
            guideView.direction = direction;
            return this;
        }

        public Builder setShape(MyShape shape) {
            guideView.shape = shape;
            return this;
        }

        public Builder setBgColor(int color) {
            guideView.bgColor = color;
            return this;
        }

        public GuideView build() {
            return guideView;
        }
    }
}
