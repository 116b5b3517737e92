package app.ui.wallet;

import android.content.Intent;
import android.view.ViewGroup;

import com.app.client.R;
import com.app.client.ui.adapter.viewGroupPaper.TabCardPaperAdapter;
import com.app.client.ui.widget.ViewPagerSwipeRefreshLayout;
import com.app.client.ui.widget.viewpager.NoTouchScrollViewpager;
import com.brasaNex.core.uiBase.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.model.detail.DetailInfo;
import app.ui.screen.ActivityPresenter;
import app.session.UserSession;
import app.event.bus.EventSubscriber;
import app.event.bus.SubscriptionRegistry;
import app.util.JsonUtils;
import app.util.StringUtils;
import app.trade.history.view.TransactionPage;

/**
 * Screen with two transaction pages in a pager: page 0 is the demo trade history and page 1 is the
 * real trade history. One swipe-refresh layout is shared between them.
 */
public class CardTabPage extends ActivityPresenter {

    public TabCardPaperAdapter adapter;
    public TransactionPage demoHistoryPage;
    public List<ViewGroup> pageViews;
    public NoTouchScrollViewpager viewPager;
    public TransactionPage realHistoryPage;

    public ViewPagerSwipeRefreshLayout swipeRefresh;

    public CardTabPage(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void applyParams(Object params) {
        // The layout must be set before initViews() runs, because the findView calls there look up
        // views in this layout.
        inflateLayout(R.layout.page_history_trade);
        initViews();
        // This must run after initViews(), because setupPages() hands its page containers to the
        // adapter created there.
        initPages();
        onHide2();
        registerEvents();
    }

    /**
     * Creates the adapter with a page count of 2, one for each transaction page that setupPages()
     * adds.
     */
    public final void initViews() {
        viewPager = findView(R.id.vp_history_trade);
        swipeRefresh = findView(R.id.refresh_history_trade);
        // Pulling to refresh stays on, but loading more at the bottom is turned off.
        swipeRefresh.setEnableLoadMore(false);

        adapter = new TabCardPaperAdapter(getActivity2(), 2);
        viewPager.setAdapter(adapter);
    }

    public final void onHide2() {
    }

    public final void registerEvents() {
        SubscriptionRegistry registry = new SubscriptionRegistry();

        // Only the "nofince" value 168 is acted on here: it resets the real history page. Any
        // other value, including the -1 used when the extra is missing, is ignored.
        registry.subscribe(170,
                new EventSubscriber() {
                    @Override
                    public void onEvent(Integer messId, Object deco, Object subject) {
                        if(deco instanceof Intent) {
                            Intent intent = (Intent) deco;
                            int id = intent.getIntExtra("nofince", -1);
                            if(id == 168) {
                                if(realHistoryPage != null) {
                                    realHistoryPage.clearHistory();
                                }
                            }
                        }
                    }
                });

        // The "nofince" value decides which page gets the parsed "data" extra. 168 and 169 update
        // the demo history page, and 170 and 174 update the real history page. When the extra is
        // empty, or parses to null, nothing happens.
        registry.subscribe(175,
                new EventSubscriber() {
                    @Override
                    public void onEvent(Integer messId, Object deco, Object subject) {
                        if(deco instanceof Intent) {
                            Intent intent = (Intent) deco;
                            int id = intent.getIntExtra("nofince", -1);
                            switch(id) {
                                case 168:
                                case 169: {
                                    String data = intent.getStringExtra("data");
                                    if(!StringUtils.isEmpty(data)) {
                                        DetailInfo detail = JsonUtils.parseObject(data, DetailInfo.class);
                                        if(detail != null) {
                                            if(demoHistoryPage != null) {
                                                demoHistoryPage.upsertTransaction(detail);
                                            }
                                        }
                                    }
                                }
                                break;

                                case 170: {
                                    String data = intent.getStringExtra("data");
                                    if(!StringUtils.isEmpty(data)) {
                                        DetailInfo detail = JsonUtils.parseObject(data, DetailInfo.class);
                                        if(detail != null) {
                                            if(realHistoryPage != null) {
                                                realHistoryPage.upsertTransaction(detail);
                                            }
                                        }
                                    }
                                }
                                break;

                                // This resets the real history page without reading any "data"
                                // extra.
                                case 171:
                                    if(realHistoryPage != null) {
                                        realHistoryPage.clearHistory();
                                    }
                                    break;

                                // This reloads the whole demo history instead of updating a
                                // single item.
                                case 173:
                                    if(demoHistoryPage != null) {
                                        demoHistoryPage.refreshIfInitialized();
                                    }
                                    break;

                                case 174: {
                                    String data = intent.getStringExtra("data");
                                    if(!StringUtils.isEmpty(data)) {
                                        DetailInfo detail = JsonUtils.parseObject(data, DetailInfo.class);
                                        if(detail != null) {
                                            if(realHistoryPage != null) {
                                                realHistoryPage.upsertTransaction(detail);
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                });
        register(registry);
    }

    /**
     * The pages are built only once, the first time this runs, because pageViews stays non-null
     * afterwards. Later calls only reload and rebind. The containers are added in order, so
     * demo sits at index 0 and real at index 1.
     */
    public final void setupPages() {
        if(pageViews == null) {
            pageViews = new ArrayList<>();

            demoHistoryPage = new TransactionPage(getActivity2(), true);
            realHistoryPage = new TransactionPage(getActivity2(), false);

            pageViews.add(demoHistoryPage.getContainer());
            pageViews.add(realHistoryPage.getContainer());

            adapter.setItems(pageViews);
        }

        // Only one page holds the shared refresh layout at a time. Demo mode gets the
        // demo history page; otherwise the real history page is used.
        if(UserSession.isDemoMode()) {
            demoHistoryPage.ensureInitialized();
            demoHistoryPage.setRefreshLayout(swipeRefresh);

            viewPager.setCurrentItem(0);
        } else {
            if(realHistoryPage != null) {
                realHistoryPage.ensureInitialized();
                realHistoryPage.setRefreshLayout(swipeRefresh);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // This repeats the choice made in setupPages() each time the screen returns. It also moves
        // the pager to index 0 or 1 to match, which setupPages() only does in demo mode.
        if(UserSession.isDemoMode()) {
            if(demoHistoryPage != null) {
                demoHistoryPage.ensureInitialized();
                demoHistoryPage.setRefreshLayout(swipeRefresh);
            }

            viewPager.setCurrentItem(0);
        } else {
            if(realHistoryPage != null) {
                realHistoryPage.ensureInitialized();
                realHistoryPage.setRefreshLayout(swipeRefresh);
            }

            viewPager.setCurrentItem(1);
        }
    }

    public final void initPages() {
        setupPages();
    }
}
