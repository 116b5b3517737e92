package com.scwang.smartrefresh.layout.constant;

/**
 * Stand-in for the pull-to-refresh library's header styles: Translate moves the header with the
 * pull, Scale stretches it.
 */
public enum SpinnerStyle {
    /**
     * The library's enum also has FixedBehind, FixedFront and MatchLayout.
     */
    Translate, Scale
}
