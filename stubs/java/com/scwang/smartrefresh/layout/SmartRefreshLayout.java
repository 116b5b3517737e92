/*
 * A pull-to-refresh container that uses a plain progress bar as its header and is driven by the
 * touch handlers below. The state goes from None through the pull and release states to
 * Refreshing, and finishRefresh sets it back to None.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.util.ScrollBoundaryUtil;

/**
 * Stand-in for the pull-to-refresh library's layout, written from its callers. It holds one content
 * view. A downward drag that starts where nothing under the finger can scroll up pulls the content
 * down over a spinner; let go past the threshold, it stays open and calls the refresh listener
 * until finishRefresh, otherwise it closes. Pulling up to load more is not offered: the lists page
 * through their adapters.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private final ProgressBar spinner;
    private final int threshold;
    private final int touchSlop;
    private OnRefreshListener refreshListener;
    private boolean enableLoadMore;
    private RefreshState state = RefreshState.None;
    private boolean pullable;
    private boolean dragging;
    private float downX;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) (70 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        spinner = new ProgressBar(context);
        spinner.setVisibility(INVISIBLE);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * The flag is only stored, so pulling up to load more is never offered, whereas the library's
     * layout turns that on with this call.
     */
    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    @Override
    public void finishRefresh() {
        // The content jumps straight back, where the library's layout closes its header with an
        // animation.
        state = RefreshState.None;
        moveContent(0);
    }

    /** The first child besides the spinner. */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != spinner) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private void moveContent(float offset) {
        View content = getContent();
        if (content != null) {
            content.setTranslationY(offset);
        }
        spinner.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        spinner.setTranslationY((offset - spinner.getHeight()) / 2);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                View content = getContent();
                pullable = isEnabled() && state == RefreshState.None && content != null
                        && ScrollBoundaryUtil.canRefresh(content, event);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (pullable && dy > touchSlop && dy > Math.abs(event.getX() - downX)) {
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onInterceptTouchEvent(event);
                return pullable;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    onInterceptTouchEvent(event);
                }
                if (dragging) {
                    // Half the finger's travel, so the pull feels heavier than a scroll.
                    float offset = Math.max(0, event.getY() - downY - touchSlop) / 2;
                    state = offset >= threshold ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh;
                    moveContent(offset);
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = dragging;
                dragging = false;
                if (state == RefreshState.ReleaseToRefresh) {
                    state = RefreshState.Refreshing;
                    moveContent(threshold);
                    if (refreshListener != null) {
                        refreshListener.onRefresh(this);
                    }
                } else if (state == RefreshState.PullDownToRefresh) {
                    finishRefresh();
                }
                return wasDragging;
        }
        return dragging;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /** A child's layout params, with the header background colour and style a wrapper reads. */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        public int backgroundColor;
        public SpinnerStyle spinnerStyle;

        /**
         * The attributes only reach the frame layout's params, so backgroundColor and spinnerStyle
         * stay at their defaults, whereas the library reads them from the child's XML attributes.
         */
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height, int gravity) {
            super(width, height, gravity);
        }
    }
}
