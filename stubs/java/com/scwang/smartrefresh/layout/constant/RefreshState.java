package com.scwang.smartrefresh.layout.constant;

/**
 * Stand-in for the pull-to-refresh library's states, with those the stand-in layout passes
 * through.
 */
public enum RefreshState {
    /**
     * The library defines more states, such as PullUpToLoad and Loading.
     */
    None, PullDownToRefresh, ReleaseToRefresh, Refreshing
}
