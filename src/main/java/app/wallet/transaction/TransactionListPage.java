/*
 * Hosts a two-tab transaction history, deposit on tab 0 and withdraw on tab 1, each a
 * TradeHistoryFragment whose container view feeds a pager adapter. Setup runs in a fixed order:
 * views, then visibility, touch interception and page creation, then listeners, then an event
 * subscription. Tabs load when selected and take over the shared swipe-refresh layout. Events with
 * code 171 carry an Intent whose "nofince" extra decides whether to reload a list, insert a new
 * deposit record, or update one item's status.
 */
package app.wallet.transaction;

import com.app.client.R;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.app.client.ui.adapter.viewGroupPaper.TabCardPaperAdapter;
import com.app.client.ui.widget.viewpager.NoTouchScrollViewpager;
import com.app.client.ui.widget.ViewPagerSwipeRefreshLayout;
import com.app.client.ui.widget.layout.BadgedTabLayout;
import com.brasaNex.core.uiBase.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.util.JsonUtils;
import app.util.StringUtils;
import app.event.bus.EventSubscriber;
import app.event.bus.SubscriptionRegistry;
import app.model.detail.DetailRecord;
import app.session.ChannelOptions;
import app.ui.StartupHelper;
import app.ui.screen.ActivityPresenter;
import app.trade.history.view.TradeHistoryFragment;

/**
 * Transaction history page
 */
public class TransactionListPage extends ActivityPresenter {

    public LinearLayout contentContainer;
    public ViewPagerSwipeRefreshLayout swipeRefreshLayout;
    public BadgedTabLayout tabLayout;
    public NoTouchScrollViewpager viewPager;
    public TabCardPaperAdapter pagerAdapter;

    public TradeHistoryFragment withdrawPresenter;
    public TradeHistoryFragment depositPresenter;
    public List<ViewGroup> pageViews;

    public TransactionListPage(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void applyParams(Object object) {
        inflateLayout(R.layout.activity_order_records);
        findViews();
        // updateInterceptState also creates both fragments, so it must precede bindListeners and
        // the subscription, whose handlers use depositPresenter and withdrawPresenter.
        updateInterceptState();
        bindListeners();
        registerResultReceiver();
    }

    /**
     * Find views from layout
     */
    public final void findViews() {
        contentContainer = findView(R.id.ll_container);
        swipeRefreshLayout = findView(R.id.layout_refresh);
        // Load-more is turned off on the single refresh layout; each fragment attaches to it
        // through setRefreshLayout.
        swipeRefreshLayout.setEnableLoadMore(false);
        tabLayout = findView(R.id.tab);
        viewPager = findView(R.id.vp_pager);

        pagerAdapter = new TabCardPaperAdapter(getActivity2(), 3);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Register event receiver
     */
    public final void registerResultReceiver() {
        SubscriptionRegistry receiver = new SubscriptionRegistry();
        // Only event code 171 is subscribed; the specific action is then read from the Intent, and
        // non-Intent data is ignored.
        receiver.subscribe(171, new EventSubscriber() {
            @Override
            public void onEvent(Integer eventCode, Object data0, Object data1) {
                if (data0 instanceof Intent) {
                    Intent intent = (Intent) data0;
                    int refreshAction;
                    int type;
                    String content;
                    int result;

                    // Defaults to -1 when the extra is absent, which matches no case and does
                    // nothing.
                    refreshAction = intent.getIntExtra("nofince", -1);
                    switch (refreshAction) {
                        case 171:
                            // Refresh withdraw transaction list
                            if (withdrawPresenter != null) {
                                withdrawPresenter.reload();
                            }
                            break;

                        case 172:
                            if (depositPresenter != null) {
                                // If dataStr parses into a record with a non-empty title, that
                                // record is inserted directly and the handler returns. An empty,
                                // unparsable or untitled payload falls back to a full deposit
                                // reload.
                                String transactionStr = intent.getStringExtra("dataStr");
                                if (!StringUtils.isEmpty(transactionStr)) {
                                    DetailRecord transaction = JsonUtils.
                                            parseObject(transactionStr, DetailRecord.class);
                                    if (transaction != null && !StringUtils.isEmpty(transaction.title)) {
                                        depositPresenter.addNewRecord(transaction);
                                        return;
                                    }
                                }
                                depositPresenter.reload();
                            }
                            break;

                        case 174:
                            // Type 1 targets the withdraw list and type 2 the deposit list,
                            // passing the data string and status int to updateItemStatus. An empty
                            // data string or any other type is ignored.
                            type = intent.getIntExtra("type", 0);
                            if (type == 1) {
                                content = intent.getStringExtra("data");
                                result = intent.getIntExtra("status", 0);
                                // Refresh withdraw transaction data
                                if (!StringUtils.isEmpty(content)) {
                                    if (withdrawPresenter != null) {
                                        withdrawPresenter.updateItemStatus(content, result);
                                    }
                                }
                            } else if (type == 2) {
                                content = intent.getStringExtra("data");
                                result = intent.getIntExtra("status", 0);
                                // Refresh deposit transaction data
                                if (!StringUtils.isEmpty(content)) {
                                    if (depositPresenter != null) {
                                        depositPresenter.updateItemStatus(content, result);
                                    }
                                }
                            }
                            break;
                    }
                }
            }
        });
        register(receiver);
    }

    /**
     * Bind click listeners
     */
    public final void bindListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.backButton:
                        getActivity2().finish();
                        break;
                    case R.id.chat:
                        // Here the chat button only runs startup and push-token registration; any
                        // exception is caught and ignored.
                        try {
                            StartupHelper.initialize(getContext());
                            StartupHelper.registerPushToken(getContext());
                            break;
                        } catch (Exception e) {
                            break;
                        }
                }
            }
        };

        findView(R.id.backButton).setOnClickListener(clickListener);
        findView(R.id.chat).setOnClickListener(clickListener);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 is the deposit fragment and 1 the withdraw fragment, matching the
                // order in which initPages adds them; the null check skips callbacks that arrive
                // before the pages exist.
                if (pageViews != null) {
                    switch (position) {
                        case 0:
                            depositPresenter.loadIfNeeded();
                            // Reassigning the refresh layout on each switch points the one
                            // pull-to-refresh at the visible list.
                            depositPresenter.setRefreshLayout(swipeRefreshLayout);
                            break;

                        case 1:
                            withdrawPresenter.loadIfNeeded();
                            withdrawPresenter.setRefreshLayout(swipeRefreshLayout);
                            break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Update container visibility and touch interception, then set up the pages
     */
    public final void updateInterceptState() {
        if (ChannelOptions.isVersionBlocked()) {
            contentContainer.setVisibility(View.VISIBLE);
            viewPager.setInterceptTouch(false);
        } else {
            contentContainer.setVisibility(View.GONE);
            viewPager.setInterceptTouch(true);
        }
        // initPages runs in both branches, whichever visibility was chosen.
        initPages();
    }

    /**
     * Initialize ViewPager pages once, then load the currently visible tab
     */
    public final void initPages() {
        // The null check keeps repeat calls from creating the fragments again. The constructor
        // values 2 and 1 are the same likeCount values the detail page uses for deposit and
        // withdraw.
        if (pageViews == null) {
            pageViews = new ArrayList();
            // Deposit transaction tab (default visible)
            depositPresenter = new TradeHistoryFragment(getActivity2(), 2);
            pageViews.add(depositPresenter.getContainer());

            // Withdraw transaction tab (loaded when selected)
            withdrawPresenter = new TradeHistoryFragment(getActivity2(), 1);
            pageViews.add(withdrawPresenter.getContainer());
            pagerAdapter.setItems(pageViews);
        }
        // Load first tab only (currently visible)
        depositPresenter.loadIfNeeded();
        depositPresenter.setRefreshLayout(swipeRefreshLayout);
        // The pager already sits on item 0, so this call does not by itself trigger
        // onPageSelected; the explicit load above is what fills the first tab.
        viewPager.setCurrentItem(0);
    }

}
