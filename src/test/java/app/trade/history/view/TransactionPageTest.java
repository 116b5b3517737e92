/*
 * Drives TransactionPage against the local server's order list. The first page of 20 loads, and a
 * pull-to-refresh made while a load-more call is held in the server leaves its reply unused. A
 * first load failed offline shows a retry hint that reloads on tap. A trade passing its close time
 * on screen shows its close-time views, and the page's refresh ticks stop with the activity. A
 * load-more is held by locking the server state; inCall finds the held threads by their stacks,
 * and refreshDuringLoadMore takes the list, caller name and pull action as arguments, so neither
 * is tied to this page.
 */
package app.trade.history.view;

import static android.os.Looper.getMainLooper;
import static app.ui.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.app.client.R;
import com.brasaNex.core.uiBase.activity.BaseActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.core.base.AppContext;
import app.model.detail.DetailInfo;
import app.net.http.NetworkUtils;
import app.server.LocalServers;
import app.server.ServerState;
import app.ui.Screens;
import app.util.TimeUtils;

@RunWith(RobolectricTestRunner.class)
public class TransactionPageTest {
    @Rule
    public LocalServers servers = new LocalServers();

    /**
     * Sets the page's container as the host's content before initializing it, so its views are
     * attached when the list fills.
     */
    static TransactionPage page(BaseActivity host, boolean summary) {
        TransactionPage page = new TransactionPage(host, summary);
        host.setContentView(page.getContainer());
        page.ensureInitialized();
        return page;
    }

    /**
     * Each order's updateTime is now - count + i, so with 25 orders they run from now-25 to now-1
     * and the last added is newest.
     */
    void addOrders(long uid, int count) {
        for (int i = 0; i < count; i++) {
            JSONObject order = new JSONObject();
            order.put("uid", uid);
            order.put("summary", "T" + i);
            order.put("type", 1);
            order.put("updateTime", ServerState.now() - count + i);
            servers.server.state.orders.add(order);
        }
    }

    /** The threads that run a server call made by the class whose name starts with caller. */
    public static List<Thread> inCall(String caller) {
        List<Thread> threads = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            String stack = Arrays.toString(thread.getValue());
            // A thread counts only if its stack names caller and sits in okhttp3's blocking
            // RealCall.execute, so idle threads of that class are skipped.
            if (stack.contains(caller) && stack.contains("okhttp3.RealCall.execute")) {
                threads.add(thread.getKey());
            }
        }
        return threads;
    }

    /** Pulls to refresh while the list's load-more waits in the server; the sizes the list is set to. */
    public static List<Integer> refreshDuringLoadMore(LocalServers servers, RecyclerView list, String caller,
                                                      Runnable pull) {
        List<Integer> sizes = new ArrayList<>();
        // Records the item count at each full data change, giving every size the list was set to
        // in order.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                sizes.add(list.getAdapter().getItemCount());
            }
        });
        List<Thread> loadMore = new ArrayList<>();
        // While the test holds servers.server.state the load-more call started by scrolling to
        // position 19 stays in the server, so the pull is made with it in flight; leaving the
        // block lets both replies go.
        synchronized (servers.server.state) {
            list.scrollToPosition(19);
            until(() -> !inCall(caller).isEmpty());
            loadMore.addAll(inCall(caller));
            pull.run();
        }
        // Waits for the refresh's 20 items and for the load-more thread to end, and the idle then
        // delivers whatever that late reply posted, so sizes shows whether it changed the list.
        until(() -> sizes.contains(20) && !loadMore.get(0).isAlive());
        shadowOf(getMainLooper()).idle();
        return sizes;
    }

    @Test
    public void loadMoreReplyOverlappedByAPullToRefreshIsDropped() {
        addOrders(Screens.login(servers, "ravi"), 25);
        TransactionPage page = page(Screens.host(), false);
        until(() -> page.adapter.getItemCount() == 20);
        // Worked: 25 orders, first page 20; a load-more applied would have made 25, so a single
        // change to 20 shows only the refresh reached the list.
        assertEquals(Collections.singletonList(20), refreshDuringLoadMore(servers, page.recyclerView,
                TransactionPage.class.getName() + "$", () -> page.refreshListener.onRefresh(null)));
    }

    @Test
    public void failedFirstLoadReloadsWhenTheRetryHintIsTapped() {
        addOrders(Screens.login(servers, "mohan"), 1);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network and NetworkUtils updated, the first load fails and the empty
        // layout reaches type 1, the state whose sub-message is tapped below.
        shadowOf(cm).setActiveNetworkInfo(null);
        NetworkUtils.updateNetworkType();
        TransactionPage page = page(Screens.host(), false);
        try {
            until(() -> page.emptyLayout.getEmptyType() == 1);
        } finally {
            shadowOf(cm).setActiveNetworkInfo(online);
            NetworkUtils.updateNetworkType();
        }
        page.emptyLayout.subMessageView.performClick();
        // The retry loads the one order and makes the list visible again.
        until(() -> page.adapter.getItemCount() == 1 && page.recyclerView.getVisibility() == View.VISIBLE);
    }

    @Test
    public void tradeClosingOnScreenShowsItsCloseTimeAndTicksEndWithTheScreen() {
        AppContext.init(RuntimeEnvironment.getApplication());
        // A controller of its own lets the test destroy this host at the end.
        ActivityController<BaseActivity> host = Robolectric.buildActivity(BaseActivity.class).setup();
        TransactionPage page = page(host.get(), true);
        DetailInfo trade = new DetailInfo();
        trade.summary = "T1";
        trade.type = 1;
        // expireTime is the current time in seconds and duration lies 60 seconds after it.
        trade.expireTime = TimeUtils.currentTimeMillis() / 1000;
        trade.duration = trade.expireTime + 60;
        page.upsertTransaction(trade);
        until(() -> page.recyclerView.getChildCount() == 1);
        View closeTime = page.recyclerView.getChildAt(0).findViewById(R.id.m_tv_buy_data_time);
        // a minute later the next tick shows the closed trade
        AppContext.serverTimeOffset += 61000;
        try {
            // With the server time offset 61 seconds ahead, one second of looper time runs a tick
            // as if the trade had closed; the offset is undone in finally.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        } finally {
            AppContext.serverTimeOffset -= 61000;
        }
        assertEquals(View.VISIBLE, page.recyclerView.getChildAt(0).findViewById(R.id.m_layout_fixed_time).getVisibility());
        assertEquals(View.VISIBLE, closeTime.getVisibility());
        host.destroy();
        // After destroy no message 1 is left in refreshHandler, so the ticks end with the screen.
        assertFalse(page.refreshHandler.hasMessages(1));
    }
}
