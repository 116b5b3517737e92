/*
 * Binds ChartConfig entries to asset rows that show a logo loaded from xLabel, the name from unit,
 * and a profit badge. The badge shows the first entry of colors with a percent sign on a green
 * background when padding is 1 and colors is non-empty. In every other case the badge reads
 * "Close" with no background.
 */
package com.app.client.ui.adapter.dialogs;

import androidx.annotation.Nullable;

import com.app.client.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import app.chart.settings.ChartConfig;
import app.imageloader.GlideImageLoader;
import app.event.QuadCallback;
import app.ui.util.ResourceUtils;

public class DialogAssetsAdapter extends BaseQuickAdapter<ChartConfig, BaseViewHolder> {

    public QuadCallback m_eventCallBackListener = null;
    /**
     * This is the same list reference given to the base adapter; getSize reads its size and
     * returns 0 when it is null.
     */
    public List<ChartConfig> m_data;

    public DialogAssetsAdapter(@Nullable List<ChartConfig> _data) {
        super(R.layout.item_assets_trade, _data);
        m_data = _data;
    }

    public int getSize(){
        return (m_data == null)?0:m_data.size();
    }

    public void setItemChildClickListener(QuadCallback _listener){
        // The listener is only stored here; convert does not read it.
        m_eventCallBackListener = _listener;
    }

    @Override
    public void convert(BaseViewHolder helper, ChartConfig item) {

        GlideImageLoader.loadWithPlaceholder(mContext, helper.getView(R.id.m_imgv_logo), item.xLabel, R.mipmap.product_placeholder_trade);
        helper.setText(R.id.m_tv_assets_name,item.unit);


        // Example: padding 1 with colors holding "82" shows "82%", while padding 1 with an empty
        // list, or any other padding, shows "Close".
        if(item.padding == 1){
            if(item.colors.size() > 0){
                helper.setText(R.id.m_tv_profit, item.colors.get(0)+"%");
                helper.setBackgroundRes(R.id.m_tv_profit,R.drawable.bg_green_round);
                helper.setTextColor(R.id.m_tv_profit, ResourceUtils.getColor(R.color.asset_open_trade));
            }else{
               helper.setText(R.id.m_tv_profit, "Close");
               helper.setTextColor(R.id.m_tv_profit, ResourceUtils.getColor(R.color.asset_closed_trade));
                // Background 0 clears the drawable, so a recycled row does not keep the green
                // badge.
                helper.setBackgroundRes(R.id.m_tv_profit,0);
            }
        }else{
            helper.setText(R.id.m_tv_profit, "Close");
            helper.setBackgroundRes(R.id.m_tv_profit,0);
        }
    }
}
