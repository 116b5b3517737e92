package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Stand-in for the pull-to-refresh library's refresh listener: called when a pull is let go past
 * the threshold.
 */
public interface OnRefreshListener {

    void onRefresh(RefreshLayout refreshLayout);
}
