package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * Stand-in for the pull-to-refresh library's scroll-boundary interface: whether the content is at
 * the edge where a pull may start.
 */
public interface ScrollBoundaryDecider {

    boolean canRefresh(View content);

    boolean canLoadMore(View content);
}
