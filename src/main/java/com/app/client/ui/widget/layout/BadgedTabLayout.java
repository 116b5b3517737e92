/*
 * Builds one equal-width text tab per page of a ViewPager's adapter and keeps their look in step
 * with the pager. setupWithViewPager must run first: it stores the pager, which populate and
 * updateTabs read, and wires adapter changes to populate and page selection to updateTabs.
 * populate rebuilds every tab from the page titles, and updateTabs only restyles the existing
 * ones. With no tabs yet, updateTabs' loop body never runs, so the two setters can be called
 * before setup.
 */
package com.app.client.ui.widget.layout;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.client.R;

import app.ui.util.ResourceUtils;

/**
 * A row of tabs, one per page title of a ViewPager: a tap turns to that page. The selected tab
 * takes the selected text colour, and either a filled background (setShowSelectBg) or an
 * underline (setIndicator).
 */
public class BadgedTabLayout extends LinearLayout {
    public ViewPager viewPager;
    public boolean indicator = true;
    public boolean showSelectBg = false;

    public BadgedTabLayout(Context context) {
        this(context, null);
    }

    public BadgedTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setIndicator(boolean show) {
        indicator = show;
        updateTabs();
    }

    public void setShowSelectBg(boolean show) {
        showSelectBg = show;
        updateTabs();
    }

    public void setupWithViewPager(ViewPager pager) {
        viewPager = pager;
        // The pager must already have its adapter; a change in its count or titles rebuilds the
        // whole row.
        pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                populate();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs();
            }
        });
        populate();
    }

    public void populate() {
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            // A final copy of i so that each tab's listener turns to its own page, not the loop's
            // last value.
            final int page = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row's width.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        updateTabs();
    }

    public void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            // A tab's child index matches its page index because populate adds tabs in adapter
            // order and nothing else adds children.
            boolean selected = i == viewPager.getCurrentItem();
            tab.setTextColor(ResourceUtils.getColor(selected ? R.color.tab_selected_trade : R.color.tab_text_trade));
            // Unselected tabs always get no background. For the selected tab the filled background
            // wins over the underline, and with both flags off it gets none; for example,
            // showSelectBg false and indicator true give the underline drawable.
            tab.setBackgroundResource(!selected ? 0
                    : showSelectBg ? R.drawable.tab_select_bg_trade
                    : indicator ? R.drawable.tab_indicator_trade : 0);
        }
    }
}
