package com.scwang.smartrefresh.layout.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the pull-to-refresh library's scroll-boundary helper. The content counts as
 * scrollable in a direction when it, or a child under the touch point (event coordinates are those
 * of the content's parent), can still scroll that way; with no event only the content itself is
 * asked.
 */
public class ScrollBoundaryUtil {

    /** True when nothing under the touch point can scroll up: a pull down may start. */
    public static boolean canRefresh(View content, MotionEvent event) {
        return !canScroll(content, event, -1);
    }

    /** True when nothing under the touch point can scroll down: a pull up may start. */
    public static boolean canLoadMore(View content, MotionEvent event) {
        return !canScrollDown(content, event);
    }

    public static boolean canScrollDown(View content, MotionEvent event) {
        return canScroll(content, event, 1);
    }

    private static boolean canScroll(View content, MotionEvent event, int direction) {
        if (event == null) {
            return content.canScrollVertically(direction);
        }
        return canScroll(content, event.getX() - content.getLeft() - content.getTranslationX(),
                event.getY() - content.getTop() - content.getTranslationY(), direction);
    }

    /** x and y are in the view's own coordinates. */
    private static boolean canScroll(View view, float x, float y, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            float groupX = x + group.getScrollX();
            float groupY = y + group.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float childX = groupX - child.getLeft() - child.getTranslationX();
                float childY = groupY - child.getTop() - child.getTranslationY();
                if (child.getVisibility() == View.VISIBLE && childX >= 0 && childY >= 0
                        && childX < child.getWidth() && childY < child.getHeight()) {
                    return canScroll(child, childX, childY, direction);
                }
            }
        }
        return false;
    }
}
