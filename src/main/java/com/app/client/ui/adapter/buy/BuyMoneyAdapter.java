/*
 * Shows a list of Tally amounts as tappable rows and keeps one selected position in
 * m_selectPostition. A tap reads the row's position from its tag and passes it to
 * setSelectPostion, which marks the old and new rows for redraw. Only when the selection really
 * changes does the tap report the position to m_simpleCallBack. convert then picks the highlighted
 * or plain style by comparing each row's position with the selected one.
 */
package com.app.client.ui.adapter.buy;

import android.content.Context;
import android.view.View;

import com.app.client.R;
import com.app.client.ui.adapter.buy.viewHolder.BuyMoneyViewHolder;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

import app.metrics.Tally;
import app.event.ObjectCallback;
import app.ui.util.ResourceUtils;

public class BuyMoneyAdapter extends BaseQuickAdapter<Tally, BuyMoneyViewHolder> {

    /**
     * -1 means nothing is selected, and getSelectItem returns null in that case.
     */
    public int m_selectPostition = -1;
    public ObjectCallback m_simpleCallBack;

    public BuyMoneyAdapter(Context context) {
        // The context argument is not used here; rows arrive later through setDataList.
        super(R.layout.item_buy_money_trade, null);
    }

    public void clearSelect() {
        m_selectPostition = -1;
        notifyDataSetChanged();
    }

    public int getCount() {
        if (getData() != null) {
            return getData().size();
        }
        return 0;
    }

    public Tally getSelectItem() {
        if(m_selectPostition == -1) {
            return null;
        }

        return getItem(m_selectPostition);
    }

    public void setDataList(ArrayList<Tally> data){
        setNewData(data);
    }

    /**
     * Returns true only when the position changes. Example: with row 2 selected, selecting 5
     * redraws rows 2 and 5 and returns true; selecting 5 again returns false and redraws nothing.
     */
    public boolean setSelectPostion(int m_selectPostition){
        if(this.m_selectPostition != m_selectPostition){
            if(this.m_selectPostition != -1){
                notifyItemChanged(this.m_selectPostition);
            }
            notifyItemChanged(m_selectPostition);
            // This is assigned after the notify calls, but the rows rebind on a later layout pass,
            // so convert already sees the new value.
            this.m_selectPostition = m_selectPostition;
            return true;
        }
        return false;
    }

    @Override
    public void convert(BuyMoneyViewHolder helper, Tally item) {

        // The tag records the row's position at bind time, and the click handler reads it back
        // instead of holding on to the item.
        helper.m_layout_content.setTag(helper.getAdapterPosition());
        helper.m_tv_profit.setText(""+item.amount);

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
                // The callback fires with code 1 only on a change, so tapping the row that is
                // already selected reports nothing.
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
