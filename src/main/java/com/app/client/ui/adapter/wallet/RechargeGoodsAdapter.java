/*
 * Lists ListItem entries as selectable cards with a single selection held as an adapter position,
 * -1 meaning none. convert gives the selected card its selected background and a visible icon;
 * every other card gets the normal background and a hidden icon. A click reads the position from
 * the card's tag, selects it and reports it through m_simpleCallBack when set. Unlike the gateway
 * list, a selection change rebinds every row.
 */
package com.app.client.ui.adapter.wallet;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.app.client.R;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import app.model.data.ListItem;
import app.event.ObjectCallback;
import app.ui.util.ResourceUtils;

public class RechargeGoodsAdapter extends BaseQuickAdapter<ListItem, RechargeGoodsViewHolder> {
    public ObjectCallback m_simpleCallBack;

    /**
     * With -1, getSelectItem returns null.
     */
    public int m_selectPostition = -1;

    public RechargeGoodsAdapter(Context context) {
        super(R.layout.item_recharge_goods, null);
    }

    public void SetItems(ArrayList<ListItem> data) {
        setNewData(data);
    }

    public int getCount() {
        List<ListItem> data = getData();
        return data != null ? data.size() : 0;
    }

    public ListItem getSelectItem() {
        if (m_selectPostition == -1) {
            return null;
        }else{
            return getItem(m_selectPostition);
        }
    }

    /**
     * Rebinding the whole list clears the old highlight without remembering which row held it. The
     * result is always true.
     */
    public boolean setSelectPostion(int postion){
        m_selectPostition=postion;
        notifyDataSetChanged();
        return true;
    }

    @Override
    public void convert(RechargeGoodsViewHolder holder, ListItem item) {
        // The position saved in the tag at bind time is what the click handler later selects.
        holder.m_layout_adapter_bg.setTag(holder.getAdapterPosition());
        if(m_selectPostition == holder.getAdapterPosition()){
            holder.m_layout_adapter_bg.setBackground(ResourceUtils.getDrawable2(R.drawable.bg_goods_selected));
            holder.m_iv_adapter_ico.setVisibility(View.VISIBLE);
        }else{
            holder.m_layout_adapter_bg.setBackground(ResourceUtils.getDrawable2(R.drawable.bg_goods_normal));
            // INVISIBLE rather than GONE keeps the icon's space, so selected and unselected cards
            // keep the same layout.
            holder.m_iv_adapter_ico.setVisibility(View.INVISIBLE);
        }
        holder.m_tv_adapter_num.setText(item.name);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int s= (Integer) view.getTag();
                setSelectPostion(s);
                // The callback receives the clicked position and a null second argument.
                if(setSelectPostion(s)){
                    if(m_simpleCallBack!=null){
                        m_simpleCallBack.invoke(s,null);
                    }
                }
            }
        };
        holder.m_layout_adapter_bg.setOnClickListener(onClickListener);
    }

    public void createShowTitle(ListItem item, TextView textView) {
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
