/*
 * Drives AddPaymentAccountActivity through three account forms, chosen by the intent's result
 * code: mobile number, payment id and bank account. Screens.login signs a user in on the local
 * server and returns the key of their account. The tests type into the fields, click submit and
 * check the toast and the account's kyc map on the server.
 */
package app.otp;

import static app.ui.Screens.lastToast;
import static app.ui.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brasaNex.core.uiBase.ViewType;
import com.brasaNex.core.uiBase.activity.EntityActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.data.ResultCodes;
import app.server.LocalServers;
import app.server.ServerState;
import app.ui.Screens;
import app.ui.screen.IntentBuilder;

@RunWith(RobolectricTestRunner.class)
public class AddPaymentAccountActivityTest {
    @Rule
    public LocalServers servers = new LocalServers();

    @Test
    public void paytmAccountIsSentAndShownAfterShortNumberIsRefused() {
        // The intent type selects the form; resultLogin opens the mobile-number form.
        ServerState.Account account = servers.server.state.accounts.get(Screens.login(servers, "meera"));
        EntityActivity activity = Screens.open(ViewType.VUserUpdateWithdrawInfo, IntentBuilder.buildTypeIntent(ResultCodes.resultLogin));
        AddPaymentAccountActivity page = (AddPaymentAccountActivity) activity.MainView;

        // Nine digits is one short of the required ten, so the submit is refused and nothing is
        // stored on the server.
        page.mobileInput.setText("987654321");
        page.mobileConfirmInput.setText("987654321");
        page.submitButton.performClick();
        assertEquals("The phone number must have at least 10 digits", lastToast());
        assertNull(account.kyc.get("paytmAccount"));

        page.mobileInput.setText("9876543210");
        page.mobileConfirmInput.setText("9876543210");
        page.submitButton.performClick();
        // The activity finishes once the server has accepted the number.
        until(activity::isFinishing);
        assertEquals("9876543210", account.kyc.get("paytmAccount"));

        // opened again, the form shows the bound number
        page = (AddPaymentAccountActivity) Screens.open(ViewType.VUserUpdateWithdrawInfo,
                IntentBuilder.buildTypeIntent(ResultCodes.resultLogin)).MainView;
        // The lambda needs a final variable, and page is reassigned above, so a separate copy is
        // taken.
        AddPaymentAccountActivity reopened = page;
        // The reopened form fills in the bound number asynchronously, so the test polls for it.
        until(() -> "9876543210".equals(reopened.mobileInput.getText().toString()));
    }

    @Test
    public void upiWithoutAtAndBankAccountNotConfirmedAreRefused() {
        ServerState.Account account = servers.server.state.accounts.get(Screens.login(servers, "gita"));
        AddPaymentAccountActivity upi = (AddPaymentAccountActivity) Screens.open(ViewType.VUserUpdateWithdrawInfo,
                IntentBuilder.buildTypeIntent(ResultCodes.resultPay)).MainView;
        // The id has no @, so the form refuses it.
        upi.upiInput.setText("gita.upi");
        upi.upiConfirmInput.setText("gita.upi");
        upi.submitButton.performClick();
        assertEquals("Please enter the correct UPI id!", lastToast());

        AddPaymentAccountActivity bank = (AddPaymentAccountActivity) Screens.open(ViewType.VUserUpdateWithdrawInfo,
                IntentBuilder.buildTypeIntent(ResultCodes.resultShare)).MainView;
        bank.bankAccountInput.setText("1234567890");
        // The confirm field differs in the last digit, so the match check fails; kyc being empty
        // afterwards shows that neither refused form saved anything.
        bank.bankAccountConfirmInput.setText("1234567899");
        bank.ifscInput.setText("SBIN0000001");
        bank.bankNameInput.setText("SBI");
        bank.submitButton.performClick();
        assertEquals("Account no. does not match", lastToast());
        assertEquals(0, account.kyc.size());
    }
}
