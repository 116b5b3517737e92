package app.ui.wallet;

import static app.ui.Screens.nextPage;
import static app.ui.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brasaNex.core.uiBase.ViewType;
import com.brasaNex.core.uiBase.activity.BaseActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.account.login.LoginActions;
import app.server.LocalServers;
import app.server.ServerState;
import app.ui.Screens;
import app.session.UserSession;

@RunWith(RobolectricTestRunner.class)
public class WalletPageTest {
    @Rule
    public LocalServers servers = new LocalServers();

    static WalletPage open(BaseActivity activity) {
        WalletPage page = new WalletPage(activity);
        activity.setContentView(page.getContainer());
        page.applyParams(null);
        return page;
    }

    @Test
    public void walletShowsServerBalanceAndRoutesByKyc() {
        ServerState.Account account = servers.server.state.accounts.get(Screens.login(servers, "anil"));
        BaseActivity activity = Screens.host();

        // no user record and no KYC yet: deposit asks for the phone first, withdraw only loads the user
        WalletPage page = open(activity);
        page.depositButton.performClick();
        assertEquals(ViewType.VUserBindPhone.name(), nextPage(activity));
        page.withdrawButton.performClick();
        assertNull(nextPage(activity));

        // a user who passed KYC; the user's details and KYC as the app loads them (TaskLauncher 2 and 3)
        account.kyc.put("bankStatus", 1);
        account.kyc.put("selfieUrl", "http://" + servers.server.host + "/files/selfie.jpg");
        LoginActions.fetchUser(UserSession.userId);
        LoginActions.getCurrentUser();
        WalletPage loaded = open(activity);
        until(() -> loaded.userWallet != null);
        loaded.depositButton.performClick();
        assertEquals(ViewType.VDeposit.name(), nextPage(activity));
        loaded.withdrawButton.performClick();
        assertEquals(ViewType.VWithdraw.name(), nextPage(activity));
        assertEquals("\u20B91,000", loaded.balanceText.getText().toString());
    }
}
