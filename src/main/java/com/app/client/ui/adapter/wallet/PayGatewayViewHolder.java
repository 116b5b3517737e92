/*
 * Looks up the gateway row's views once, when the holder is built, and exposes them as public
 * fields for PayGatewayAdapter.convert. m_tv_adapter_paygateway_status is an ImageView that takes
 * the gateway image, while the two TextViews take the name and the optional title. onDestroy does
 * nothing.
 */
package com.app.client.ui.adapter.wallet;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.client.R;
import com.chad.library.adapter.base.BaseViewHolder;

public class PayGatewayViewHolder extends BaseViewHolder {
    public TextView m_tv_adapter_num, m_tv_adapter_num2;
    public ImageView m_iv_adapter_ico, m_tv_adapter_paygateway_status;
    public RelativeLayout m_layout_adapter_bg;

    public PayGatewayViewHolder(View v) {
        super(v);
        m_layout_adapter_bg = v.findViewById(R.id.layout_adapter_bg);
        m_iv_adapter_ico = v.findViewById(R.id.iv_adapter_ico);
        m_tv_adapter_num = v.findViewById(R.id.tv_adapter_num);
        m_tv_adapter_num2 = v.findViewById(R.id.tv_adapter_num2);
        m_tv_adapter_paygateway_status = v.findViewById(R.id.tv_adapter_paygateway_status);
    }

    public void onDestroy() {
    }
}
