package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for the pull-to-refresh library's layout interface, as the app's refresh listeners and
 * header wrappers receive it; com.scwang.smartrefresh.layout.SmartRefreshLayout implements it.
 */
public interface RefreshLayout {

    /** Ends a running refresh. */
    void finishRefresh();
}
