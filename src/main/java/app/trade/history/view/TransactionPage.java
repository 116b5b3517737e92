/*
 * Drives a trade-history list screen in one of two modes: a summary mode that shows history from
 * HistoryStore, and a server mode that pages history through RequestHelper.fetchHistory.
 * applyParams builds the views, adapter and click handling, and it must run before
 * refreshIfInitialized or pull-to-refresh can do anything; ensureInitialized runs it on first use.
 * A server load first calls prepareRequest to fill pageParams and then requestHistory. The
 * callback's unposted pass fetches the data, and its posted pass sends the result through
 * handleLoadResult into replaceHistory or appendHistory and then updateEmptyState.
 * historyPage.items is the list the adapter was built on, and a one-second handler loop redraws
 * recent rows until destroy stops it.
 */
package app.trade.history.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.client.R;
import com.app.client.ui.adapter.history.TransactionHistoryListAdapter;
import com.app.client.ui.widget.EmptyDataLayout;
import com.app.client.ui.widget.ViewPagerSwipeRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brasaNex.core.uiBase.ViewType;
import com.brasaNex.core.uiBase.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.base.client.account.login.RequestHelper;
import app.analytics.events.AnalyticsTracker;
import app.event.EventDispatcher;
import app.event.Payload;
import app.event.PayloadListener;
import app.media.item.KycStatus;
import app.model.data.SessionGroup;
import app.model.detail.DetailInfo;
import app.session.UserSession;
import app.bootstrap.store.LoginTracker;
import app.base.client.bootstrap.store.HistoryStore;
import app.ui.platform.DialogUtils;
import app.ui.screen.ActivityPresenter;
import app.ui.splash.PageRouter;
import app.ui.util.ResourceUtils;
import app.verify.Progress;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import app.util.TimeUtils;

public class TransactionPage extends ActivityPresenter {

    /**
     * What-code and delay of the refresh message, which reposts itself.
     */
    private static final int MSG_REFRESH_TIMER = 1;
    private static final long REFRESH_INTERVAL_MS = 1000L;
    /**
     * Request kinds stored in requestType. REQUEST_NONE also serves as a full reload from the
     * start, and for it prepareRequest sets the cursor time to 0.
     */
    private static final int REQUEST_REFRESH = 0;
    private static final int REQUEST_NONE = -1;
    private static final int REQUEST_LOAD_MORE = 1;
    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final long ACTIVE_SESSION_GAP_MS = 5 * 60 * 1000L;

    /**
     * Paging parameters passed to RequestHelper.fetchHistory; prepareRequest rewrites offset and
     * cursorTime before each request.
     */
    public Progress pageParams = new Progress();

    /**
     * Start time of the latest request. The background fetch compares against it so that results
     * of superseded requests are dropped.
     */
    public long lastRequestTime = 0;
    public int requestType = REQUEST_NONE;

    /**
     * Set to 0 after a failed load and to 2 after a successful one.
     */
    public int loadState;
    public TransactionHistoryListAdapter adapter;
    public EmptyDataLayout emptyLayout;
    public RecyclerView recyclerView;
    public ViewPagerSwipeRefreshLayout refreshLayout;

    /**
     * Holds the session from the last response and the item list shared with the adapter;
     * initAdapter recreates it.
     */
    public SessionGroup historyPage;

    /**
     * Set as the last step of applyParams; refreshIfInitialized and ensureInitialized both check
     * it.
     */
    public boolean initialized = false;
    /**
     * Fixed by the constructor. When true, the page shows stored history, attaches no load-more
     * listener and sends no request on pull-to-refresh.
     */
    public boolean isSummary = false;

    /**
     * Shows either the list or the empty layout, depending on the adapter's size, then calls
     * updateSpaceTimer on the adapter. In summary mode the message is shorter and has no second
     * line. It needs the adapter that initAdapter creates.
     */
    public final void updateEmptyState() {
        if (isSummary) {
            if (this.adapter.getSize() < 1) {
                emptyLayout.setEmptyType(4, false);
                emptyLayout.setMessage(ResourceUtils.getString2(R.string.txt_home_ac_trad_his_empty));
                emptyLayout.setMessage2("");
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        } else if (this.adapter.getSize() < 1) {
            emptyLayout.setEmptyType(4, false);
            emptyLayout.setMessage(ResourceUtils.getString2(R.string.txt_page_comment_summary_empty));
            emptyLayout.setMessage2(ResourceUtils.getString2(R.string.txt_empyt_msg));
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        TransactionHistoryListAdapter currentAdapter = this.adapter;
        if (currentAdapter != null) {
            currentAdapter.updateSpaceTimer();
        }
    }

    /**
     * Only stores the mode; applyParams builds the views and adapter later.
     */
    public TransactionPage(BaseActivity activity, boolean summary) {
        super(activity);
        this.isSummary = summary;
    }

    /**
     * Sets requestType and the pageParams offset and cursor for the given kind, and returns
     * whether a request should be sent. Load-more uses the current item count as offset and the
     * last row's updateTime as cursor. Refresh starts at offset 0 from the first row's updateTime,
     * and none starts at offset 0 with cursor 0. Any other type returns false, but requestType
     * still holds it. Example: with 20 rows loaded, load-more sets offset 20.
     */
    public final boolean prepareRequest(int type) {
        if (type == REQUEST_LOAD_MORE) {
            // Loading more is refused within five minutes of an inactive session
            if (this.historyPage.session != null && !this.historyPage.session.active
                    && TimeUtils.currentTimeMillis() - this.historyPage.session.lastTimeMillis <= ACTIVE_SESSION_GAP_MS) {
                return false;
            }
        }
        this.requestType = type;
        if (type != REQUEST_NONE) {
            if (type != REQUEST_REFRESH) {
                if (type != REQUEST_LOAD_MORE) {
                    return false;
                }
                this.requestType = REQUEST_LOAD_MORE;
                this.pageParams.offset = getItemCount();
                this.pageParams.cursorTime = getCursorTime(this.requestType);
            } else {
                this.requestType = REQUEST_REFRESH;
                this.pageParams.offset = 0;
                this.pageParams.cursorTime = getCursorTime(REQUEST_REFRESH);
            }
        } else {
            this.requestType = REQUEST_NONE;
            this.pageParams.offset = 0;
            this.pageParams.cursorTime = 0;
        }
        return true;
    }

    /**
     * Direction 0 reads the first row's updateTime and direction 1 the last row's. Any other
     * direction, or a missing row, gives 0.
     */
    public final long getCursorTime(int direction) {
        DetailInfo item;
        if (direction == 0) {
            item = getFirstItem();
            if (item != null) {
                return item.updateTime;
            }
            return 0;
        }
        if (direction == 1) {
            item = getLastItem();
            if (item != null) {
                return item.updateTime;
            }
        }
        return 0;
    }

    /**
     * Returns the row at index count - 1, for example index 19 of 20 rows, or null when the
     * adapter has no rows.
     */
    public DetailInfo getLastItem() {
        int count = getItemCount();
        if (count > 0) {
            return this.adapter.getItem(count - 1);
        }
        return null;
    }

    /**
     * Installs the only click listener on the empty layout; it needs emptyLayout from
     * initRecyclerView.
     */
    public final void setupClickListeners() {
        this.emptyLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only a click on view type 3 while the empty layout is in guide type 4, the
                // no-history state, leads on to a screen. Any other guide type, the failure with its
                // tap-to-retry hint, shows the loading state and loads again.
                if (TransactionPage.this.emptyLayout.getViewType(view) == 3) {
                    if (TransactionPage.this.emptyLayout.getEmptyType() == 4) {
                        // Analytics are recorded before the destination is chosen.
                        AnalyticsTracker.trackEvent(TransactionPage.this.getContext(), "Btn_Deposit_MainHistory");
                        AnalyticsTracker.logDonate();
                        KycStatus info = LoginTracker.loadKycStatus(UserSession.userId);
                        // With no stored KYC status, or a status that needs no verification, the
                        // phone-binding screen opens. The deposit screen opens only when
                        // verification is needed.
                        if (info == null || !info.isVerificationNeeded()) {
                            PageRouter.open(ViewType.VUserBindPhone, TransactionPage.this.getContext(), null);
                        } else {
                            PageRouter.open(ViewType.VDeposit, TransactionPage.this.getContext(), null);
                        }
                    } else {
                        TransactionPage.this.emptyLayout.showContent();
                        TransactionPage.this.refreshIfInitialized();
                    }
                }
            }
        });
    }

    /**
     * The steps run in dependency order. The layout must be inflated before views are found, the
     * recycler view must exist before the adapter binds to it, and emptyLayout must exist before
     * the listener is set.
     */
    @Override
    public void applyParams(Object obj) {
        inflateLayout(R.layout.ac_trad_his);
        initRecyclerView();
        initData();
        setupClickListeners();
        // Also keeps ensureInitialized from inflating the layout a second time.
        this.initialized = true;
    }

    public final void initRecyclerView() {
        this.recyclerView = findView(R.id.cv_mylist);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.emptyLayout = findView(R.id.loading_layout);
        this.emptyLayout.setLinkedView(this.recyclerView);
    }

    /**
     * Resets the empty layout and builds the adapter. In server mode only, it then starts a full
     * load from offset 0; summary mode gets its rows and empty state inside initAdapter.
     */
    public final void initData() {
        this.emptyLayout.showContent();
        initAdapter();
        if (!this.isSummary) {
            prepareRequest(REQUEST_NONE);
            requestHistory();
        }
    }

    public void refreshIfInitialized() {
        // Calls made before applyParams are ignored, because the views and adapter don't exist yet.
        // The summary page shows the stored demo history again; the other asks the server.
        if (this.initialized) {
            if (this.isSummary) {
                // Stored history is walked from the last element to the first. upsertTransaction
                // inserts new rows at index 0, so the rows end up in stored order: stored A,B,C
                // inserts C, then B, then A, giving A,B,C.
                clearHistory();
                List<DetailInfo> stored = HistoryStore.getCachedHistory();
                for (int i = stored.size() - 1; i >= 0; i--) {
                    upsertTransaction(stored.get(i));
                }
                return;
            }
            prepareRequest(REQUEST_NONE);
            requestHistory();
        }
    }

    /**
     * Creates a new historyPage on every call. Summary mode takes its items from
     * HistoryStore.getCachedHistory(), and server mode starts with an empty list. The adapter, its
     * load-more listener and its binding are created only when no adapter exists yet.
     */
    public final void initAdapter() {
        SessionGroup historyPage = new SessionGroup();
        this.historyPage = historyPage;
        if (isSummary) {
            this.historyPage.items = HistoryStore.getCachedHistory();
        } else {
            this.historyPage.items = new ArrayList<>();
        }

        if (this.adapter == null) {
            TransactionHistoryListAdapter adapter = new TransactionHistoryListAdapter(this.historyPage.items);
            this.adapter = adapter;
            if (!this.isSummary) {
                // When prepareRequest refuses load-more inside the inactive-session window, the
                // adapter's load-more is ended instead of a request being sent.
                adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    public void onLoadMoreRequested() {
                        if (TransactionPage.this.prepareRequest(REQUEST_LOAD_MORE)) {
                            TransactionPage.this.requestHistory();
                        } else {
                            TransactionPage.this.adapter.loadMoreEnd(true);
                        }
                    }
                });
            }
            this.adapter.bindToRecyclerView(this.recyclerView);
            // Summary mode sets its empty state here, because initData sends no request whose
            // result would call updateEmptyState.
            if (this.isSummary) {
                if (this.adapter.getSize() < 1) {
                    this.emptyLayout.setEmptyType(4, false);
                    this.emptyLayout.setMessage("No Trade History");
                    this.emptyLayout.setMessage2("");
                    this.emptyLayout.setVisibility(View.VISIBLE);
                    this.recyclerView.setVisibility(View.GONE);
                } else {
                    this.emptyLayout.setVisibility(View.GONE);
                    this.recyclerView.setVisibility(View.VISIBLE);
                }
                TransactionHistoryListAdapter currentAdapter = this.adapter;
                if (currentAdapter != null) {
                    currentAdapter.updateSpaceTimer();
                }
            }
        }

        // Starts the one-second row refresh loop; destroy removes the pending message.
        this.refreshHandler.sendEmptyMessageDelayed(MSG_REFRESH_TIMER, REFRESH_INTERVAL_MS);
    }

    /**
     * Counts adapter rows. It gives 0 when there is no adapter or when its data is null or empty.
     */
    public final int getItemCount() {
        BaseQuickAdapter adapter = this.adapter;
        if (adapter != null) {
            List data = adapter.getData();
            if (data != null && data.size() > 0) {
                return data.size();
            }
        }
        return 0;
    }

    // Re-renders rows updated within the last ten seconds, once per second
    public Handler refreshHandler = new Handler() {
        public void handleMessage(Message message) {
            if (message.what == MSG_REFRESH_TIMER) {
                if (!(TransactionPage.this.adapter == null
                        || TransactionPage.this.historyPage == null
                        || TransactionPage.this.historyPage.items == null
                        || TransactionPage.this.historyPage.items.size() <= 0)) {
                    for (int i = 0; i < TransactionPage.this.historyPage.items.size(); i++) {
                        // The comparison is in whole seconds. With duration 1000 the row is
                        // redrawn at second 1005, since 1010 > 1005, but no longer at second 1012.
                        if (TransactionPage.this.historyPage.items.get(i).duration
                                + 10L
                                > TimeUtils.currentTimeMillis() / 1000) {
                            TransactionPage.this.adapter.refresh(i, TransactionPage.this.historyPage.items.get(i));
                        }
                    }
                }
                // Clearing pending copies before reposting keeps a single tick queued, even when
                // initAdapter has already posted one.
                TransactionPage.this.refreshHandler.removeMessages(MSG_REFRESH_TIMER);
                TransactionPage.this.refreshHandler.sendEmptyMessageDelayed(MSG_REFRESH_TIMER, REFRESH_INTERVAL_MS);
            }
            super.handleMessage(message);
        }
    };

    /**
     * Stamps lastRequestTime, then gives requestCallback to a new dispatcher for both callback
     * slots. The same listener handles both the fetch and the posted result, and payload.posted
     * tells them apart.
     */
    public final void requestHistory() {
        this.lastRequestTime = TimeUtils.currentTimeMillis();
        EventDispatcher dispatcher = new EventDispatcher();
        dispatcher.setCallbacks(this.requestCallback, this.requestCallback);
        dispatcher.dispatchAsync();
    }

    public PayloadListener requestCallback = new PayloadListener() {
        @Override
        public void onPayload(Payload payload) {
            if (!payload.posted) {
                // Fetch in the background; the result is dropped if a newer request started meanwhile
                long requestTime = TransactionPage.this.lastRequestTime;
                Payload result = RequestHelper.fetchHistory(TransactionPage.this.pageParams);
                if (requestTime == TransactionPage.this.lastRequestTime) {
                    payload.getOwnerDispatcher().addPrimary(result);
                    payload.getOwnerDispatcher().scheduleHandlerMessage();
                }
            } else {
                // getFirst carries the success flag. getThird carries either the error message or,
                // on success, the SessionGroup.
                if (payload.getFirst() != null) {
                    if (payload.getFirst().equals(Boolean.FALSE)) {
                        TransactionPage.this.loadState = 0;
                        TransactionPage.this.showLoadMoreFail();
                        // With no rows, a failure fills the empty layout with the message and a
                        // retry hint. With rows already shown, it only shows a toast, so the list
                        // stays visible.
                        if (TransactionPage.this.adapter == null || TransactionPage.this.adapter.getSize() <= 0) {
                            TransactionPage.this.emptyLayout.setEmptyType(1, false);
                            if (payload.getThird() == null) {
                                TransactionPage.this.emptyLayout.setMessage(ResourceUtils.getString2(R.string.txt_loading_fail));
                            } else {
                                TransactionPage.this.emptyLayout.setMessage(payload.getThird().toString());
                            }
                            TransactionPage.this.emptyLayout.setMessage2(R.string.txt_ac_retry);
                            TransactionPage.this.emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            DialogUtils.showToast(TransactionPage.this.getActivity2(), payload.getThird() == null
                                    ? ResourceUtils.getString2(R.string.txt_loading_fail) : payload.getThird().toString());
                        }
                    } else if (payload.getFirst().equals(Boolean.TRUE)) {
                        TransactionPage.this.loadState = 2;
                        TransactionPage.this.handleLoadResult((SessionGroup) payload.getThird());
                    }
                }
                // Ends the pull-to-refresh spinner whether the load succeeded or failed.
                if (TransactionPage.this.refreshLayout != null) {
                    TransactionPage.this.refreshLayout.finishRefresh();
                }
            }
        }
    };

    /**
     * Every request kind other than load-more, including REQUEST_NONE, replaces the list.
     * requestType is read here, so it must still hold the kind that was used when the request was
     * prepared.
     */
    public final void handleLoadResult(SessionGroup result) {
        int i = this.requestType;
        if (i == REQUEST_REFRESH) {
            replaceHistory(result);
        } else if (i == REQUEST_LOAD_MORE) {
            appendHistory(result);
        } else {
            replaceHistory(result);
        }
        updateEmptyState();
    }

    public DetailInfo getFirstItem() {
        if (getItemCount() >= 0) {
            return this.adapter.getItem(0);
        }
        return null;
    }

    /**
     * Builds the page on first use; later calls do nothing.
     */
    public void ensureInitialized() {
        if (!this.initialized) {
            applyParams(null);
        }
    }

    /**
     * Copies the response's session and items into the existing historyPage.items list and hands
     * that list to the adapter again. Items are kept only when session.count is 0 or more, so a
     * negative count leaves the list empty. The response must carry a non-null session.
     */
    public final synchronized void replaceHistory(SessionGroup historyList) {
        this.historyPage.session = historyList.session;
        this.historyPage.items.clear();
        if (this.historyPage.session.count >= 0 && historyList.items != null) {
            this.historyPage.items.addAll(historyList.items);
        }
        this.adapter.setNewData(this.historyPage.items);
        this.adapter.loadMoreComplete();
    }

    /**
     * Removes from the new page each item whose summary matches a row already held, then adds the
     * rest only when session.count is above 0. Example: with rows A,B held and a page of B,C, only
     * C is appended. Unlike replaceHistory, a count of 0 adds nothing. The page's session replaces
     * the stored one, which prepareRequest checks on the next load-more.
     */
    public final synchronized void appendHistory(SessionGroup extraList) {
        if (this.historyPage.getItemCount() > 0 && extraList.getItemCount() > 0) {
            for (int i = 0; i < this.historyPage.getItemCount(); i++) {
                Iterator<DetailInfo> it = extraList.items.iterator();
                while (it.hasNext()) {
                    DetailInfo item = it.next();
                    if (this.historyPage.items.get(i).summary.equals(item.summary)) {
                        it.remove();
                    }
                }
            }
        }
        this.historyPage.session = extraList.session;
        if (this.historyPage.session.count > 0 && extraList.items != null) {
            this.adapter.addData(extraList.items);
        }
        this.adapter.loadMoreComplete();
    }

    public final void showLoadMoreFail() {
        BaseQuickAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.loadMoreFail();
        }
    }

    /**
     * Matches rows by summary. A matching row gets height, pageSize, type and longitude from info
     * and is redrawn on its own. With no match, info is inserted at index 0, and the list is shown
     * and fully redrawn only if the adapter then reports rows.
     */
    public void upsertTransaction(DetailInfo info) {
        List<DetailInfo> items = this.historyPage.items;
        if (items != null) {
            if (items.size() > 0) {
                for (int i = 0; i < this.historyPage.items.size(); i++) {
                    if (this.historyPage.items.get(i).summary.equals(info.summary)) {
                        this.historyPage.items.get(i).height = info.height;
                        this.historyPage.items.get(i).pageSize = info.pageSize;
                        this.historyPage.items.get(i).type = info.type;
                        this.historyPage.items.get(i).longitude = info.longitude;
                        RecyclerView.Adapter adapter = this.adapter;
                        if (adapter != null) {
                            adapter.notifyItemChanged(i);
                            return;
                        }
                        return;
                    }
                }
            }
            this.historyPage.items.add(0, info);
            TransactionHistoryListAdapter currentAdapter = this.adapter;
            if (currentAdapter != null && currentAdapter.getSize() > 0) {
                this.emptyLayout.setVisibility(View.GONE);
                this.recyclerView.setVisibility(View.VISIBLE);
                RecyclerView.Adapter notifyAdapter = this.adapter;
                if (notifyAdapter != null) {
                    notifyAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Empties the shared item list and switches to the no-history empty state; 8 and 0 are
     * View.GONE and View.VISIBLE. Nothing happens when historyPage or its items are null.
     */
    public void clearHistory() {
        SessionGroup historyPage = this.historyPage;
        if (historyPage != null && historyPage.items != null) {
            this.historyPage.items.clear();
            this.adapter.notifyDataSetChanged();
            this.adapter.loadMoreComplete();
            this.recyclerView.setVisibility(8);
            this.emptyLayout.setVisibility(0);
            this.emptyLayout.setEmptyType(4, false);
            this.emptyLayout.setMessage("No Trade History");
            this.emptyLayout.setMessage2("");
        }
    }

    /**
     * Removing the pending tick stops the handler from rescheduling itself once the page is gone.
     */
    @Override
    public void destroy() {
        this.refreshHandler.removeMessages(MSG_REFRESH_TIMER);
        super.destroy();
    }

    /**
     * Registers refreshListener on the given layout; requestCallback finishes the refresh when a
     * load completes.
     */
    public void setRefreshLayout(ViewPagerSwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
        this.refreshLayout.setOnRefreshListener(this.refreshListener);
    }

    public OnRefreshListener refreshListener = new OnRefreshListener() {

        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            if (TransactionPage.this.isSummary) {
                TransactionPage.this.refreshLayout.finishRefresh();
            } else {
                // -1 is REQUEST_NONE, so pull-to-refresh reloads from offset 0 with cursor 0
                // rather than using REQUEST_REFRESH.
                TransactionPage.this.prepareRequest(-1);
                TransactionPage.this.requestHistory();
            }
        }
    };
}
