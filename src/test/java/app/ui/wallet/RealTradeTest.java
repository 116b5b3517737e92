/*
 * Drives a real-money buy through the trade screen, with the history screen beside it, against the
 * server replacement and its websocket push. The test repeats the app's startup steps itself and
 * stacks both pages in one activity. It then picks the first account option and checks that an
 * amount above the balance is refused. Finally it follows an accepted order from the confirm
 * dialog to the server's order list, and back as a settled history row and a matching session
 * balance.
 */
package app.ui.wallet;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;

import com.app.client.ui.AppSteps;
import com.brasaNex.core.uiBase.activity.BaseActivity;
import com.brasaNex.core.websocket.JWebSocketClientService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.alibaba.fastjson.JSONObject;

import app.account.login.AppStartupService;
import app.account.login.LoginActions;
import app.dialogs.DemoBalanceDialog;
import app.dialogs.OrderDialog;
import app.model.detail.DetailInfo;
import app.server.LocalServers;
import app.server.ServerState;
import app.session.UserSession;
import app.socket.SocketManager;
import app.ui.Screens;

/** A real order from the trade tab, against the server replacement and its websocket. */
@RunWith(RobolectricTestRunner.class)
public class RealTradeTest {
    @Rule
    public LocalServers servers = new LocalServers();

    @Test
    public void aRealBuyNeedsTheBalanceReachesTheServerAndItsSettlementShowsInTheRealHistory() {
        // Replaces the first product's times list with a single entry before login, so the trade
        // page loads the changed product.
        servers.server.state.products.getJSONObject(0).put("times", new double[]{0.05});
        ServerState.Account account = servers.server.state.accounts.get(Screens.login(servers, "asha"));
        // what the start does: the config sync (hosts), the user's details (TaskLauncher 2), the socket service bound
        AppStartupService.syncAppConfig(false);
        LoginActions.fetchUser(UserSession.userId);
        // The socket service is served and bound on the application, so JWebSocketClientService
        // receives the prices that the wait below depends on.
        AppSteps.serveSocketService();
        SocketManager.getInstance().setApplication(RuntimeEnvironment.getApplication());
        SocketManager.getInstance().bindService();

        BaseActivity activity = Screens.host();
        MainTradeUI trade = new MainTradeUI(activity);
        CardTabPage history = new CardTabPage(activity);
        // Each page gets height 0 with weight 1, so the vertical root splits its space evenly and
        // both pages are laid out in one activity.
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(trade.getContainer(), new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(history.getContainer(), new LinearLayout.LayoutParams(-1, 0, 1));
        activity.setContentView(root);
        trade.applyParams(null);
        // Chooses the first account option before the history page starts; the order and balance
        // checks below run on that account.
        trade.accountSelector.firstOption.performClick();
        history.applyParams(null);
        // Waits until the trade page is running and a socket price exists for the selected
        // product's title, before any order is placed.
        AppSteps.waitUntil(() -> !trade.stopped && JWebSocketClientService.getTradePrice(trade.selectedProduct.title) != null);
        assertEquals("\u20B91,000", trade.balanceText.getText().toString());

        // One more than the server balance, truncated to int, so this buy must end in the demo
        // balance dialog rather than an order dialog.
        trade.amount = (int) account.balance + 1;
        trade.buyButtonLayout.performClick();
        AppSteps.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DemoBalanceDialog);

        trade.amount = 100;
        trade.buyButtonLayout.performClick();
        AppSteps.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof OrderDialog);
        // The confirm button is a view inside the order dialog, found by id on the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(com.app.client.R.id.order_confirm_trade).performClick();
        // The server records the order; its name field must be the title of the selected product.
        AppSteps.waitUntil(() -> servers.server.state.orders.size() == 1);
        JSONObject order = servers.server.state.orders.get(0);
        assertEquals(trade.selectedProduct.title, order.getString("name"));

        // the server settles it and pushes it: the real history shows the result, the balance follows
        AppSteps.waitUntil(() -> history.realHistoryPage.historyPage.items.size() == 1
                && history.realHistoryPage.historyPage.items.get(0).type == 1);
        // The settled row's summary and pageSize must equal the fields the server stored on the
        // order.
        DetailInfo shown = history.realHistoryPage.historyPage.items.get(0);
        assertEquals(order.getString("summary"), shown.summary);
        assertEquals(order.getIntValue("pageSize"), shown.pageSize);
        // loadUserProfile(false) is polled until the session's balance equals the server account's
        // balance after settlement.
        AppSteps.waitUntil(() -> UserSession.loadUserProfile(false).balance == account.balance);
    }
}
