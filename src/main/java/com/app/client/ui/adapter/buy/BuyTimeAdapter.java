/*
 * Shows Measure entries as tappable rows of time and profit ratio, with one selected position kept
 * in m_selectPostition. A tap reads the row position stored in the view's tag and hands it to
 * setSelectPostion, which marks the previous and new rows for redraw. Only when the selection
 * changes does the tap pass the position to m_simpleCallBack. convert then chooses the highlighted
 * style for the selected row and the plain style for every other row.
 */
package com.app.client.ui.adapter.buy;

import android.content.Context;
import android.view.View;

import com.app.client.R;
import com.app.client.ui.adapter.buy.viewHolder.BuyTimeViewHolder;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

import app.metrics.Measure;
import app.event.ObjectCallback;
import app.ui.util.ResourceUtils;

public class BuyTimeAdapter extends BaseQuickAdapter<Measure, BuyTimeViewHolder> {

    /**
     * -1 means no selection, and getSelectItem returns null for it.
     */
    public int m_selectPostition = -1;
    public ObjectCallback m_simpleCallBack;

    public BuyTimeAdapter(Context context) {
        // The context argument is unused; data comes in through setDataList.
        super(R.layout.item_buy_time_trade, null);
    }

    public int getCount() {
        if (getData() != null) {
            return getData().size();
        }
        return 0;
    }

    public Measure getSelectItem() {
        if(m_selectPostition == -1) {
            return null;
        }

        return getItem(m_selectPostition);
    }

    public void setDataList(ArrayList<Measure> _data){
        setNewData(_data);
    }

    /**
     * Returns true only on a change. Example: with row 0 selected, selecting 3 redraws rows 0 and
     * 3; selecting 3 again returns false and redraws nothing.
     */
    public boolean setSelectPostion(int m_selectPostition){
        if(this.m_selectPostition != m_selectPostition){
            if(this.m_selectPostition != -1){
                notifyItemChanged(this.m_selectPostition);
            }
            notifyItemChanged(m_selectPostition);
            // Set after the notify calls; the rebind happens on a later layout pass, so convert
            // reads the updated value.
            this.m_selectPostition = m_selectPostition;
            return true;
        }
        return false;
    }

    @Override
    public void convert(BuyTimeViewHolder helper, Measure item) {

        // The position is stored at bind time so the click handler can read it from the view.
        helper.m_layout_content.setTag(helper.getAdapterPosition());
        helper.m_tv_time.setText(""+item.time);
        // The ratio follows the word directly, so a ratio of 85 renders as "Profit85%".
        helper.m_tv_profit.setText("Profit"+item.ratio+"%");

        // Only the profit text changes colour on selection; the time text keeps the colour from
        // its layout.
        if (m_selectPostition == helper.getAdapterPosition()) {
            helper.m_layout_content.setBackground(ResourceUtils.getDrawable2(R.drawable.amount_item_on_trade));
            helper.m_tv_profit.setTextColor(ResourceUtils.getColor(R.color.item_selected_text_trade));
        } else {
            helper.m_layout_content.setBackground(ResourceUtils.getDrawable2(R.drawable.amount_item_off_trade));
            helper.m_tv_profit.setTextColor(ResourceUtils.getColor(R.color.item_text_trade));
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                // Tapping the already selected row returns false here, so the callback is not
                // invoked.
                if(setSelectPostion(pos) && m_simpleCallBack != null){
                    m_simpleCallBack.invoke(1,pos);
                }
            }
        };

        helper.m_layout_content.setOnClickListener(onClickListener);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
