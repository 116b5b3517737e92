/*
 * Implements the four-tab bottom bar of the main screen. initView inflates the layout, sizes the
 * bar from the screen height and wires one click listener for all tabs. A click hides that tab's
 * tip view, goes through selectTab, switchTab and navigateToTab, and logs an analytics event.
 * navigateToTab either hands the index to the bar held by AppStarter.mainTab or starts MainTabUI,
 * after which switchTab finishes the hosting activity and the activity stack. Styling is keyed on
 * currentTab: applyTabSelection first turns the old tab off through resetTabStyles, then turns the
 * new one on, while tabLocked makes navigation stop early.
 */
package com.app.client.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.client.R;
import com.app.client.ui.MainTabUI;
import com.brasaNex.core.model.overt.ClientShieldInfo;
import com.brasaNex.core.tools.appNewTip.AppNewTipType;

import app.analytics.events.AnalyticsTracker;
import app.ui.screen.ScreenUtil;
import app.session.UserSession;
import app.event.ObjectCallback;
import app.startup.ActivityStack;
import app.startup.AppStarter;

/**
 * 底部标签栏控件
 */
public class MainBarMenu extends LinearLayout {

    /**
     * Hosting activity that switchTab finishes after a switch is handed off; it stays null when
     * initView(Context) is used, and then only the activity stack is finished.
     */
    public Activity activity = null;

    public RelativeLayout historyTab;
    public RelativeLayout tradeTab;
    public RelativeLayout walletTab;
    public RelativeLayout moreTab;
    public ImageView historyIcon;
    public ImageView tradeIcon;
    public ImageView walletIcon;
    public ImageView moreIcon;
    public TextView historyText;
    public TextView tradeText;
    public TextView walletText;
    public TextView moreText;
    public ImageView historyTip;
    public ImageView tradeTip;
    public ImageView walletTip;
    public ImageView moreTip;
    /**
     * Index 0 to 3 of the tab styled as selected; it is -1 until the first applyTabSelection,
     * which makes resetTabStyles do nothing.
     */
    public int currentTab = -1;
    /**
     * When true, navigateToTab returns true without dispatching, so switchTab restyles this bar
     * locally instead of finishing activities, and selectTab refuses a click on the current tab.
     */
    public boolean tabLocked = false;
    public Context context;
    /**
     * Called with (index, null) by switchTab before navigation, and by navigateToTab on the main
     * tab's bar.
     */
    public ObjectCallback tabSwitchListener = null;

    public final void setupViews() {

    }

    /**
     * Casts view to TextView, so any other view type throws ClassCastException; resid is a colour
     * resource looked up through context.
     */
    static public void setTextColorRes(View view, int resid, Context context) {
        ((TextView) view).setTextColor(context.getResources().getColor(resid));
    }

    static public void setBackgroundRes(View view, int resid, Context context) {
        view.setBackgroundResource(resid);
    }

    /**
     * Picks a bar height in dp from ScreenUtil.screenHeight and converts it to pixels: up to 480
     * gives 46dp, up to 800 gives 49dp, below 1024 gives 52dp, and 1024 or more gives 56dp. For
     * example, a height of 720 falls in the second range and yields 49dp.
     */
    static public int getTabBarHeight() {
        if (ScreenUtil.screenHeight <= 480) {
            return ScreenUtil.dpToPxInt(46);
        } else if (ScreenUtil.screenHeight <= 800) {
            return ScreenUtil.dpToPxInt(49);
        } else if (ScreenUtil.screenHeight < 1024) {
            return ScreenUtil.dpToPxInt(52);
        } else if (ScreenUtil.screenHeight >= 1024) {
            return ScreenUtil.dpToPxInt(56);
        } else {
            return ScreenUtil.dpToPxInt(56);
        }
    }

    /**
     * Bar height less 8dp, e.g. 49dp - 8dp = 41dp on a screen 720 high.
     */
    static public int getTabHeight() {
        return getTabBarHeight() - ScreenUtil.dpToPxInt(8);
    }

    /**
     * 初始化点击
     */
    public void initTabClicks() {

        // One listener is shared by all four tabs and dispatches on the clicked view's id. The tip
        // is hidden before selectTab, so it goes away even when selectTab refuses a repeat click
        // on a locked tab.
        View.OnClickListener ls = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.main_bar_history:

                        setTabTipVisible(AppNewTipType.Tab_0, false);
                        selectTab(0);
                        AnalyticsTracker.logViewItem(getContext() , "VHistory");
                        break;
                    case R.id.main_bar_trade:

                        setTabTipVisible(AppNewTipType.Tab_1, false);
                        selectTab(1);
                        AnalyticsTracker.logViewItem(getContext() , "VTrade");
                        break;
                    case R.id.main_bar_wallet:

                        // Wallet and more only switch when UserSession.exitToLogin returns true;
                        // otherwise the click leaves the tab, its tip and analytics untouched.
                        if (UserSession.exitToLogin(AppStarter.mainTab, true, true,
                                3)) {
                            setTabTipVisible(AppNewTipType.Tab_2, false);
                            selectTab(2);
                            AnalyticsTracker.logViewItem(getContext() , "VWallet");
                        }
                        break;
                    case R.id.main_bar_more:
                        if (UserSession.exitToLogin(AppStarter.mainTab, true, true,
                                3)) {
                            setTabTipVisible(AppNewTipType.Tab_3, false);
                            selectTab(3);
                            AnalyticsTracker.logViewItem(getContext() , "VMore");
                        }
                        break;
                }
            }
        };

        // Needs initView to have assigned the tab fields first, else these calls throw
        // NullPointerException.
        historyTab.setOnClickListener(ls);
        tradeTab.setOnClickListener(ls);
        walletTab.setOnClickListener(ls);
        moreTab.setOnClickListener(ls);
    }

    /**
     * 跳转页面
     */
    public final boolean navigateToTab(int index) {
        // A locked bar returns true without dispatching anything, which tells switchTab to restyle
        // locally.
        if (tabLocked) {
            return true;
        }
        // With no main tab screen, MainTabUI is started with the index as extra "index";
        // FLAG_ACTIVITY_NEW_TASK is what allows starting an activity from a context that is not an
        // Activity.
        if (AppStarter.mainTab == null) {
            Intent intent = new Intent();
            intent.setClass(getContext(), MainTabUI.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("index", index);
            getContext().startActivity(intent);
        } else {

            if (AppStarter.mainTab != null
                    && AppStarter.mainTab.getMainMainBar() != null) {
                // Selection goes to the bar owned by AppStarter.mainTab, which may be a different
                // instance from this one, and that bar's own listener is notified.
                AppStarter.mainTab.getMainMainBar().applyTabSelection(index, true);
                if (AppStarter.mainTab.getMainMainBar().tabSwitchListener != null) {
                    AppStarter.mainTab.getMainMainBar().tabSwitchListener.invoke(index, null);
                }
            }

        }

        // Both dispatch paths return false, which makes switchTab finish activities.
        return false;
    }

    public void checkShowMoney() {
        ClientShieldInfo tabInfo = AppStarter.getClientShieldInfo();
        if (tabInfo != null) {
            boolean m_showMoney = tabInfo.m_showMoney;
        }
    }

    public void setDialPanelEvent(ObjectCallback obj) {

    }

    public void initView(Context context) {
        initView(context, null);
    }

    /**
     * Must run before any tab method, since the constructors only store the context and the view
     * fields stay null until here.
     */
    public void initView(Context context, Activity activity) {
        setActivity(activity);
        this.context = context;
        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflate.inflate(R.layout.main_bar_menu, this, true);
        // The cast to LinearLayout.LayoutParams needs the parent of mMainBottomBarTab in
        // main_bar_menu to be a LinearLayout; its height is then taken from getTabBarHeight.
        LayoutParams lp2 = (LayoutParams) findViewById(R.id.mMainBottomBarTab).getLayoutParams();
        lp2.height = getTabBarHeight();

        historyIcon = findViewById(R.id.main_bar_history_icon);
        tradeIcon = findViewById(R.id.main_bar_trade_icon);
        walletIcon = findViewById(R.id.main_bar_wallet_icon);
        moreIcon = findViewById(R.id.main_bar_more_icon);

        historyText = findViewById(R.id.main_bar_history_text);
        tradeText = findViewById(R.id.main_bar_trade_text);
        walletText = findViewById(R.id.main_bar_wallet_text);
        moreText = findViewById(R.id.main_bar_more_text);

        historyTab = findViewById(R.id.main_bar_history);
        tradeTab = findViewById(R.id.main_bar_trade);
        walletTab = findViewById(R.id.main_bar_wallet);
        moreTab = findViewById(R.id.main_bar_more);

        historyTip = findViewById(R.id.main_bar_history_tip);
        tradeTip = findViewById(R.id.main_bar_trade_tip);
        walletTip = findViewById(R.id.main_bar_wallet_tip);
        moreTip = findViewById(R.id.main_bar_more_tip);

        setupViews();

        // Must come after the findViewById calls because it attaches listeners to the tab fields.
        initTabClicks();

    }

    public final void resetTabStyles() {

        // Only the tab recorded in currentTab is turned off; with -1 or any value outside 0 to 3
        // nothing changes. Passing 0 to setBackgroundResource clears the tab's background.
        switch (currentTab) {
            case 0:
                setBackgroundRes(historyIcon, R.drawable.history_tab_off, context);
                setTextColorRes(historyText, R.color.main_tab_text_color_off, context);
                historyTab.setBackgroundResource(0);
                break;

            case 1:
                setBackgroundRes(tradeIcon, R.drawable.trade_tab_off, context);
                setTextColorRes(tradeText, R.color.main_tab_text_color_off, context);
                tradeTab.setBackgroundResource(0);
                break;
            case 2:
                setBackgroundRes(walletIcon, R.drawable.wallet_tab_off, context);
                setTextColorRes(walletText, R.color.main_tab_text_color_off, context);
                walletTab.setBackgroundResource(0);
                break;
            case 3:
                setBackgroundRes(moreIcon, R.drawable.more_tab_off, context);
                setTextColorRes(moreText, R.color.main_tab_text_color_off, context);
                moreTab.setBackgroundResource(0);
                break;

        }
    }

    public final void switchTab(int index) {
        // The listener hears the index before navigation, even when the bar is locked.
        if (tabSwitchListener != null) {
            tabSwitchListener.invoke(index, null);
        }

        boolean navigated = navigateToTab(index);
        // Unlocked case: the switch was handed off, so the hosting activity (if set) and the
        // activity stack are finished and this bar is not restyled.
        if (!navigated) {
            if (activity != null) {
                ActivityStack.containsActivity(activity);
                activity.finish();
            }
            ActivityStack.finishAll(false);
            return;
        }
        // Locked case: nothing was dispatched, so this bar styles the tab itself.
        applyTabSelection(index, index == 0 && tabLocked);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setCurrentTab(int index) {
        applyTabSelection(index, false);
    }

    /**
     * 显示tip
     */
    public void setTabTipVisible(AppNewTipType tipType, boolean visible) {
        // instanceof is false only for null here, so a null tipType returns instead of throwing in
        // the switch.
        if (!(tipType instanceof AppNewTipType)) {
            return;
        }
        switch (tipType) {
            case Tab_0:
                // Skips the call when hiding a tip that is already gone; any other request sets
                // the visibility.
                if (historyTip.getVisibility() == GONE && !visible) {
                    break;
                }
                historyTip.setVisibility(visible ? VISIBLE : GONE);
                break;
            case Tab_1:
                if (tradeTip.getVisibility() == GONE && !visible) {
                    break;
                }
                tradeTip.setVisibility(visible ? VISIBLE : GONE);
                break;
            case Tab_2:
                if (walletTip.getVisibility() == GONE && !visible) {
                    break;
                }
                walletTip.setVisibility(visible ? VISIBLE : GONE);
                break;
            case Tab_3:
                if (moreTip.getVisibility() == GONE && !visible) {
                    break;
                }
                moreTip.setVisibility(visible ? VISIBLE : GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 选中tab，已选中且锁定时返回false
     */
    public boolean selectTab(int index) {

        // Refuses only a repeat of the current tab while locked; a repeat click while unlocked
        // still goes through switchTab.
        if (currentTab == index && tabLocked) {
            return false;
        }
        switchTab(index);
        return true;
    }

    public void applyTabSelection(int index, boolean locked) {
        // Must run before currentTab is overwritten, since resetTabStyles uses the old value to
        // find the tab to turn off. For an index outside 0 to 3, the old tab is turned off but
        // currentTab keeps its value.
        resetTabStyles();
        switch (index) {
            case 0:
                currentTab = 0;
                setBackgroundRes(historyIcon, R.drawable.history_tab_on, context);
                setTextColorRes(historyText, R.color.main_tab_text_color_on, context);
                break;
            case 1:
                currentTab = 1;
                setBackgroundRes(tradeIcon, R.drawable.trade_tab_on, context);
                setTextColorRes(tradeText, R.color.main_tab_text_color_on, context);
                break;
            case 2:
                currentTab = 2;
                setBackgroundRes(walletIcon, R.drawable.wallet_tab_on, context);
                setTextColorRes(walletText, R.color.main_tab_text_color_on, context);
                break;

            case 3:
                currentTab = 3;
                setBackgroundRes(moreIcon, R.drawable.more_tab_on, context);
                setTextColorRes(moreText, R.color.main_tab_text_color_on, context);
                break;
        }
    }

    public MainBarMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    public MainBarMenu(Context context) {
        super(context);
        this.context = context;
    }

}
