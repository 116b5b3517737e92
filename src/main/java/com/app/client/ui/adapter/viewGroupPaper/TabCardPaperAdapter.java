/*
 * Feeds a ViewPager with caller-supplied ViewGroups and picks each tab title from a fixed table
 * chosen by the mode given at construction. Pages come only from setItems; until it is called,
 * getCount is 0 and no page is built. instantiateItem adds the stored view itself to the container
 * and returns that same object as the page key, so isViewFromObject can compare by identity and
 * destroyItem can remove it by casting the key back to View.
 */
package com.app.client.ui.adapter.viewGroupPaper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class TabCardPaperAdapter extends PagerAdapter {
    public Context context;
    public List<ViewGroup> superViews;
    public boolean m_isLoginUser = false;
    public int m_model = 0;//0 default, 1=marketinfo,2=tradehistory,3=balancehistroy

    public TabCardPaperAdapter(Context context,int model) {
        this.context = context;
        m_model = model;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles depend only on mode and position, not on how many views are set. A position past
        // a table's entries gives an empty string, so mode 2 at position 2 yields "".
        switch (m_model) {
            case 1:
                return marketInfo(position);
            case 2:
                return tradeHistory(position);
            case 3:
                return balanceHistory(position);
            default:
                return "";
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The key returned by instantiateItem is the page view itself, so identity is the whole
        // test.
        return view == o;
    }

    @Override
    public int getCount() {
        //the number of items in the card
        return superViews == null ? 0 : superViews.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * The view stays owned by superViews; it is only attached here and detached in destroyItem,
     * never rebuilt.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //finally attach the view to the container and return card view

        container.addView(superViews.get(position));

        return superViews.get(position);

    }


    /**
     * The list is kept by reference, so later edits to it are not seen until another
     * notifyDataSetChanged call.
     */
    public void setItems(List<ViewGroup> superViews) {
        this.superViews = superViews;
        notifyDataSetChanged();
    }

    /**
     * Positions 0 to 3 run from the longest interval to the shortest. Any other position,
     * including a fifth page, gets a blank title.
     */
    private String marketInfo(int position){
        String title= "";
        switch (position){
            case 0:
                title="1H";
                break;
            case 1:
                title="30m";
                break;
            case 2:
                title="15m";
                break;
            case 3:
                title="5m";
                break;
                default:
                    title="";
                break;
        }
        return title;
    }

    private String tradeHistory(int position) {
        String title = "";
        switch (position) {
            case 0:
                title = "User";
                break;
            case 1:
                title = "demo";
                break;
        }
        return title;
    }

    private String balanceHistory(int position) {
        String title = "";
        switch (position) {
            case 0:
                title = "Deposit";
                break;
            case 1:
                title = "Withdraw";
                break;
        }
        return title;
    }
}
