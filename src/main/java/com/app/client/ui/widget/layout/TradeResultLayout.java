/*
 * A result banner inflated into this layout. setData picks the text, background, icon and title
 * color from a result code and then shows the banner. The banner hides again after three seconds
 * through hideHandler, or at once when tapped. init runs in a fixed order: views are bound first,
 * then the onInitialized hook, then the click listener. A subclass override of onInitialized can
 * therefore use the bound views.
 */
package com.app.client.ui.widget.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.app.client.R;

import app.model.detail.DetailInfo;
import app.core.common.util.MoneyFormatter;
import app.ui.util.ResourceUtils;

public class TradeResultLayout extends LinearLayout {

    public LinearLayout container;
    public LinearLayout resultView;
    public TextView titleView;
    public TextView earningsView;
    public ImageView iconView;

    public TradeResultLayout(Context context) {
        super(context);
        init();
    }

    public TradeResultLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TradeResultLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        initViews();
        onInitialized();
        initClickListener();
    }

    /**
     * An empty hook for subclasses; it runs after the views are bound and before the click
     * listener is set.
     */
    public void onInitialized() {
    }

    public final void initViews() {
        // With this as the root, inflate attaches the layout's children and returns the root
        // itself, so container is this layout.
        container = (LinearLayout) View.inflate(getContext(), R.layout.trade_result_layout, this);
        resultView = container.findViewById(R.id.result_layout);
        iconView = container.findViewById(R.id.icon_image);
        titleView = container.findViewById(R.id.title_label);
        earningsView = container.findViewById(R.id.earnings_label);
    }

    public final void initClickListener() {
        resultView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pending hide messages are not removed here; when one arrives later it sets GONE
                // again, which has no visible effect.
                resultView.setVisibility(GONE);
            }
        });
    }


    public void setData(DetailInfo data) {
        if (data != null) {
            // Code 1 shows width plus height as earnings, for example 100 and 50 format the amount
            // 150. Code 2 shows a fixed zero with the tie icon. Code 3 shows width unformatted.
            // Any other code keeps the previous earnings, background and icon but still updates
            // the title and shows the banner.
            if (data.pageSize == 1) {
                earningsView.setText("Earnings: ₹" + MoneyFormatter.formatAmount(data.width+data.height));
                resultView.setBackground(ResourceUtils.getDrawable2(R.drawable.trade_result_win_bg));
                iconView.setImageDrawable(ResourceUtils.getDrawable2(R.mipmap.icon_success));
                titleView.setTextColor(ResourceUtils.getColor(R.color.graylabel_3));
            } else if (data.pageSize== 2) {
                earningsView.setText("₹0.0");
                resultView.setBackground(ResourceUtils.getDrawable2(R.drawable.trade_result_bg));
                iconView.setImageDrawable(ResourceUtils.getDrawable2(R.mipmap.icon_tie));
                titleView.setTextColor(ResourceUtils.getColor(R.color.graylabel));
            } else if (data.pageSize == 3){
                earningsView.setText("Earnings: ₹" + data.width);
                resultView.setBackground(ResourceUtils.getDrawable2(R.drawable.trade_result_win_bg));
                iconView.setImageDrawable(ResourceUtils.getDrawable2(R.mipmap.icon_success));
                titleView.setTextColor(ResourceUtils.getColor(R.color.graylabel_3));
            }
            titleView.setText("Trade Result - "+data.cover);
            resultView.setVisibility(VISIBLE);
            // Removing the pending message before resending restarts the 3000 ms countdown, so a
            // second setData call within three seconds does not hide the new result early.
            hideHandler.removeMessages(1);
            hideHandler.sendEmptyMessageDelayed(1, 3 * 1000);
        }
    }
    /**
     * A field initializer, so it exists before init() runs in each constructor. Its no-argument
     * constructor binds it to the Looper of the thread that creates the view.
     */
    public Handler hideHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Message code 1 is the only one that hides the banner; super still dispatches every
            // message afterward.
            if (msg.what == 1) {
                resultView.setVisibility(GONE);
            }
            super.dispatchMessage(msg);
        }
    };
}
