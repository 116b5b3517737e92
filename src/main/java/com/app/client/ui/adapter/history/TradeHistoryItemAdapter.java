/*
 * Lists deposit and withdrawal records and decides which rows carry a date header.
 * updateSpaceTimer walks the whole list through checkShowTimer, which compares each record's
 * endTime with that of the last row given a header and collects header positions into
 * m_dateTimerList. convert then shows the header only for positions found in that list.
 * updateSpaceTimer therefore has to run after the data changes and before the rows bind, or the
 * headers follow stale positions.
 */
package com.app.client.ui.adapter.history;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.app.client.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import app.model.detail.DetailRecord;
import app.ui.platform.TradeTextFormatter;
import app.ui.util.ResourceUtils;
import app.core.common.util.MoneyFormatter;
import app.util.TimeUtils;

public class TradeHistoryItemAdapter extends BaseQuickAdapter<DetailRecord, BaseViewHolder> {

    /**
     * Holds the positions that show a date header; while it is null, convert shows no headers at
     * all.
     */
    public ArrayList<Integer> m_dateTimerList = null;
    /**
     * Together with the next field this is the reference row, the last one given a header; -1 and
     * 0 mean there is no reference yet, so the next record always gets a header.
     */
    public int m_LastShowTimerPostion = -1;
    public long m_lstShowTimerPostionDate = 0;

    public List<DetailRecord> m_data;
    public TradeHistoryItemAdapter(@Nullable List<DetailRecord> data) {
        super(R.layout.item_trade_history_trade, data);

        m_data = data;
    }

    public boolean checkShowTimer(int pos, DetailRecord item){
        boolean result = false;
        // A null record returns false and clears the reference, so the following record starts a
        // new group with a header.
        if(item == null){
            result = false;
            m_LastShowTimerPostion = -1;
            m_lstShowTimerPostionDate = 0;
            return result;
        }

        if(pos != m_LastShowTimerPostion) {
            if (m_LastShowTimerPostion != -1 && m_lstShowTimerPostionDate != 0) {

                // A date header is shown when the day changes or the gap reaches ten minutes
                if (m_LastShowTimerPostion > pos) {
                    // The difference is taken in position order and cut by integer division by
                    // 600, so a gap of 599 gives 0 and no header while 600 gives 1 and a header; a
                    // difference of zero or less never counts, leaving only the day change.
                    if (!TimeUtils.isSameDay(m_lstShowTimerPostionDate, item.endTime) ||
                            ((m_lstShowTimerPostionDate - item.endTime) / (10 * 60)) > 0) {
                        result = true;
                    }
                } else {
                    if (!TimeUtils.isSameDay(m_lstShowTimerPostionDate, item.endTime) ||
                            ((item.endTime - m_lstShowTimerPostionDate) / (10 * 60)) > 0) {
                        result = true;
                    }
                }

            } else {
                result = true;
            }
            // The reference moves only when a header is shown, so the gap is measured from the
            // group's first row, not from the previous row. Example: endTimes 1000, 1300 and 1650
            // give headers on the first and third rows, because 1650 - 1000 = 650.
            if (result) {
                m_LastShowTimerPostion = pos;
                m_lstShowTimerPostionDate = item.endTime;
            }
        } else {
            // When called again for the reference position itself, the method returns true and
            // refreshes the stored time.
            result = true;
            m_lstShowTimerPostionDate = item.endTime;
        }
        return result;
    }

    public int getSize(){
        return (m_data == null)?0:m_data.size();
    }

    /**
     * Rebuilds the header list from scratch; resetting the reference first makes position 0 always
     * get a header when its record is non-null.
     */
    public void updateSpaceTimer(){
        m_LastShowTimerPostion = -1;
        m_lstShowTimerPostionDate = 0;

        if(m_dateTimerList != null){
            m_dateTimerList.clear();
        }else{
            m_dateTimerList = new ArrayList<>();
        }

        if(m_data != null && m_data.size() > 0){
            for (int j = 0; j < m_data.size(); j++) {
                if (checkShowTimer(j, m_data.get(j))) {
                    m_dateTimerList.add(j);
                }
            }
        }
    }

    @Override
    public void convert(BaseViewHolder helper, DetailRecord item) {

        // likeCount 1 draws a withdrawal with a minus sign in loss red and 2 a deposit in profit
        // green; other values set no name, icon or amount here.
        switch (item.likeCount){
            case 1:
                helper.setText(R.id.m_tv_name,"Withdrawal");
                helper.setImageDrawable(R.id.m_imgv_logo, ResourceUtils.getDrawable2(R.mipmap.withdraw_icon_trade));
                helper.setText(R.id.m_tv_profit,"- ₹ "+ MoneyFormatter.formatAmount(item.ratio));
                helper.setTextColor(R.id.m_tv_profit, ResourceUtils.getColor(R.color.loss_red_trade));
                break;
            case 2:
                helper.setText(R.id.m_tv_name,"Deposit");
                helper.setImageDrawable(R.id.m_imgv_logo, ResourceUtils.getDrawable2(R.mipmap.deposit_icon_trade));
                helper.setText(R.id.m_tv_profit,"₹ "+ MoneyFormatter.formatAmount(item.ratio));
                helper.setTextColor(R.id.m_tv_profit, ResourceUtils.getColor(R.color.profit_green_trade));
                break;
        }

        helper.setText(R.id.m_tv_trading_time, TimeUtils.formatTime(item.endTime));
        helper.setText(R.id.m_tv_number_info, TradeTextFormatter.getStatusText(item.likeCount,item.commentCount));

        TextView m_tv_date = helper.getView(R.id.m_tv_date);
        // contains scans the header list linearly on every bind.
        if(m_dateTimerList != null && m_dateTimerList.contains(helper.getAdapterPosition())){
            m_tv_date.setText(TimeUtils.formatDate(item.endTime));
            m_tv_date.setVisibility(View.VISIBLE);
        }else{
            m_tv_date.setVisibility(View.GONE);
        }
    }
}
