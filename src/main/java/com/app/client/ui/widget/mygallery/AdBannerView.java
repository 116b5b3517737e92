/*
 * Hosts a full-size ViewPager whose pages are built from the items list. setBannerItems swaps the
 * list and the adapter and, with autoPlay, starts nextPage, which turns one page every 3 seconds
 * on this view's message queue and wraps to the first page after the last. nextPage reads items
 * and viewPager on each run, so a new list takes effect at its next tick.
 */
package com.app.client.ui.widget.mygallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import app.ui.menu.BannerItem;

/** 轮播图：每页显示一项的标题和副标题，autoPlay 时每 3 秒翻到下一页 */
public class AdBannerView extends RelativeLayout {
    public ViewPager viewPager;
    /**
     * Starts empty so that nextPage and getCount see size 0 before any setBannerItems.
     */
    public ArrayList<BannerItem> items = new ArrayList<BannerItem>();

    public Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            // The size check keeps the modulo off zero; with 3 items, page 2 goes to (2 + 1) % 3 =
            // 0.
            if (items.size() > 0) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % items.size());
            }
            // Reposted even when the list is empty, so only removeCallbacks ends the cycle.
            postDelayed(this, 3000);
        }
    };

    public AdBannerView(Context context) {
        this(context, null);
    }

    public AdBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewPager getAdBannerViewPager() {
        return viewPager;
    }

    public void setBannerItems(ArrayList<BannerItem> bannerItems, boolean autoPlay) {
        // The list is kept by reference; the adapter reads it on every call, not a copy.
        items = bannerItems;
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own view, the one instantiateItem returns.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                LinearLayout page = new LinearLayout(getContext());
                page.setOrientation(LinearLayout.VERTICAL);
                page.setGravity(Gravity.CENTER);
                TextView title = new TextView(getContext());
                title.setTextSize(20);
                title.setText(items.get(position).title);
                TextView subtitle = new TextView(getContext());
                subtitle.setText(items.get(position).subtitle);
                page.addView(title);
                page.addView(subtitle);
                // The page must be added to the container here; the pager only keeps the returned
                // object, and destroyItem removes the same view.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Any pending tick is cancelled first, so repeated calls never run two cycles, and with
        // autoPlay false the banner stays still.
        removeCallbacks(nextPage);
        if (autoPlay) {
            postDelayed(nextPage, 3000);
        }
    }
}
