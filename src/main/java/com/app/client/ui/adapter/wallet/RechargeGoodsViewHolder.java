/*
 * Caches the recharge row's background, icon and name views at construction so
 * RechargeGoodsAdapter.convert can bind them without looking them up again. onDestroy does
 * nothing.
 */
package com.app.client.ui.adapter.wallet;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.client.R;
import com.chad.library.adapter.base.BaseViewHolder;

public class RechargeGoodsViewHolder  extends BaseViewHolder {
    public TextView m_tv_adapter_num;
    public ImageView m_iv_adapter_ico;
    public RelativeLayout m_layout_adapter_bg;

    public RechargeGoodsViewHolder(View v) {
        super(v);
        // The item layout must hold these ids as a RelativeLayout, an ImageView and a TextView.
        m_layout_adapter_bg=v.findViewById(R.id.layout_adapter_bg);
        m_iv_adapter_ico=v.findViewById(R.id.iv_adapter_ico);
        m_tv_adapter_num=v.findViewById(R.id.tv_adapter_num);
    }
    public void onDestroy() {
    }
}
