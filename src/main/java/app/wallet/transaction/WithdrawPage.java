/*
 * Reads the payout type from the intent and shows the matching account from the locally stored KYC
 * record. It then submits the typed amount through an EventDispatcher whose listener runs twice:
 * first for the request, then, posted, for the outcome. The amount field holds the parsed value
 * from the click through both passes.
 */
package app.wallet.transaction;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.client.R;
import com.brasaNex.core.uiBase.activity.BaseActivity;

import app.analytics.events.AnalyticsEvents;
import app.analytics.events.AnalyticsTracker;
import app.api.ApiRequests;
import app.api.ApiResult;
import app.bootstrap.store.LoginTracker;
import app.event.EventDispatcher;
import app.event.Payload;
import app.event.PayloadListener;
import app.media.item.KycStatus;
import app.model.data.ResultCodes;
import app.session.UserSession;
import app.task.schedule.TaskLauncher;
import app.ui.platform.DialogUtils;
import app.ui.screen.ActivityPresenter;
import app.ui.util.ResourceUtils;

/**
 * The withdraw page (VUserWithdraw): the bound payout account of the "type" extra (Paytm, UPI or
 * bank) and an amount, sent to the server. After a success the balance is read again and the
 * withdrawal counted (AnalyticsTracker.logStartTrial); the result comes later as push 100058.
 */
public class WithdrawPage extends ActivityPresenter {

    public int accountType;
    public TextView accountText;
    public EditText amountInput;
    public TextView submitButton;
    public double amount;

    public WithdrawPage(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void applyParams(Object params) {
        // Any value other than resultPay or resultShare takes the Paytm branch below.
        accountType = getIntent().getIntExtra("type", ResultCodes.resultLogin);
        if (!checkPermission(1)) {
            getActivity2().finish();
            return;
        }

        inflateLayout(R.layout.activity_withdraw);
        accountText = findView(R.id.withdraw_account);
        amountInput = findView(R.id.withdraw_amount);
        submitButton = findView(R.id.withdraw_submit);

        // The payout account fields of the KYC record: faceUrl Paytm, aadhaarNumber UPI,
        // passportNumber the bank account.
        KycStatus kyc = LoginTracker.loadKycStatus(UserSession.userId);
        // A missing KYC record or account field shows "-" after the label.
        String account = kyc == null ? null : accountType == ResultCodes.resultPay ? kyc.aadhaarNumber
                : accountType == ResultCodes.resultShare ? kyc.passportNumber : kyc.faceUrl;
        // The label uses the same two comparisons as the account, so they always pair: resultPay
        // with UPI, resultShare with bank, anything else with Paytm.
        int label = accountType == ResultCodes.resultPay ? R.string.withdraw_upi
                : accountType == ResultCodes.resultShare ? R.string.withdraw_bank : R.string.withdraw_paytm;
        accountText.setText(ResourceUtils.getString2(label) + ": " + (account == null ? "-" : account));

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.action_iv_back) {
                    getActivity2().finish();
                    return;
                }
                try {
                    // Text such as "250.5" parses to 250.5, while empty or non-numeric text
                    // becomes 0 and the request is still sent with that value.
                    amount = Double.parseDouble(amountInput.getText().toString().trim());
                } catch (NumberFormatException e) {
                    amount = 0;
                }
                // Kept disabled until the posted pass, so only one submission is pending at a
                // time.
                submitButton.setEnabled(false);
                EventDispatcher dispatcher = new EventDispatcher();
                dispatcher.setCallbacks(submitCallback, submitCallback);
                dispatcher.dispatchAsync();
            }
        };
        findView(R.id.action_iv_back).setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);

        AnalyticsTracker.trackEvent(getContext(), AnalyticsEvents.viewInWithdraw);
    }

    public PayloadListener submitCallback = new PayloadListener() {
        @Override
        public void onPayload(Payload payload) {
            if (!payload.posted) {
                ApiResult result = ApiRequests.withdraw(accountType, amount);
                // Success needs both a parsed result and isSuccess. The message comes from
                // getMessage when parsed and from the raw message field otherwise.
                Payload answer = new Payload(result.autoParse && result.isSuccess());
                answer.setThird(result.autoParse ? result.getMessage() : result.message);
                payload.getOwnerDispatcher().addPrimary(answer);
                payload.getOwnerDispatcher().scheduleHandlerMessage();
                return;
            }
            submitButton.setEnabled(true);
            // String.valueOf turns a null message into the text "null".
            DialogUtils.showToast(getActivity2(), String.valueOf(payload.getThird()));
            // Only a successful answer logs the amount and closes the page; on failure the form
            // stays open with the button enabled again.
            if (Boolean.TRUE.equals(payload.getFirst())) {
                AnalyticsTracker.logStartTrial(amount);
                TaskLauncher.launch(2, true);
                getActivity2().finish();
            }
        }
    };
}
