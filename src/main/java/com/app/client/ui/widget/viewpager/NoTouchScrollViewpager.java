package com.app.client.ui.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose pages are turned by its tabs only: while interceptTouch is set (the default)
 * a swipe does not move it.
 */
public class NoTouchScrollViewpager extends ViewPager {
    public boolean interceptTouch = true;

    public NoTouchScrollViewpager(Context context) {
        super(context);
    }

    public NoTouchScrollViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptTouch(boolean intercept) {
        interceptTouch = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While interceptTouch is set, the pager neither intercepts nor handles touches, so a
        // swipe cannot move it; setCurrentItem still turns pages.
        return !interceptTouch && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !interceptTouch && super.onTouchEvent(ev);
    }
}
