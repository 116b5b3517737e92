/*
 * A WebView that hands every size change to at most one SizeReadyCallback, set or cleared (with
 * null) through setSizeListener.
 */
package com.app.client.ui.widget;

import android.content.Context;
import android.webkit.WebView;

import app.load.callback.SizeReadyCallback;

/**
 * 尺寸变化时通知监听者的 WebView
 */
public class WebVewAutoLayout extends WebView {
    public SizeReadyCallback sizeListener = null;

    public WebVewAutoLayout(Context context) {
        super(context);
    }

    public void setSizeListener(SizeReadyCallback listener) {
        this.sizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The WebView handles the change first, so the listener only runs once the view has its
        // new size.
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeListener != null) {
            sizeListener.onSizeReady(w, h, oldw, oldh);
        }
    }
}
