package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for the pull-to-refresh library's footer interface, with the member refresh/wrapper
 * calls.
 */
public interface RefreshFooter {

    /** Returns whether the footer took the no-more-data state. */
    boolean setNoMoreData(boolean noMoreData);
}
