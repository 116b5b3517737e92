package app.refresh.layout.core.listener;

import app.refresh.smart.layout.api.RefreshLayout;

/**
 * Stand-in for the pull-to-refresh library's refresh listener: called when a pull is let go past
 * the threshold.
 */
public interface OnRefreshListener {

    void onRefresh(RefreshLayout refreshLayout);
}
