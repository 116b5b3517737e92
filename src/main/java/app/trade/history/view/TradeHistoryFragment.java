/*
 * Shows a paged list of trade records in a RecyclerView. It fetches each page through a new
 * EventDispatcher, whose listener builds a request from pageParams and then handles the posted
 * result. prepareLoad must run before requestHistory: it stores the load mode and fills
 * pageParams. When a result arrives, applyPageData uses that stored mode to replace, prepend or
 * append rows in tradeData.items, the list the adapter was built on. The requestId counter drops a
 * request if a newer one started while its payload was being built. The initialized flag keeps the
 * public reload and update entry points idle until the layout exists.
 */
package app.trade.history.view;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.client.R;
import com.app.client.ui.adapter.history.TradeHistoryItemAdapter;
import com.app.client.ui.widget.EmptyDataLayout;
import com.app.client.ui.widget.ViewPagerSwipeRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brasaNex.core.uiBase.ViewType;
import com.brasaNex.core.uiBase.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.account.login.TradeRequests;
import app.util.JsonUtils;
import app.util.StringUtils;
import app.util.TimeUtils;
import app.event.EventDispatcher;
import app.event.Payload;
import app.event.PayloadListener;
import app.model.data.SessionSummary;
import app.model.detail.DetailRecord;
import app.task.schedule.TaskLauncher;
import app.ui.platform.DialogUtils;
import app.ui.platform.TradeTextFormatter;
import app.ui.screen.ActivityPresenter;
import app.ui.screen.IntentBuilder;
import app.ui.splash.PageRouter;
import app.ui.util.ResourceUtils;
import app.verify.Progress;
import app.bootstrap.store.ImSettings;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class TradeHistoryFragment extends ActivityPresenter {
    /**
     * Set only at the end of applyParams. reload, addNewRecord and updateItemStatus do nothing
     * while it is false, and loadIfNeeded uses it to run setup once.
     */
    public boolean initialized = false;
    /**
     * Holds the latest session returned by the server. Its items list is the one handed to the
     * adapter.
     */
    public SessionSummary tradeData;
    public TradeHistoryItemAdapter adapter;
    /**
     * Stamped by initLoad and by throttled pull-refreshes, so that task 2 is launched at most once
     * per 30 seconds of refreshing.
     */
    public long lastRefreshTime;
    public RecyclerView recyclerView;
    public EmptyDataLayout emptyLayout;

    /**
     * A value of 1 selects the history payload and enables the pending-order check. Any other
     * value uses the fallback payload.
     */
    public int tabType;
    /**
     * Filled by prepareLoad, with offset and cursorTime, and read by the payload builders in the
     * callbacks.
     */
    public Progress pageParams = new Progress();
    /**
     * Set to 0 after a failed response and to 2 after a successful one.
     */
    public int pageState;

    /**
     * Keeps its value until the next prepareLoad, so a response is routed by the mode of the most
     * recently prepared load.
     */
    public int loadMode = -1; // -1:刷新首页 0:加载较新 1:加载更多

    public ViewPagerSwipeRefreshLayout refreshLayout;
    public TradeHistoryFragment(BaseActivity activity, int tabType) {
        super(activity);
        this.tabType = tabType;
    }

    /**
     * userInfo is ignored. The order matters: the adapter's load-more hook needs recyclerView, and
     * initLoad needs emptyLayout, so initRecyclerView must run first.
     */
    @Override
    public void applyParams(Object userInfo) {
        inflateLayout(R.layout.trader_history_layout);
        initRecyclerView();
        initLoad();
        bindEmptyClick();
        initialized = true;
    }

    public final void initRecyclerView(){
        recyclerView = findView(R.id.historyRecyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        emptyLayout = findView(R.id.trader_history_empty);
        emptyLayout.setLinkedView(recyclerView);
    }

    /**
     * prepareLoad(-1) resets offset and cursor to 0 for a first-page fetch. Stamping
     * lastRefreshTime here means a pull-refresh within 30 seconds of opening does not launch task
     * 2.
     */
    public final void initLoad(){
        emptyLayout.showContent();
        initAdapter();
        prepareLoad(-1);
        requestHistory();
        lastRefreshTime = TimeUtils.currentTimeMillis();
    }

    /**
     * The session starts as null, so the first load-more skips the inactive-session check in
     * prepareLoad. When prepareLoad refuses mode 1, the adapter is told there is nothing more to
     * load. A row tap serializes that row's record to JSON and opens the detail screen with it.
     */
    public final void initAdapter(){
        tradeData = new SessionSummary();
        tradeData.items = new ArrayList<>();

        adapter = new TradeHistoryItemAdapter(tradeData.items);

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if(prepareLoad(1)){
                    requestHistory();
                }else{
                    adapter.loadMoreEnd(true);
                }
            }
        },recyclerView);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if(tradeData != null && tradeData.items != null && tradeData.items.size()>0){
                    Intent intent = IntentBuilder.buildDataIntent(JsonUtils.toJsonString(tradeData.items.get(position)));
                    PageRouter.open(ViewType.VWalletHistoryDetail, getContext(),intent);
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

    /**
     * Looks for the first record whose title equals the stored pending order id. Status category 0
     * clears the id and schedules checked task 2. Category 1 only clears the id. Any other
     * category leaves the id stored. The scan stops at that first match whatever its category. A
     * null or empty list, or an empty stored id, changes nothing.
     */
    public final void checkPendingOrder(final List<DetailRecord> list) {
        if (list != null && list.size() >= 1) {
            final String pendingOrderID = ImSettings.getPendingOrderId();
            if (!StringUtils.isEmpty(pendingOrderID)) {
                for (DetailRecord item : list) {
                    if (pendingOrderID.equals(item.title)) {
                        int statusCategory = TradeTextFormatter.getStatusCategory(item.commentCount);
                        if (statusCategory == 0) {
                            ImSettings.setPendingOrderId("");
                            TaskLauncher.scheduleChecked(2, true, true);
                        } else if (statusCategory == 1) {
                            ImSettings.setPendingOrderId("");
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Pull-to-refresh works only after this is called. Until then refreshLayout is null, which is
     * why every finishRefresh call checks it first.
     */
    public void setRefreshLayout(ViewPagerSwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
        refreshLayout.setOnRefreshListener(mRefreshListener);
    }

    public final void bindEmptyClick() {
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a tap on the sub-message, view type 3, reloads: the failure layout shows
                // its tap-to-retry hint there.
                int type = emptyLayout.getViewType(v);
                if (type == 3) {
                    emptyLayout.showContent();
                    if(prepareLoad(-1)){
                        requestHistory();
                    }else{
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                        }
                    }
                }
            }
        });
    }

    /**
     * Besides reloading the first page, each pull also launches task 2 when more than 30 000 ms
     * have passed since lastRefreshTime. For example, pulls at 10 s and at 45 s after initLoad:
     * the first is skipped (10 000 is not above 30 000), and the second launches the task and
     * re-stamps the time.
     */
    public OnRefreshListener mRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshlayout) {
            if(prepareLoad(-1)){
                requestHistory();
            }else{
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
            }
            if ((TimeUtils.currentTimeMillis() - lastRefreshTime) > 30 * 1000) {
                TaskLauncher.launch(2,true);
                lastRefreshTime = TimeUtils.currentTimeMillis();
            }
        }
    };

    /**
     * Incremented by every requestHistory. Example: a callback reads 3 and starts building its
     * payload; a refresh meanwhile raises the value to 4, so that callback returns without posting
     * its request.
     */
    public long requestId = 0;

    public void reload() {
        if (initialized) {
            prepareLoad(-1);
            requestHistory();
        }
    }

    /**
     * A new dispatcher is made per request, and the same listener is registered for both
     * callbacks. The listener tells its two phases apart with task.posted.
     */
    public final void requestHistory() {
        requestId++;
        if (tabType == 1) {
            EventDispatcher eventDispatcher = new EventDispatcher();
            eventDispatcher.setCallbacks(historyCallback, historyCallback);
            eventDispatcher.dispatchAsync();
        } else {
            EventDispatcher eventDispatcher = new EventDispatcher();
            eventDispatcher.setCallbacks(fallbackCallback, fallbackCallback);
            eventDispatcher.dispatchAsync();
        }
    }

    /**
     * Before posting, it builds the history request from pageParams, abandons it if requestId
     * moved on during the build, and otherwise queues it. After posting, a FALSE first value means
     * failure and a TRUE one carries a SessionSummary as the third value. The refresh spinner is
     * stopped in the posted phase whatever the outcome, including a null first value.
     */
    public PayloadListener historyCallback = new PayloadListener() {
        @Override
        public void onPayload(Payload task) {
            if (task.posted == false) {
                long curRequestId = requestId;
                Payload payload = TradeRequests.buildHistoryPayload(pageParams);
                if (curRequestId != requestId) {
                    return;
                }
                task.getOwnerDispatcher().addPrimary(payload);
                task.getOwnerDispatcher().scheduleHandlerMessage();
            } else {
                if (task.getFirst() != null) {
                    if (task.getFirst().equals(Boolean.FALSE)) {
                        pageState = 0;
                        showLoadMoreFailed();
                        // If rows are already shown, the error becomes a toast so the list stays
                        // visible. With no rows, the empty layout switches to the failure view
                        // with a tap-to-retry hint. That hint is what the bindEmptyClick handler
                        // reloads from.
                        if (adapter != null && adapter.getSize() > 0) {
                            String message = task.getThird() == null
                                    ? ResourceUtils.getString2(R.string.loading_failed)
                                    : task.getThird().toString();
                            DialogUtils.showToast(getActivity2(), message);
                        } else {
                            emptyLayout.setEmptyType(1,false);
                            if (task.getThird() == null) {
                                emptyLayout.setMessage(ResourceUtils.getString2(R.string.loading_failed));
                            } else {
                                emptyLayout.setMessage(task.getThird().toString());
                            }
                            emptyLayout.setMessage2(R.string.tap_toretry);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (task.getFirst().equals(Boolean.TRUE)) {
                        pageState = 2;
                        applyPageData((SessionSummary) task.getThird());
                    }
                }
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
            }
        }
    };

    /**
     * Same two-phase handling as historyCallback, but the request comes from buildFallbackPayload.
     * Because tabType is not 1 here, applyPageData never runs the pending-order check for these
     * results.
     */
    public PayloadListener fallbackCallback = new PayloadListener() {
        @Override
        public void onPayload(Payload task) {
            if (task.posted == false) {
                long curRequestId = requestId;
                Payload payload = TradeRequests.buildFallbackPayload(pageParams);
                if (curRequestId != requestId) {
                    return;
                }
                task.getOwnerDispatcher().addPrimary(payload);
                task.getOwnerDispatcher().scheduleHandlerMessage();
            } else {
                if (task.getFirst() != null) {
                    if (task.getFirst().equals(Boolean.FALSE)) {
                        pageState = 0;
                        showLoadMoreFailed();
                        if (adapter != null && adapter.getSize() > 0) {
                            String message = task.getThird() == null
                                    ? ResourceUtils.getString2(R.string.loading_failed)
                                    : task.getThird().toString();
                            DialogUtils.showToast(getActivity2(), message);
                        } else {
                            emptyLayout.setEmptyType(1,false);
                            if (task.getThird() == null) {
                                emptyLayout.setMessage(ResourceUtils.getString2(R.string.loading_failed));
                            } else {
                                emptyLayout.setMessage(task.getThird().toString());
                            }
                            emptyLayout.setMessage2(R.string.tap_toretry);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (task.getFirst().equals(Boolean.TRUE)) {
                        pageState = 2;
                        applyPageData((SessionSummary) task.getThird());
                    }
                }
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
            }
        }
    };

    /**
     * Returns whether a request may be sent. Load-more (mode 1) is refused when the session is
     * inactive and was updated at most 300 000 ms ago. For example, 200 000 ms ago returns false,
     * while 400 000 ms ago proceeds. That refusal returns before loadMode changes. Any mode other
     * than -1, 0 or 1 still overwrites loadMode but returns false.
     */
    public final boolean prepareLoad(int mode){

        // 会话未激活且上次更新不足5分钟时，不再加载更多
        if(mode == 1){
            if(tradeData.session != null && !tradeData.session.active){
                if(TimeUtils.currentTimeMillis()-tradeData.session.lastTimeMillis <= 1000*60*5){
                    return false;
                }
            }
        }

        boolean canLoad = true;
        loadMode = mode;

        switch (loadMode){
            case 1:{
                loadMode = 1;
                // Example: with 20 rows shown, offset becomes 20 and the cursor is the startTime
                // of row 19.
                pageParams.offset = getItemCount();
                pageParams.cursorTime = getBoundaryTime(loadMode);
            }break;
            case 0:{
                loadMode = 0;
                pageParams.offset = 0;
                pageParams.cursorTime = getBoundaryTime(0);
            }break;
            case -1:{
                loadMode = -1;
                pageParams.offset = 0;
                pageParams.cursorTime = 0;
            }break;
            default:{
                canLoad = false;
            }break;
        }

        return canLoad;
    }

    /**
     * The row inserted at the top is visible only until the first-page reload that follows
     * replaces the whole list.
     */
    public void addNewRecord(final DetailRecord dataItem) {
        if (initialized) {
            if (dataItem != null) {
                tradeData.items.add(0, dataItem);
                adapter.notifyDataSetChanged();
            }

            prepareLoad(-1);
            requestHistory();
        }
    }

    /**
     * Only the first record whose title equals id is considered. A record whose commentCount is
     * already 1 keeps it. Any exception during the scan, such as a record with a null title, is
     * caught and ends the update silently.
     */
    public void updateItemStatus(final String id, int status) {
        if (initialized) {
            if (adapter != null && tradeData != null && tradeData.items != null && tradeData.items.size() > 0) {
                try {
                    for (int i = 0; i < tradeData.items.size(); i++) {
                        if (tradeData.items.get(i).title.equals(id)) {
                            if(tradeData.items.get(i).commentCount != 1){
                                tradeData.items.get(i).commentCount = status;
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    
                }
            }
        }
    }

    /**
     * Builds the screen on first use; later calls do nothing.
     */
    public void loadIfNeeded() {
        if (!initialized) {
            applyParams(null);
        }
    }

    /**
     * Mode 0 uses the first row's startTime and mode 1 the last row's. Other modes, or a missing
     * row, give 0.
     */
    public final long getBoundaryTime(int mode) {
        long marketTime = 0;
        DetailRecord localTrade = null;
        if (mode == 0) {
            localTrade = getFirstItem();
            if (localTrade != null) {
                marketTime = localTrade.startTime;
            }
        } else if (mode == 1) {
            localTrade = getLastItem();
            if (localTrade != null) {
                marketTime = localTrade.startTime;
            }
        }
        return marketTime;
    }

    /**
     * Load-newer prepends and load-more appends. Refresh and any other mode replace the list. The
     * pending-order check runs on tab 1 only for prepended or replaced pages, never for load-more.
     */
    public final void applyPageData(final SessionSummary resultBag) {
        if (loadMode == 0) {
            prependData(resultBag);
            if (tabType == 1) {
                checkPendingOrder(resultBag.items);
            }
        } else if (loadMode == 1) {
            mergeNewerPage(resultBag);
        } else {
            replaceData(resultBag);
            if (tabType == 1) {
                checkPendingOrder(resultBag.items);
            }
        }
        updateEmptyState();
    }

    /**
     * A negative session count leaves the list cleared, even when the result carries items.
     */
    public final synchronized void replaceData(final SessionSummary result) {
        tradeData.session = result.session;
        if (tradeData.items != null) {
            tradeData.items.clear();

            if(tradeData.session.count>=0){
                if(result.items != null)
                    tradeData.items.addAll(result.items);
            }

            adapter.setNewData(tradeData.items);
            adapter.loadMoreComplete();
        }
    }

    /**
     * Puts the whole result above the existing rows when the count is zero or more, without
     * checking for duplicates.
     */
    public final synchronized void prependData(final SessionSummary result) {
        tradeData.session = result.session;
        if (tradeData.session.count >= 0) {
            if(result.items != null)
                adapter.addData(0, result.items);
        }
        adapter.loadMoreComplete();
    }

    /**
     * Removes from the result any record whose title matches a row already shown, then appends the
     * rest. This mutates result.items. Example: rows A and B shown and result B, C gives C
     * appended. Unlike replaceData and prependData, nothing is appended unless the count is
     * strictly positive.
     */
    public final synchronized void mergeNewerPage(final SessionSummary result) {
        if (tradeData.getItemCount() > 0 && result.getItemCount() > 0) {
            for (int i = 0; i < tradeData.getItemCount(); i++) {
                Iterator<DetailRecord> iterator = result.items.iterator();
                while (iterator.hasNext()) {
                    DetailRecord trade = iterator.next();
                    if (tradeData.items.get(i).title.equals(trade.title)) {
                        iterator.remove();
                    }
                }
            }
        }
        tradeData.session = result.session;
        if (tradeData.session.count > 0 && result.items != null) {
            adapter.addData(result.items);
        }
        adapter.loadMoreComplete();
    }

    /**
     * Asks the adapter for position 0 without a size check. getBoundaryTime turns a null record
     * into time 0.
     */
    public DetailRecord getFirstItem() {
        if (getItemCount() >= 0) {
            return adapter.getItem(0);
        }
        return null;
    }
    /**
     * Returns null for an empty list, so getBoundaryTime yields 0.
     */
    public DetailRecord getLastItem() {
        final int count = getItemCount();
        if (count > 0) {
            return adapter.getItem(count - 1);
        }
        return null;
    }

    /**
     * Counts the adapter's data. The result is 0 when the adapter or its list is missing.
     */
    public final int getItemCount() {
        int count = 0;
        if (adapter != null) {
            List result = adapter.getData();
            if (result != null && result.size() > 0) {
                count = result.size();
            }
        }
        return count;
    }

    public final void showLoadMoreFailed() {
        if (adapter != null) {
            adapter.loadMoreFail();
        }
    }

    /**
     * Runs after every successful page. No rows shows the no-data view with a blank sub-message
     * and hides the list; otherwise the list is shown. The adapter's space timer is refreshed
     * either way.
     */
    public final void updateEmptyState(){
        if(adapter == null || adapter.getSize()<1){
            emptyLayout.setEmptyType(3,false);
            emptyLayout.setMessage(ResourceUtils.getString2(R.string.NoData));
            emptyLayout.setMessage2("");
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }else{
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        if(adapter != null){
            adapter.updateSpaceTimer();
        }
    }
}
