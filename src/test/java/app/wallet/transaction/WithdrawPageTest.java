/*
 * Tests a withdrawal through the withdraw screen against the server replacement. An amount above
 * the balance is refused. An accepted amount lowers the balance, appears in the withdraw history
 * tab, and is paid out by the server after state.withdrawSeconds, with the result pushed over the
 * websocket and shown as a dialog. The after-method resets DialogQueue, so a queued dialog does
 * not reach another test.
 */
package app.wallet.transaction;

import static app.ui.Screens.lastToast;
import static app.ui.Screens.until;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.brasaNex.core.uiBase.ViewType;
import com.brasaNex.core.uiBase.activity.EntityActivity;
import com.brasaNex.core.websocket.JWebSocketClientService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.account.login.AppStartupService;
import app.account.login.LoginActions;
import app.dialog.queue.DialogQueue;
import app.dialogs.WithdrawResultDialog;
import app.model.data.ResultCodes;
import app.server.LocalServers;
import app.server.ServerState;
import app.session.UserSession;
import app.ui.Screens;
import app.ui.screen.IntentBuilder;

@RunWith(RobolectricTestRunner.class)
public class WithdrawPageTest {
    @Rule
    public LocalServers servers = new LocalServers();

    @After
    public void emptyDialogQueue() {
        DialogQueue.reset();
    }

    @Test
    public void aWithdrawalAboveTheBalanceIsRefusedOneWithinIsPendingThenPaid() {
        ServerState state = servers.server.state;
        // Set before login so the payout comes soon enough for the final wait.
        state.withdrawSeconds = 2;
        AppStartupService.syncAppConfig(false);
        ServerState.Account account = state.accounts.get(Screens.login(servers, "dev"));
        account.kyc.put("idCardStatus1", 1);
        account.kyc.put("paytmAccount", "9876543210");
        LoginActions.fetchKycStatus();
        // Reconnects the socket and waits until the push server maps a connection to this uid, so
        // the payout push has a receiver.
        JWebSocketClientService.reconnect();
        until(() -> servers.server.push.users.containsValue(account.uid));

        EntityActivity activity = Screens.open(ViewType.VUserWithdraw, IntentBuilder.buildTypeIntent(ResultCodes.resultLogin));
        WithdrawPage page = (WithdrawPage) activity.MainView;
        // The account line is built from the payment account number put in the server's KYC record
        // above.
        assertEquals("Paytm / Mobile: 9876543210", page.accountText.getText().toString());
        page.amountInput.setText("5000");
        page.submitButton.performClick();
        until(() -> "Not enough balance".equals(lastToast()));

        page.amountInput.setText("250");
        page.submitButton.performClick();
        until(activity::isFinishing);
        // The first server record is the new withdrawal, with commentCount 0 while it is pending.
        assertEquals(0, state.records.get(0).getIntValue("commentCount"));
        // The profile may be null until loaded, hence both checks; 750 is the expected balance
        // after the 250 withdrawal.
        until(() -> UserSession.loadUserProfile(false) != null && UserSession.loadUserProfile(false).balance == 750);

        TransactionListPage list = (TransactionListPage) Screens.open(ViewType.VUserWDHistory, null).MainView;
        // Page 1 of the pager is the withdraw tab, whose presenter list is read next.
        list.viewPager.setCurrentItem(1);
        RecyclerView rows = list.withdrawPresenter.recyclerView;
        until(() -> rows.getAdapter().getItemCount() == 1);

        // paid out by the server: its push shows the result
        until(() -> Screens.lastDialog() instanceof WithdrawResultDialog);
        assertEquals("Withdrawal Successful", ((WithdrawResultDialog) Screens.lastDialog()).titleView.getText().toString());
    }
}
