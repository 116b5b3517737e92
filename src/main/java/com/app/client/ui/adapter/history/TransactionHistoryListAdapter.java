/*
 * Lists trades from DetailInfo, with each row showing the asset, stake, profit rate and result.
 * Each row also shows either a countdown bar or the closing details, plus an optional date header.
 * Header positions are computed as in the trade history list: updateSpaceTimer runs checkShowTimer
 * over m_data using expireTime and fills m_dateTimerList, which convert consults. A trade counts
 * as running while the current time in seconds is below its duration. convert draws the full row,
 * while refresh redraws only the countdown-related views of a row already on screen, so they can
 * update without a full rebind.
 */
package com.app.client.ui.adapter.history;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.app.client.R;
import com.app.client.ui.widget.ExpProgressBar;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import app.base.time.format.DateFormatter;
import app.model.detail.DetailInfo;
import app.imageloader.GlideImageLoader;
import app.ui.util.ResourceUtils;
import app.core.common.util.MoneyFormatter;
import app.util.StringUtils;
import app.util.TimeUtils;

public class TransactionHistoryListAdapter extends BaseQuickAdapter<DetailInfo, BaseViewHolder> {

    /**
     * Holds the header positions; while it is null, convert shows no date headers.
     */
    public ArrayList<Integer> m_dateTimerList = null;
    /**
     * With the next field this forms the reference row, the last one given a header; -1 and 0 mean
     * none yet, so the next record gets a header.
     */
    public int m_LastShowTimerPostion = -1;
    public long m_lstShowTimerPostionDate = 0;

    public List<DetailInfo> m_data;

    public TransactionHistoryListAdapter(@Nullable List<DetailInfo> data) {
        super(R.layout.item_transaction_history_trade, data);
        m_data = data;
    }

    public boolean checkShowTimer(int pos, DetailInfo item){
        boolean result = false;
        // A null record returns false and clears the reference, so the next record opens a new
        // group.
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
                    // Integer division by 600 turns a gap of 599 into 0 and 600 into 1; the
                    // difference follows position order, so a value of zero or less only triggers
                    // a header through the day check.
                    if (!TimeUtils.isSameDay(m_lstShowTimerPostionDate, item.expireTime) ||
                            ((m_lstShowTimerPostionDate - item.expireTime) / (10 * 60)) > 0) {
                        result = true;
                    }
                } else {
                    if (!TimeUtils.isSameDay(m_lstShowTimerPostionDate, item.expireTime) ||
                            ((item.expireTime - m_lstShowTimerPostionDate) / (10 * 60)) > 0) {
                        result = true;
                    }
                }

            } else {
                result = true;
            }
            // The reference advances only on a header, so gaps are measured from the group's first
            // row. Example: expireTimes 5000, 5400 and 5700 put headers on the first and third
            // rows, because 5400 - 5000 = 400 stays under 600 while 5700 - 5000 = 700 does not.
            if (result) {
                m_LastShowTimerPostion = pos;
                m_lstShowTimerPostionDate = item.expireTime;
            }
        } else {
            // A repeated call for the reference position returns true and updates its stored time.
            result = true;
            m_lstShowTimerPostionDate = item.expireTime;
        }
        return result;
    }

    public int getSize(){
        return (m_data == null)?0:m_data.size();
    }

    /**
     * Must run after the data changes and before binding, since convert only reads the list built
     * here.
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

    /**
     * The views are found by pos while the values come from detailRecord, so the caller must pass
     * the item shown at that position.
     */
    public void refresh(int pos, DetailInfo detailRecord){
        ExpProgressBar prgRemainTime = (ExpProgressBar) getViewByPosition(pos,R.id.m_prog_remain_time);
        LinearLayout mLayoutFixedTime = (LinearLayout) getViewByPosition(pos,R.id.m_layout_fixed_time);
        TextView mTvBuyDataTime = (TextView) getViewByPosition(pos,R.id.m_tv_buy_data_time);
        TextView mTvBuyLatitude = (TextView) getViewByPosition(pos,R.id.m_tv_buy_latitude);
        TextView mTvBuyLongitude = (TextView) getViewByPosition(pos,R.id.m_tv_buy_longitude);
        TextView mTvClosedTime = (TextView) getViewByPosition(pos,R.id.m_tv_closed_time);

        // getViewByPosition finds views only for rows currently laid out; if any of the six
        // lookups is null, for example because the row has scrolled away, nothing is updated.
        if(prgRemainTime != null
                && mLayoutFixedTime != null
                && mTvBuyDataTime != null
                && mTvBuyLatitude != null
                && mTvBuyLongitude != null
                && mTvClosedTime != null){

            // Example: with expireTime 1000, duration 1060 and a current time of 1030, the bar
            // gets (1000, 1030, 1060); a current time of 990 is raised to 1000, so the bar never
            // receives a time before expireTime.
            if ((TimeUtils.currentTimeMillis()/1000) < detailRecord.duration) {
                long curentTime = TimeUtils.currentTimeMillis()/1000;
                curentTime = (curentTime < detailRecord.expireTime) ? detailRecord.expireTime : (TimeUtils.currentTimeMillis() / 1000);

                prgRemainTime.updateProgress(detailRecord.expireTime,curentTime, detailRecord.duration);
                prgRemainTime.setVisibility(View.VISIBLE);

                mTvClosedTime.setVisibility(View.GONE);

                // INVISIBLE keeps the closing-details layout's space, so the row height stays the
                // same while the bar is shown.
                mLayoutFixedTime.setVisibility(View.INVISIBLE);
            } else {
                //平仓
                if (detailRecord.type == 1) {
                    // Type 1 shows the closing time formatted from duration and both prices; any
                    // other type shows only the closed-time view.
                    mTvBuyDataTime.setText(DateFormatter.format(detailRecord.duration));
                    mTvBuyDataTime.setVisibility(View.VISIBLE);
                    mLayoutFixedTime.setVisibility(View.VISIBLE);

                    mTvBuyLatitude.setText(MoneyFormatter.formatPrice(detailRecord.latitude));
                    mTvBuyLongitude.setText(MoneyFormatter.formatPrice(detailRecord.longitude));

                    mTvClosedTime.setVisibility(View.GONE);
                }else{
                    mLayoutFixedTime.setVisibility(View.INVISIBLE);
                    mTvClosedTime.setVisibility(View.VISIBLE);
                }
                prgRemainTime.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void convert(BaseViewHolder helper, DetailInfo item) {
        // The Trade ID line is hidden entirely when summary is empty.
        if(StringUtils.isEmpty(item.summary)){
            helper.getView(R.id.m_tv_trade_id).setVisibility(View.GONE);
        }else{
            helper.setText(R.id.m_tv_trade_id,"Trade ID: "+item.summary);
            helper.getView(R.id.m_tv_trade_id).setVisibility(View.VISIBLE);
        }

        GlideImageLoader.loadWithPlaceholder(mContext, helper.getView(R.id.m_imgv_logo),
                item.url, R.mipmap.product_placeholder_trade);

        helper.setText(R.id.m_tv_name,item.cover);

        helper.setText(R.id.m_tv_expire_time, DateFormatter.format(item.expireTime));
        helper.setText(R.id.m_tv_buy_data_time,DateFormatter.format(item.duration));

        // Status 2 sets the down icon and 1 the up icon; other values set no image, so the view
        // keeps whatever it last showed.
        switch (item.status){
            case 2:
                helper.setImageDrawable(R.id.m_imgv_at_risk, ResourceUtils.getDrawable2(R.mipmap.status_down_trade));
                break;
            case 1:
                helper.setImageDrawable(R.id.m_imgv_at_risk, ResourceUtils.getDrawable2(R.mipmap.status_up_trade));
                break;
        }

        helper.setText(R.id.m_tv_active,"₹"+item.width);
        helper.setText(R.id.m_tv_profit_rate,item.rating+"% Profit");

        // pageSize 1 shows the stake plus height as a formatted amount, so width 100 and height 85
        // format 185; 2 shows a grey zero; 3 and every other value show the raw width without
        // formatting.
        switch (item.pageSize){
            case 1:       //赢
                helper.setText(R.id.m_tv_profit,"+₹ "+ MoneyFormatter.formatAmount(item.width+item.height));
                helper.setTextColor(R.id.m_tv_profit, ResourceUtils.getColor(R.color.profit_green_trade));
                break;
            case 2:
                helper.setText(R.id.m_tv_profit,"₹0.0");
                helper.setTextColor(R.id.m_tv_profit, ResourceUtils.getColor(R.color.text_gray_dark));
                break;
            case 3:
                helper.setText(R.id.m_tv_profit,"+₹ "+item.width);
                helper.setTextColor(R.id.m_tv_profit, ResourceUtils.getColor(R.color.profit_green_trade));
                break;
            default:
                helper.setText(R.id.m_tv_profit,"+₹ "+item.width);
                helper.setTextColor(R.id.m_tv_profit, ResourceUtils.getColor(R.color.profit_green_trade));
                break;
        }

        helper.setText(R.id.m_tv_buy_latitude, MoneyFormatter.formatPrice(item.latitude));

        ExpProgressBar prgRemainTime = helper.getView(R.id.m_prog_remain_time);
        // This is the same running test and clamping as in refresh, and here the buy date text is
        // also hidden while the trade runs.
        if ((TimeUtils.currentTimeMillis()/1000) < item.duration) {
            long curentTime = TimeUtils.currentTimeMillis()/1000;
            curentTime = (curentTime < item.expireTime) ? item.expireTime : (TimeUtils.currentTimeMillis() / 1000);

            prgRemainTime.updateProgress(item.expireTime,curentTime, item.duration);
            prgRemainTime.setVisibility(View.VISIBLE);

            helper.getView(R.id.m_layout_fixed_time).setVisibility(View.INVISIBLE);
            helper.getView(R.id.m_tv_buy_data_time).setVisibility(View.INVISIBLE);

            helper.getView(R.id.m_tv_closed_time).setVisibility(View.GONE);
        } else {
            //平仓
            if (item.type == 1) {
                helper.setText(R.id.m_tv_buy_longitude, DateFormatter.format(item.duration));
                helper.getView(R.id.m_layout_fixed_time).setVisibility(View.VISIBLE);
                helper.getView(R.id.m_tv_buy_data_time).setVisibility(View.VISIBLE);
                helper.setText(R.id.m_tv_buy_latitude, MoneyFormatter.formatPrice(item.latitude));
                helper.setText(R.id.m_tv_buy_longitude, MoneyFormatter.formatPrice(item.longitude));

                helper.getView(R.id.m_tv_closed_time).setVisibility(View.GONE);
            }else{
                // For types other than 1, GONE collapses the fixed-time layout and the buy date,
                // and only the closed-time view stays visible.
                helper.getView(R.id.m_layout_fixed_time).setVisibility(View.GONE);
                helper.getView(R.id.m_tv_buy_data_time).setVisibility(View.GONE);

                helper.getView(R.id.m_tv_closed_time).setVisibility(View.VISIBLE);
            }

            prgRemainTime.setVisibility(View.GONE);
        }

        // The header's grouping uses expireTime in checkShowTimer, but its text is formatted from
        // duration.
        TextView m_tv_date = helper.getView(R.id.m_tv_date);
        if(m_dateTimerList != null && m_dateTimerList.contains(helper.getAdapterPosition())){
            m_tv_date.setText(TimeUtils.formatDate(item.duration));
            m_tv_date.setVisibility(View.VISIBLE);
        }else{
            m_tv_date.setVisibility(View.GONE);
        }
    }
}
