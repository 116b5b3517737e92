/*
 * Tests the wallet page's routing of its deposit and withdraw buttons as the user's record and KYC
 * state change, the KYC page's PAN check, and the withdraw list's reaction to models loaded after
 * the page opens. Each test first sets the server account and may run LoginActions fetches to copy
 * user and KYC data into the app. It then opens the page with open() and reads the screen each
 * click started through Screens.nextPage.
 */
package app.ui.wallet;

import static app.ui.Screens.lastToast;
import static app.ui.Screens.nextPage;
import static app.ui.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brasaNex.core.uiBase.ViewType;
import com.brasaNex.core.uiBase.activity.BaseActivity;
import com.brasaNex.core.uiBase.activity.EntityActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.account.login.AppStartupService;
import app.account.login.LoginActions;
import app.bootstrap.store.ImSettings;
import app.server.LocalServers;
import app.server.ServerState;
import app.ui.Screens;
import app.session.UserSession;
import app.verify.KycInfoPage;

@RunWith(RobolectricTestRunner.class)
public class WalletPageTest {
    @Rule
    public LocalServers servers = new LocalServers();

    /**
     * Public, unlike the helper in ProfilePageTest, so tests in other packages can reuse it; it
     * uses the same order of content first, then applyParams with no parameters.
     */
    public static WalletPage open(BaseActivity activity) {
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
        // nextPage gives the ViewType name of the screen the last click started, or null when none
        // was started, as the withdraw check below expects.
        assertEquals(ViewType.VUserBindPhone.name(), nextPage(activity));
        page.withdrawButton.performClick();
        assertNull(nextPage(activity));

        // a user who passed KYC; the user's details and KYC as the app loads them (TaskLauncher 2 and 3)
        account.kyc.put("bankStatus", 1);
        account.kyc.put("selfieUrl", "http://" + servers.server.host + "/files/selfie.jpg");
        LoginActions.fetchUser(UserSession.userId);
        LoginActions.fetchKycStatus();
        // A new page, built after the fetches, so it starts from the fetched user and KYC data.
        WalletPage loaded = open(activity);
        // Waits for the wallet to load before clicking, so the routing checks see the loaded
        // state.
        until(() -> loaded.userWallet != null);
        loaded.depositButton.performClick();
        assertEquals(ViewType.VDeposit.name(), nextPage(activity));
        loaded.withdrawButton.performClick();
        assertEquals(ViewType.VWithdraw.name(), nextPage(activity));
        assertEquals("\u20B91,000", loaded.balanceText.getText().toString());
    }

    @Test
    public void kycPageVerifiesAPanAfterAMalformedOneAndTheWalletThenOffersWithdraw() {
        ServerState.Account account = servers.server.state.accounts.get(Screens.login(servers, "meera"));
        // A deposit on record and a payment account, but no ID data, so withdraw stops at the ID
        // step.
        account.depositCount = 1;
        account.kyc.put("paytmAccount", "9876543210");
        account.kyc.put("paytmAuthStatus", 1);
        LoginActions.fetchUser(UserSession.userId);
        LoginActions.fetchKycStatus();
        BaseActivity activity = Screens.host();
        WalletPage wallet = open(activity);
        wallet.withdrawButton.performClick();
        assertEquals("Please complete ID verification first", lastToast());
        // The same click that showed the toast started the card update screen.
        assertEquals(ViewType.VUserUpdateCard.name(), nextPage(activity));

        // The KYC screen is opened on its own through Screens.open, not from the intent the wallet
        // started.
        EntityActivity kyc = Screens.open(ViewType.VUserUpdateCard, null);
        KycInfoPage page = (KycInfoPage) kyc.MainView;
        // ABCD1234 lacks the five letters, four digits and one letter of ABCDE1234F, so it must be
        // refused with the toast awaited below.
        page.numberInput.setText("ABCD1234");
        page.nameInput.setText("Meera Rao");
        page.birthInput.setText("1990-04-01");
        page.submitButton.performClick();
        until(() -> "Invalid PAN number".equals(lastToast()));
        page.numberInput.setText("ABCDE1234F");
        page.submitButton.performClick();
        // The KYC screen finishes once the corrected number is accepted; the server account then
        // holds it as panNumber.
        until(kyc::isFinishing);
        assertEquals("ABCDE1234F", account.kyc.getString("panNumber"));

        // The same wallet page, not reopened, now routes withdraw to the withdraw screen.
        wallet.withdrawButton.performClick();
        assertEquals(ViewType.VUserWithdraw.name(), nextPage(activity));
    }

    @Test
    public void withdrawTypesListedAfterTheWalletOpensShowTheirRows() {
        Screens.login(servers, "ravi");
        LoginActions.fetchUser(UserSession.userId);
        ImSettings.setModels("[129]"); // the list an earlier start stored
        WalletPage page = open(Screens.host());
        until(() -> page.userWallet != null);
        // With only the stored list, the withdraw list has no item 4.
        assertNull(page.withdrawList.findItem(4));

        // loadModels fetches the server's list; idling the main looper lets the open page apply
        // it, so item 4 appears without reopening the page.
        AppStartupService.loadModels();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(page.withdrawList.findItem(4));
    }
}
