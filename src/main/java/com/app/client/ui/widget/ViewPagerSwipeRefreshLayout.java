package com.app.client.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * The pull-to-refresh layout around a pager: one layout serves all its pages, and the page on
 * screen hands it its own listener.
 */
public class ViewPagerSwipeRefreshLayout extends SmartRefreshLayout {

    public ViewPagerSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ViewPagerSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableLoadMore_2(boolean enabled) {
        setEnableLoadMore(enabled);
    }

    public void setOnRefreshListener_2(OnRefreshListener listener) {
        setOnRefreshListener(listener);
    }

    public void finishRefresh_2() {
        finishRefresh();
    }
}
