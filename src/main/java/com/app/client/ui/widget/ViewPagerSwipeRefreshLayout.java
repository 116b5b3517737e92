package com.app.client.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * The pull-to-refresh layout around a pager: one layout serves all its pages, and the page on
 * screen hands it its own listener.
 */
public class ViewPagerSwipeRefreshLayout extends SmartRefreshLayout {

    public ViewPagerSwipeRefreshLayout(Context context) {
        super(context);
    }

    /**
     * The two-argument constructor is the one layout inflation calls, so this layout can be
     * declared in XML.
     */
    public ViewPagerSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
