package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for the pull-to-refresh library's kernel interface: the requests a header or footer
 * makes of its layout, as refresh/wrapper calls them.
 */
public interface RefreshKernel {

    RefreshKernel requestDrawBackgroundForHeader(int backgroundColor);

    RefreshKernel requestRemeasureHeightForHeader();

    RefreshKernel requestNeedTouchEventForHeader(boolean request);

    RefreshKernel requestDrawBackgroundForFooter(int backgroundColor);

    RefreshKernel requestRemeasureHeightForFooter();

    RefreshKernel requestNeedTouchEventForFooter(boolean request);
}
