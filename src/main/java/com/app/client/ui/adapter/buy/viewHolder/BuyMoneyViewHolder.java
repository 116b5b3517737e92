/*
 * Looks up the row container and the amount text view of the buy-amount layout once per holder, so
 * the adapter's convert can style them directly on every bind.
 */
package com.app.client.ui.adapter.buy.viewHolder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.client.R;
import com.chad.library.adapter.base.BaseViewHolder;

public class BuyMoneyViewHolder extends BaseViewHolder {

    public RelativeLayout m_layout_content;
    public TextView m_tv_profit;

    public BuyMoneyViewHolder(View view) {
        super(view);

        m_layout_content = view.findViewById(R.id.m_layout_content);
        m_tv_profit = view.findViewById(R.id.m_tv_profit);
    }

    public void onDestroy() {
    }
}
