/*
 * Shows payment gateway rows and tracks one selected row by adapter position, with -1 meaning
 * none. convert paints each row as selected or normal by comparing its position with
 * m_selectPostition. It then loads the item's url image with a placeholder, shows the name, and
 * shows the title as a second line only on the first two rows. A click on the row background reads
 * the position saved in the view's tag, moves the selection there, and reports that position
 * through m_simpleCallBack when one is set.
 */
package com.app.client.ui.adapter.wallet;

import android.content.Context;
import android.view.View;

import com.app.client.R;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import app.imageloader.GlideImageLoader;
import app.model.data.ListItem;
import app.event.ObjectCallback;
import app.ui.util.ResourceUtils;
import app.util.StringUtils;

public class PayGatewayAdapter extends BaseQuickAdapter<ListItem, PayGatewayViewHolder> {
    public ObjectCallback m_simpleCallBack;

    /**
     * With -1, getSelectItem returns null instead of looking up a row.
     */
    public int m_selectPostition = -1;

    public PayGatewayAdapter(Context context) {
        // The context argument is not kept; the base class supplies mContext for image loading,
        // and the data starts empty until SetItems.
        super(R.layout.item_pay_gateway, null);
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
        } else {
            return getItem(m_selectPostition);
        }
    }

    public int getSelectPostition() {
        return m_selectPostition;
    }

    /**
     * Only the old and new rows are rebound, not the whole list; moving from row 2 to row 5
     * refreshes rows 2 and 5. The result is always true.
     */
    public boolean setSelectPostion(int postion) {
        int temp = m_selectPostition;
        m_selectPostition = postion;
        notifyItemChanged(temp);
        notifyItemChanged(m_selectPostition);
        return true;
    }

    @Override
    public void convert(PayGatewayViewHolder holder, ListItem item) {
        // The tag records the position at bind time so the shared click handler can read it back
        // without holding the holder.
        holder.m_layout_adapter_bg.setTag(holder.getAdapterPosition());
        if (m_selectPostition == holder.getAdapterPosition()) {
            holder.m_layout_adapter_bg.setBackground(ResourceUtils.getDrawable2(R.drawable.bg_gateway_selected));
            holder.m_iv_adapter_ico.setImageDrawable(ResourceUtils.getDrawable2(R.mipmap.ic_radio_on));
        } else {
            holder.m_layout_adapter_bg.setBackground(ResourceUtils.getDrawable2(R.drawable.bg_gateway_normal));
            holder.m_iv_adapter_ico.setImageDrawable(ResourceUtils.getDrawable2(R.mipmap.ic_radio_off));
        }

        GlideImageLoader.loadWithPlaceholder(mContext, holder.m_tv_adapter_paygateway_status, item.url, R.mipmap.ic_gateway_placeholder);
        holder.m_tv_adapter_num.setText(item.name);
        // The second text line appears only on rows 0 and 1 and only with a non-empty title; every
        // other row hides it with GONE, so it takes no space.
        if ((holder.getAdapterPosition() == 0 || holder.getAdapterPosition() == 1) && !StringUtils.isEmpty(item.title)) {
            holder.m_tv_adapter_num2.setText(item.title);
            holder.m_tv_adapter_num2.setVisibility(View.VISIBLE);
        } else {
            holder.m_tv_adapter_num2.setVisibility(View.GONE);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int s = (Integer) view.getTag();
                setSelectPostion(s);
                // The true result of this call gates the callback, which receives the clicked
                // position and a null second argument.
                if (setSelectPostion(s)) {
                    if (m_simpleCallBack != null) {
                        m_simpleCallBack.invoke(s, null);
                    }
                }
            }
        };
        holder.m_layout_adapter_bg.setOnClickListener(onClickListener);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id changes whenever rows shift.
        return position;
    }
}
