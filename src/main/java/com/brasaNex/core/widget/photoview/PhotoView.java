package com.brasaNex.core.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 大图查看视图; the image loader only tells it apart from other ImageViews.
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    /**
     * The AttributeSet constructor lets layout XML inflate this view.
     */
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
