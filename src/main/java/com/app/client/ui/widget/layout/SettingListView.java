/*
 * Builds one clickable row per ViewStyle and then lets callers reach rows by the item's position
 * value rather than by child order. setItems inflates each row, binds its views to the row's
 * fields and tags the row with its ViewStyle. findItem walks the children back through those tags,
 * and setItemTip and setItemValue change the row it finds.
 */
package com.app.client.ui.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.client.R;

import java.util.List;

import app.event.ObjectCallback;
import app.model.ViewStyle;

/**
 * 设置列表：每个 ViewStyle 一行（图标、标题、右侧值、新提示点、箭头），点击一行时以该项的 position
 * 和 ViewStyle 调用 itemListener。
 */
public class SettingListView extends LinearLayout {
    public boolean editable = true;
    public ObjectCallback itemListener = null;

    public SettingListView(Context context) {
        this(context, null);
    }

    public SettingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setItems(List<ViewStyle> items, int style) {
        // Each call replaces all earlier rows.
        removeAllViews();
        for (final ViewStyle item : items) {
            BigSettingListViewItem row = new BigSettingListViewItem(getContext());
            // The row layout is inflated into the row itself, so the lookups below search only
            // that row's own views.
            View.inflate(getContext(), R.layout.setting_list_item, row);
            row.titleText = row.findViewById(R.id.setting_item_title);
            row.rightText = row.findViewById(R.id.setting_item_value);
            row.tipImage = row.findViewById(R.id.lang_setting_newtip);
            row.arrowIcon = row.findViewById(R.id.lang_setting_arrow);
            row.setAttachView(row.rightText);
            // ViewStyle(int, String, int, boolean) keeps the icon resource in gravity.
            if (item.gravity != 0) {
                ((ImageView) row.findViewById(R.id.setting_item_icon)).setImageResource(item.gravity);
            }
            row.setContent(item.text);
            // This tag is what findItem matches on later.
            row.setTag(item);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it may be set or changed after
                    // setItems.
                    if (itemListener != null) {
                        itemListener.invoke(item.position, item);
                    }
                }
            });
            addView(row);
        }
    }

    /**
     * Returns the first row whose tagged ViewStyle has this position, or null; with duplicate
     * positions the later rows are never found, and children without a ViewStyle tag are skipped.
     */
    public BigSettingListViewItem findItem(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof ViewStyle && ((ViewStyle) child.getTag()).position == position) {
                return (BigSettingListViewItem) child;
            }
        }
        return null;
    }

    public void setItemTip(int position, boolean show) {
        BigSettingListViewItem row = findItem(position);
        // An unknown position is silently ignored.
        if (row != null) row.setNewTipVisible(show);
    }

    public void setItemValue(int position, String value) {
        BigSettingListViewItem row = findItem(position);
        if (row != null) {
            row.setRightContent(value);
            // The value view is shown explicitly after the text is set, so the value appears
            // whatever visibility it had before.
            row.rightText.setVisibility(VISIBLE);
        }
    }
}
