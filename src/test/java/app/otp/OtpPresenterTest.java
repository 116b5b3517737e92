/*
 * Walks the phone-binding OTP flow against the local server. Once OTP mode is synced, a wallet
 * deposit first routes to the bind-phone page. There, a code of the wrong length is refused on the
 * page and a wrong six-digit code by the server. The right code binds the phone, finishes the page
 * and forwards to deposit. The real code is read from the server state's codes map after the send,
 * and after binding the same wallet button goes straight to deposit.
 */
package app.otp;

import static app.ui.Screens.lastToast;
import static app.ui.Screens.nextPage;
import static app.ui.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brasaNex.core.uiBase.ViewType;
import com.brasaNex.core.uiBase.activity.BaseActivity;
import com.brasaNex.core.uiBase.activity.EntityActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.account.login.AppStartupService;
import app.server.LocalServers;
import app.server.ServerState;
import app.ui.Screens;
import app.ui.wallet.WalletPage;
import app.ui.wallet.WalletPageTest;

@RunWith(RobolectricTestRunner.class)
public class OtpPresenterTest {
    @Rule
    public LocalServers servers = new LocalServers();

    @Test
    public void otpBindsThePhoneAfterShortAndWrongCodesAreRefusedAndDepositThenOpens() {
        // Screens.login gives this test its own user id range and signs in; the returned id keys
        // the server's accounts map, so account is the live server record whose phone the asserts
        // read.
        ServerState.Account account = servers.server.state.accounts.get(Screens.login(servers, "ravi"));
        AppStartupService.syncAppConfig(false); // the server's OTP mode: deposits wait for a bound phone
        BaseActivity host = Screens.host();
        WalletPage wallet = WalletPageTest.open(host);
        wallet.depositButton.performClick();
        assertEquals(ViewType.VUserBindPhone.name(), nextPage(host));
        // Robolectric only records the intent the wallet started, so the bind-phone page is opened
        // here by hand with the same ViewType.
        EntityActivity activity = Screens.open(ViewType.VUserBindPhone, null);
        OtpPresenter page = (OtpPresenter) activity.MainView;

        page.phoneEdit.setText("9876543210");
        page.sendOtpView.performClick();
        // The code exists in the server state only once the send has been answered, which the
        // toast shows.
        until(() -> lastToast() != null && lastToast().startsWith("OTP sent"));
        String code = servers.server.state.codes.get("9876543210");

        // the page refuses a code that is not six digits, without asking the server
        page.otpEdit.setText(code.substring(1));
        page.commitView.performClick();
        assertEquals("Please enter the 6-digit OTP", lastToast());

        // the server refuses a wrong one
        page.otpEdit.setText(code.equals("111111") ? "222222" : "111111");
        page.commitView.performClick();
        until(() -> "Wrong OTP".equals(lastToast()));
        // The phone is still unset, so the refused code bound nothing.
        assertNull(account.phone);

        page.otpEdit.setText(code);
        page.commitView.performClick();
        // until keeps idling the main looper so the background reply is delivered and the page can
        // finish itself.
        until(activity::isFinishing);
        assertEquals("9876543210", account.phone);
        assertEquals(ViewType.VDeposit.name(), nextPage(activity));

        // back on the wallet, deposit now opens the deposit page
        wallet.depositButton.performClick();
        assertEquals(ViewType.VDeposit.name(), nextPage(host));
    }
}
