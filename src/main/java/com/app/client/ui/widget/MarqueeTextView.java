/*
 * Single-line text view whose marquee never stops: all three constructors apply the marquee
 * settings, and isSelected always reports true, so scrolling runs without selection or focus.
 */
package com.app.client.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * 单行跑马灯文本，始终滚动
 */
public class MarqueeTextView extends AppCompatTextView {

    public MarqueeTextView(Context context) {
        super(context);
        initView();

    }

    /**
     * Runs after super has applied the XML attributes, so these settings replace any ellipsize,
     * marquee repeat or line settings given there.
     */
    private void initView() {
        //设置末尾处理  跑马灯模式
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        //设置跑马灯次数 -1 为 不断重复
        setMarqueeRepeatLimit(-1);
        //设置为单行
        setSingleLine(true);
    }

    public MarqueeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MarqueeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();

    }

    @Override
    public boolean isSelected() {
        //始终视为选中，使跑马灯持续滚动
        return true;
    }

}
