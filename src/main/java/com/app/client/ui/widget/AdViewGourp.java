/*
 * A LinearLayout subclass whose three constructors each call init, which has an empty body, so the
 * view lays out its children exactly as a plain LinearLayout.
 */
package com.app.client.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class AdViewGourp extends LinearLayout {

    public AdViewGourp(Context context) {
        super(context);
        init();
    }

    public AdViewGourp(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdViewGourp(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    public final void init() {

    }
}
