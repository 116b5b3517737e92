/*
 * Tests the history screen's deposit tab against records added straight to the server state. The
 * cases are a row that opens its detail screen, twenty-five records paged in two loads without
 * duplicates, and a load-more reply dropped when a pull-to-refresh overlaps it. Type 2 records
 * fill this tab; the one type 1 record in the paging test must stay out of it.
 */
package app.wallet.transaction;

import static app.ui.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.brasaNex.core.uiBase.ViewType;
import com.brasaNex.core.uiBase.activity.EntityActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.model.detail.DetailRecord;
import app.server.LocalServers;
import app.server.ServerState;
import app.trade.history.view.TradeHistoryFragment;
import app.trade.history.view.TransactionPageTest;
import app.ui.Screens;

@RunWith(RobolectricTestRunner.class)
public class TransactionListPageTest {
    @Rule
    public LocalServers servers = new LocalServers();

    @Test
    public void depositListComesFromTheServerAndARowOpensItsDetail() {
        ServerState.Account account = servers.server.state.accounts.get(Screens.login(servers, "kiran"));
        // Added before the screen opens; the record's title later becomes the detail page's
        // transaction id.
        JSONObject deposit = servers.server.state.addRecord(account, 2, 500, 130);
        deposit.put("commentCount", 1);

        EntityActivity activity = Screens.open(ViewType.VUserWDHistory, null);
        TransactionListPage page = (TransactionListPage) activity.MainView;
        RecyclerView list = page.depositPresenter.recyclerView;
        // Checks both the adapter count and the laid-out children, so that getChildAt(0) below
        // exists.
        until(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);

        list.getChildAt(0).performClick();
        // The detail intent carries the ViewType name as a string extra, and the same intent then
        // builds the detail screen.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewType.VWalletHistoryDetail.name(), detail.getStringExtra("ViewType"));

        TransactionDetailPage detailPage = (TransactionDetailPage) Screens.open(ViewType.VWalletHistoryDetail, detail).MainView;
        assertEquals(deposit.getString("title"), detailPage.transactionIdText.getText().toString());
        assertEquals("Success", ((TextView) detailPage.statusText).getText().toString());
    }

    @Test
    public void twentyFiveDepositsOfOneSecondShowOnceEachOverTwoPages() {
        ServerState.Account account = servers.server.state.accounts.get(Screens.login(servers, "lata"));
        for (int i = 0; i < 25; i++) {
            servers.server.state.addRecord(account, 2, 100 + i, 130);
        }
        // One record of another type; the final count of 25 distinct titles shows it never entered
        // this list.
        servers.server.state.addRecord(account, 1, 50, 129);

        TransactionListPage page = (TransactionListPage) Screens.open(ViewType.VUserWDHistory, null).MainView;
        RecyclerView list = page.depositPresenter.recyclerView;
        // The first load holds 20, so the 25 records need a second page of 5.
        until(() -> list.getAdapter().getItemCount() == 20);
        // scrolled to the end, the list asks for the next page
        list.scrollToPosition(19);
        until(() -> list.getAdapter().getItemCount() == 25);
        Set<String> titles = new HashSet<>();
        for (DetailRecord row : page.depositPresenter.adapter.getData()) {
            titles.add(row.title);
        }
        // A set of titles: 25 distinct titles means no record appeared twice across the two pages.
        assertEquals(25, titles.size());
    }

    @Test
    public void loadMoreReplyOverlappedByAPullToRefreshIsDropped() {
        ServerState.Account account = servers.server.state.accounts.get(Screens.login(servers, "meena"));
        for (int i = 0; i < 25; i++) {
            servers.server.state.addRecord(account, 2, 100 + i, 130);
        }
        TradeHistoryFragment deposits = ((TransactionListPage) Screens.open(ViewType.VUserWDHistory, null).MainView).depositPresenter;
        until(() -> deposits.adapter.getItemCount() == 20);
        // The shared helper from the trade history tests gets the list, the fragment's class-name
        // prefix and the refresh action; a single 20, the size of one first page, shows the
        // overlapped load-more added nothing.
        assertEquals(Collections.singletonList(20), TransactionPageTest.refreshDuringLoadMore(servers,
                deposits.recyclerView, TradeHistoryFragment.class.getName() + "$", () -> deposits.mRefreshListener.onRefresh(null)));
    }
}
