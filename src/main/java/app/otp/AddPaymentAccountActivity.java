/*
 * Collects and submits one withdrawal payout account: a mobile number, a UPI id, or a bank account
 * with IFSC and bank name, chosen by the "type" intent extra. After inflation, updateTitles shows
 * the matching section and a locally stored KycStatus for UserSession.userId prefills it, while an
 * async EventDispatcher fetches a fresh KycStatus that loadCallback applies. Submitting runs
 * validateInput, which copies the accepted text into enteredValue, ifscValue and bankNameValue.
 * submitCallback then builds an AuthResult from those fields and, on success, toasts, posts a bus
 * event and finishes. messageHandler closes the screen when loading fails with nothing cached.
 */
package app.otp;

import com.app.client.R;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasaNex.core.uiBase.activity.BaseActivity;

import app.account.login.LoginActions;
import app.analytics.events.AnalyticsEvents;
import app.analytics.events.AnalyticsTracker;
import app.bootstrap.store.LoginTracker;
import app.event.EventDispatcher;
import app.event.Payload;
import app.event.PayloadListener;
import app.event.bus.EventBus;
import app.media.item.KycStatus;
import app.model.data.ResultCodes;
import app.session.UserSession;
import app.task.schedule.TaskLauncher;
import app.ui.StartupHelper;
import app.ui.dialog.LoadingDialog;
import app.ui.platform.DialogUtils;
import app.ui.splash.SplashBaseActivity;
import app.ui.util.ResourceUtils;
import app.util.StringUtils;
import app.verify.AuthResult;

/**
 * Each instance is built around the BaseActivity given to its constructor; views come from
 * findView and the host Activity from getActivity.
 */
public class AddPaymentAccountActivity extends SplashBaseActivity {

    /**
     * Compared with ResultCodes.resultLogin, resultPay and resultShare to pick the mobile, UPI or
     * bank section; any other value shows no section, and validateInput then returns false, so
     * nothing is ever sent.
     */
    public int accountType;
    public TextView titleText;
    public TextView subtitleText;
    public TextView submitButton;

    public LinearLayout mobileLayout;
    public EditText mobileInput;
    public EditText mobileConfirmInput;

    public LinearLayout upiLayout;
    public EditText upiInput;
    public EditText upiConfirmInput;

    public LinearLayout bankLayout;
    public EditText bankAccountInput;
    public EditText bankAccountConfirmInput;
    public EditText ifscInput;
    public EditText bankNameInput;

    /**
     * Starts as null, is set from the local store in loadPaymentAccount, and is replaced by
     * loadCallback when a fresh copy arrives; a non-null cached value also keeps the screen open
     * when the fetch fails.
     */
    public KycStatus paymentAccount = null;

    /**
     * Written both by fillFormFields from the stored account and by validateInput from the inputs,
     * then read by submitCallback; ifscValue and bankNameValue are only written for the bank type.
     */
    public String enteredValue;
    public String ifscValue;
    public String bankNameValue;
    /**
     * Created lazily by showProgressDialog and reused on later submits, so it is null until the
     * first submit.
     */
    public LoadingDialog progressDialog2;

    /**
     * accountType stays 0 until applyParams reads it from the intent.
     */
    public AddPaymentAccountActivity(BaseActivity activity) {
        super(activity);
        this.accountType = 0;
    }

    @Override
    public void applyParams(Object data) {

        Intent intent = getIntent();

        // A missing "type" extra falls back to resultLogin, which shows the mobile section.
        accountType = intent.getIntExtra("type", ResultCodes.resultLogin);

        // Returns before inflateLayout, so no view fields are assigned when checkPermission(1) fails.
        if (!checkPermission(1)) {
            return;
        }

        // The order matters: findView needs the inflated layout, updateTitles and fillFormFields
        // write to the views that initViews looks up, and bindClickListeners uses submitButton.
        inflateLayout(R.layout.activity_otpauth_account);
        initViews();
        loadPaymentAccount();

        bindClickListeners();

        AnalyticsTracker.trackEvent(getContext(), AnalyticsEvents.viewInWindthdrawInfo);
    }

    @Override
    public void destroy() {
        // The dialog only exists after a submit, so screens closed earlier, including those that
        // failed checkPermission, have none to cancel.
        if (progressDialog2 != null) {
            progressDialog2.cancel();
        }
        super.destroy();
    }

    public final void initViews() {
        titleText = findView(R.id.withdraw_add_api_title);
        subtitleText = findView(R.id.withdraw_add_api_sub_title);
        submitButton = findView(R.id.otp_pick_collected);

        // Mobile layout
        mobileLayout = findView(R.id.otpauth_account_phone_layout);
        mobileInput = findView(R.id.otpauth_account_mobile_input);
        mobileConfirmInput = findView(R.id.otpauth_account_mobile_confirm_input);

        // UPI layout
        upiLayout = findView(R.id.otpauth_account_upi_layout);
        upiInput = findView(R.id.otpauth_account_upi_input);
        upiConfirmInput = findView(R.id.otpauth_account_upi_confirm_input);

        // Bank layout
        bankLayout = findView(R.id.otpauth_account_bank_layout);
        bankAccountInput = findView(R.id.otpauth_account_bank_input);
        bankAccountConfirmInput = findView(R.id.otpauth_account_bank_confirm_input);
        ifscInput = findView(R.id.otpauth_account_ifsc_input);
        bankNameInput = findView(R.id.otpauth_account_bank_name_input);
    }

    public final void bindClickListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.otp_pick_collected:
                        // The button is disabled before validation to block repeated taps; it is
                        // re-enabled here when validation fails, or otherwise in submitCallback's
                        // posted branch once the result arrives.
                        submitButton.setEnabled(false);
                        if (validateInput()) {
                            sendAccountRequest();
                        } else {
                            submitButton.setEnabled(true);
                        }
                        break;
                    case R.id.action_iv_back:
                        getActivity().finish();
                        break;
                    case R.id.setting_menu_push:
                        try {
                            StartupHelper.initialize(getContext());
                            StartupHelper.registerPushToken(getContext());
                        } catch (Exception e) {
                            // push setup failures are ignored
                        }
                        break;
                }
            }
        };

        // All three views share one listener, which routes each click by view id.
        findView(R.id.action_iv_back).setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        findView(R.id.setting_menu_push).setOnClickListener(clickListener);
    }

    public final void loadPaymentAccount() {
        // Titles and section visibility are set first; the cached account then fills the form at
        // once, and the async dispatch may later refill it. The same listener is given for both
        // callbacks and branches on payload.posted: the not-posted branch runs the fetch and the
        // posted branch applies its result.
        updateTitles();

        paymentAccount = LoginTracker.loadKycStatus(UserSession.userId);
        fillFormFields();

        EventDispatcher dispatcher = new EventDispatcher();
        dispatcher.setCallbacks(loadCallback, loadCallback);
        dispatcher.dispatchAsync();
    }

    public final void updateTitles() {
        // Only the chosen section is made visible here; the other sections keep whatever
        // visibility the layout gives them.
        if (accountType == ResultCodes.resultLogin) {
            titleText.setText(ResourceUtils.getString2(R.string.withdraw_paytm));
            subtitleText.setText(ResourceUtils.getString2(R.string.withdraw_paytm_tip));
            mobileLayout.setVisibility(View.VISIBLE);
        } else if (accountType == ResultCodes.resultPay) {
            titleText.setText(ResourceUtils.getString2(R.string.withdraw_upi));
            subtitleText.setText(ResourceUtils.getString2(R.string.withdraw_upi_tip));
            upiLayout.setVisibility(View.VISIBLE);
        } else if (accountType == ResultCodes.resultShare) {
            titleText.setText(ResourceUtils.getString2(R.string.withdraw_bank));
            subtitleText.setText(ResourceUtils.getString2(R.string.withdraw_bank_tip));
            bankLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void fillFormFields() {
        if (accountType == ResultCodes.resultLogin) {
            // For the mobile type the stored number is read from faceUrl; with no stored value the
            // mobile input gets focus and the button is left as the layout sets it.
            if (paymentAccount != null && !StringUtils.isEmpty(paymentAccount.faceUrl)) {
                String phone = paymentAccount.faceUrl;
                enteredValue = phone;
                if (StringUtils.isEmpty(enteredValue)) {
                    mobileInput.requestFocus();
                } else {
                    mobileInput.setText(phone);
                    submitButton.setEnabled(true);
                    submitButton.setBackground(ResourceUtils.getDrawable2(R.drawable.dr_btn_shape));
                    submitButton.setVisibility(View.VISIBLE);
                }

                // This runs after the enable step, so a paytmStatus of 2 wins: a stored phone with
                // status 2 ends with the under-review text on a disabled button.
                if (paymentAccount.paytmStatus == 2) {
                    submitButton.setText(ResourceUtils.getString2(R.string.account_under_review));
                    submitButton.setEnabled(false);
                    submitButton.setBackground(ResourceUtils.getDrawable2(R.drawable.dr_btn_ok_shape));
                    submitButton.setVisibility(View.VISIBLE);
                }
            } else {
                mobileInput.requestFocus();
            }
        } else if (accountType == ResultCodes.resultPay) {
            // For the UPI type the stored id is read from aadhaarNumber.
            if (paymentAccount != null && !StringUtils.isEmpty(paymentAccount.aadhaarNumber)) {
                String upi = paymentAccount.aadhaarNumber;
                enteredValue = upi;
                upiInput.setText(upi);
                if (!StringUtils.isEmpty(enteredValue)) {
                    submitButton.setEnabled(true);
                    submitButton.setBackground(ResourceUtils.getDrawable2(R.drawable.dr_btn_shape));
                    submitButton.setVisibility(View.VISIBLE);
                }
            } else {
                upiInput.requestFocus();
            }
        } else if (accountType == ResultCodes.resultShare) {
            // Whether a stored bank account exists depends only on passportNumber; the IFSC from
            // voterId and the bank name from docNumber are copied even when empty.
            if (paymentAccount != null && !StringUtils.isEmpty(paymentAccount.passportNumber)) {
                String bankAccount = paymentAccount.passportNumber;
                String ifsc = paymentAccount.voterId;
                String bankName = paymentAccount.docNumber;

                enteredValue = bankAccount;
                ifscValue = ifsc;
                bankNameValue = bankName;

                bankAccountInput.setText(bankAccount);
                ifscInput.setText(ifsc);
                bankNameInput.setText(bankName);

                if (!StringUtils.isEmpty(enteredValue)) {
                    submitButton.setEnabled(true);
                    submitButton.setBackground(ResourceUtils.getDrawable2(R.drawable.dr_btn_shape));
                    submitButton.setVisibility(View.VISIBLE);
                }
            } else {
                bankAccountInput.requestFocus();
            }
        }
    }

    public final void sendAccountRequest() {
        // The dialog is shown before the dispatch and cancelled in submitCallback's posted branch.
        showProgressDialog();
        EventDispatcher dispatcher = new EventDispatcher();
        dispatcher.setCallbacks(submitCallback, submitCallback);
        dispatcher.dispatchAsync();
    }

    public final void showProgressDialog() {
        if (progressDialog2 == null) {
            progressDialog2 = getLoadingDialog();
            progressDialog2.setTitle(R.string.submitting_order);
            progressDialog2.setCancelable(true);
        }
        progressDialog2.show();
    }

    public PayloadListener loadCallback = new PayloadListener() {
        @Override
        public void onPayload(Payload payload) {
            // Not-posted branch: a non-null third value is queued on the owning dispatcher and
            // scheduled for delivery. Otherwise a second value equal to 304 closes the screen
            // through messageHandler, but only when no cached account exists. Any other second
            // value does nothing.
            if (!payload.posted) {
                Payload requestPayload = LoginActions.fetchKycStatus();
                if (requestPayload.getThird() != null) {
                    payload.getOwnerDispatcher().addPrimary(requestPayload);
                    payload.getOwnerDispatcher().scheduleHandlerMessage();
                } else if (requestPayload.getSecond() != null) {
                    if (requestPayload.getSecond().equals(304) && paymentAccount == null) {
                        messageHandler.sendEmptyMessage(1);
                    }
                }
            } else {
                // Posted branch: first false shows the third value as a toast; first true casts
                // the third value to KycStatus and refills the form; a null first changes nothing.
                if (payload.getFirst() != null) {
                    if (payload.getFirst().equals(false)) {
                        DialogUtils.showToast(getActivity(), payload.getThird().toString());
                    } else if (payload.getFirst().equals(true)) {
                        paymentAccount = (KycStatus) payload.getThird();
                        fillFormFields();
                    }
                }
            }
        }
    };

    public PayloadListener submitCallback = new PayloadListener() {
        @Override
        public void onPayload(final Payload payload) {
            if (!payload.posted) {
                // The fields come from the validateInput call just before. accountId holds the
                // phone, UPI id or bank account, and type holds the type. ifsc and bankName are
                // only set for the bank type and stay null otherwise.
                AuthResult pick = new AuthResult();
                pick.accountId = enteredValue;
                pick.ifsc = ifscValue;
                pick.type = accountType;
                pick.bankName = bankNameValue;
                Payload requestPayload = LoginActions.bindAccount(pick);
                payload.getOwnerDispatcher().addPrimary(requestPayload);
                payload.getOwnerDispatcher().scheduleHandlerMessage();
            } else {
                // The button and the dialog are reset before the outcome is checked, so they are
                // cleared for failures and for a null first value too.
                submitButton.setEnabled(true);
                progressDialog2.cancel();
                if (payload.getFirst() != null) {
                    if (payload.getFirst().equals(false)) {
                        DialogUtils.showToast(getActivity(), payload.getThird().toString());
                    } else if (payload.getFirst().equals(true)) {
                        // A non-empty String third value is shown as given; an empty string, a
                        // non-String value or null shows the default success text instead.
                        if (payload.getThird() != null && payload.getThird() instanceof String) {
                            if (StringUtils.isEmpty(payload.getThird().toString())) {
                                DialogUtils.showToast(getActivity(), getResources2().getString(R.string.msg_add_withdraw_account_sucess));
                            } else {
                                DialogUtils.showToast(getActivity(), payload.getThird().toString());
                            }
                        } else {
                            DialogUtils.showToast(getActivity(), getResources2().getString(R.string.msg_add_withdraw_account_sucess));
                        }

                        // After the toast, task 3 is launched and event 170 is posted with
                        // "nofince" set to 175; finish runs last.
                        TaskLauncher.launch(3, true);
                        Intent intent = new Intent();
                        intent.putExtra("nofince", 175);
                        EventBus.getDefault().postEvent(170, intent);

                        getActivity().finish();
                    }
                }
            }
        }
    };

    /**
     * Each branch checks its fields in order and stops at the first failure, toasting and usually
     * focusing the field at fault; on success it stores the values that submitCallback sends.
     */
    public final boolean validateInput() {
        if (accountType == ResultCodes.resultLogin) {
            String phone = mobileInput.getText().toString();
            String phoneConfirm = mobileConfirmInput.getText().toString();

            // Any phone under 10 characters is rejected first: "98765" fails here, while
            // "9876543210" with an identical confirmation passes and is stored from the confirm
            // field.
            if (phone.length() < 10) {
                DialogUtils.showToast(getContext(), ResourceUtils.getString2(R.string.err_phone_short));
                mobileInput.requestFocus();
                return false;
            } else if (StringUtils.isEmpty(phone)) {
                DialogUtils.showToast(getContext(), ResourceUtils.getString2(R.string.err_phone_empty));
                mobileInput.requestFocus();
                return false;
            } else if (StringUtils.isEmpty(phoneConfirm)) {
                DialogUtils.showToast(getContext(), ResourceUtils.getString2(R.string.err_confirm_empty));
                mobileConfirmInput.requestFocus();
                return false;
            } else if (!phone.equals(phoneConfirm)) {
                DialogUtils.showToast(getContext(), ResourceUtils.getString2(R.string.err_confirm_mismatch));
                mobileConfirmInput.requestFocus();
                return false;
            } else {
                enteredValue = phoneConfirm;
                return true;
            }
        } else if (accountType == ResultCodes.resultPay) {
            String upi = upiInput.getText().toString();
            String upiConfirm = upiConfirmInput.getText().toString();

            // The id must contain "@" and be at least 4 characters: "ab@c" passes this check but
            // "a@b" fails. The confirmation is then compared exactly, with no trimming or case
            // folding, and a mismatch does not move focus.
            if (!upi.contains("@") || upi.length() < 4) {
                DialogUtils.showToast(getContext(), "Please enter the correct UPI id!");
                upiInput.requestFocus();
                return false;
            } else if (!upi.equals(upiConfirm)) {
                DialogUtils.showToast(getContext(), ResourceUtils.getString2(R.string.err_confirm_mismatch));
                return false;
            } else if (StringUtils.isEmpty(upi)) {
                DialogUtils.showToast(getContext(), "Input UPI id empty!");
                upiInput.requestFocus();
                return false;
            } else {
                enteredValue = upi;
                return true;
            }
        } else if (accountType == ResultCodes.resultShare) {
            String bankAccount = bankAccountInput.getText().toString();
            String bankAccountConfirm = bankAccountConfirmInput.getText().toString();
            String ifsc = ifscInput.getText().toString();
            String bankName = bankNameInput.getText().toString();

            if (StringUtils.isEmpty(bankAccount)) {
                DialogUtils.showToast(getContext(), "Input Bank account number empty!");
                bankAccountInput.requestFocus();
                return false;
            } else if (StringUtils.isEmpty(bankAccountConfirm) || !bankAccount.equals(bankAccountConfirm)) {
                DialogUtils.showToast(getContext(), "Account no. does not match");
                bankAccountConfirmInput.requestFocus();
                return false;
            } else if (StringUtils.isEmpty(ifsc)) {
                DialogUtils.showToast(getContext(), "Input IFSC code empty!");
                ifscInput.requestFocus();
                return false;
            } else if (StringUtils.isEmpty(bankName)) {
                DialogUtils.showToast(getContext(), "Input Bank name empty!");
                bankNameInput.requestFocus();
                return false;
            } else {
                // All three bank values are stored together, and only after every check has
                // passed.
                enteredValue = bankAccount;
                ifscValue = ifsc;
                bankNameValue = bankName;
                return true;
            }
        }

        // Reached for an account type that matches none of the three constants, so the click
        // handler re-enables the button and sends nothing.
        return false;
    }

    /**
     * Built during construction with the no-argument constructor, so it runs on the Looper of the
     * constructing thread. It handles only what == 1, which loadCallback sends when the fetch
     * fails with nothing cached; that case shows a toast and closes the screen.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                DialogUtils.showToast(getActivity(), "Failed to obtain information");
                getActivity().finish();
            }
        }
    };
}
