/*
 * Screen for binding a phone number by one-time code: the user asks for a code, then submits the
 * phone number and code together. Each button press builds an EventDispatcher whose listener runs
 * twice, first with an unposted payload to queue the network request and then with the posted
 * result to update the UI. The countdown field is shared by the send callback, the restore step
 * and countdownHandler, which counts it down once per second while the send button stays disabled.
 * bindViews must run before restoreCountdown and bindClickListeners, since both use the bound
 * views.
 */
package app.otp;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brasaNex.core.model.param.VerificationCodeModelEnum;
import com.brasaNex.core.uiBase.ViewType;
import com.brasaNex.core.uiBase.activity.BaseActivity;

import app.R;
import app.account.login.AppStartupService;
import app.account.login.LoginActions;
import app.analytics.events.AnalyticsEvents;
import app.analytics.events.AnalyticsTracker;
import app.bootstrap.store.TimeUtil;
import app.event.EventDispatcher;
import app.event.Payload;
import app.event.PayloadListener;
import app.event.bus.EventBus;
import app.net.http.NetworkUtils;
import app.ui.dialog.LoadingDialog;
import app.ui.platform.DialogUtils;
import app.ui.splash.PageRouter;
import app.ui.splash.SplashBaseActivity;
import app.ui.util.ResourceUtils;
import app.util.StringUtils;
import app.verify.VerificationRequest;

public class OtpPresenter extends SplashBaseActivity {

    public EditText phoneEdit;

    public EditText otpEdit;

    public TextView commitView;

    public TextView sendOtpView;

    public LoadingDialog loadingDialog;

    /**
     * Seconds left before a new code may be requested; 0 means none is running.
     */
    public long countdown =  0;

    /**
     * Called twice per send: without posted it queues the verify-code request for the entered
     * phone, with posted it reads getFirst() as success and getThird() as the message.
     */
    public PayloadListener sendOtpCallback = new PayloadListener() {
        @Override
        public void onPayload(Payload payload) {
            if (!payload.posted) {
                VerificationRequest verificationRequest = new VerificationRequest();
                verificationRequest.codeModel = VerificationCodeModelEnum.bindCp;
                verificationRequest.imageCode = false;
                verificationRequest.phone = phoneEdit.getText().toString().trim();
                Payload p = AppStartupService.requestVerifyCode(verificationRequest);
                payload.getOwnerDispatcher().addPrimary(p);
                payload.getOwnerDispatcher().scheduleHandlerMessage();
            } else {
                // Uses getThird() as the toast only when it is a non-empty String, else a fixed
                // text, then re-enables the button so the user can retry at once.
                if (payload.getFirst().equals(false)) { // if failed
                    if (payload.getThird() == null || !(payload.getThird() instanceof String)) {
                        DialogUtils.showToast(getActivity(),"Send OTP err!");
                    } else if (StringUtils.isEmpty(payload.getThird().toString())) {
                        DialogUtils.showToast(getActivity(),"Send OTP err!");
                    } else {
                        DialogUtils.showToast(getActivity(), payload.getThird().toString());
                    }
                    sendOtpView.setText(ResourceUtils.getString2(R.string.re_send));
                    sendOtpView.setTextColor(ResourceUtils.getColor(R.color.be99670000));
                    sendOtpView.setEnabled(true);
                } else if (payload.getFirst().equals(true)) { //if success
                    // The stored send time lets restoreCountdown resume the wait if the screen is
                    // reopened within 60 seconds.
                    TimeUtil.saveOtpSendTime();
                    countdown = 60;
                    countdownHandler.sendEmptyMessage(0);
                    DialogUtils.showToast(getActivity(), payload.getThird().toString());
                }
            }
        }
    };

    /**
     * Same two-pass pattern as sendOtpCallback, queuing the bind request with the trimmed phone
     * and code.
     */
    public PayloadListener commitCallback = new PayloadListener() {
        @Override
        public void onPayload(Payload payload) {
            if (!payload.posted) {
                Payload p = LoginActions.bindPhone(phoneEdit.getText().toString().trim(), otpEdit.getText().toString().trim());
                payload.getOwnerDispatcher().addPrimary(p);
                payload.getOwnerDispatcher().scheduleHandlerMessage();
            } else {
                // The dialog is cancelled on both outcomes; on failure only the commit button is
                // re-enabled for a retry.
                loadingDialog.cancel();
                if (payload.getFirst().equals(false)) { // if failed
                    DialogUtils.showToast(getActivity(),payload.getThird().toString());
                    commitView.setEnabled(true);
                }
                else if (payload.getFirst().equals(true)) { //if success
                    AnalyticsTracker.trackEvent(getContext(), AnalyticsEvents.bindOtpSuccess);
                    AnalyticsTracker.logAddPaymentInfo();

                    Intent ii = new Intent();
                    ii.putExtra("nofince", 172);
                    // Event 170 is posted with extra "nofince" set to 172 before the screen
                    // closes.
                    EventBus.getDefault().postEvent(170, ii);

                    DialogUtils.showToast(getActivity(),payload.getThird().toString());
                    PageRouter.open(ViewType.VDeposit, getContext(), null);
                    getActivity().finish();
                }
            }
        }
    };

    /**
     * Message 0 shows the current count and starts the ticks; message 1 is the one-second tick.
     * Removing pending 1s before each schedule keeps a single tick queued, so a repeated start
     * cannot speed up the count. From 60 the label runs 60s down to 0s, and the tick after 0s
     * re-enables the button, about 61 seconds in all.
     */
    public Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://设置倒计时文案
                    sendOtpView.setText(countdown+"s");
                    sendOtpView.setTextColor(ResourceUtils.getColor(R.color.bf999999));
                    removeMessages(1);
                    sendEmptyMessageDelayed(1,1000);
                    break;
                case 1://倒计时递减，结束后设置可点文案

                    if(countdown > 0){
                        countdown--;
                        sendOtpView.setText(countdown+"s");
                        removeMessages(1);
                        sendEmptyMessageDelayed(1,1000);
                    }else {
                        sendOtpView.setEnabled(true);
                        sendOtpView.setText(ResourceUtils.getString2(R.string.re_send));
                        sendOtpView.setTextColor(ResourceUtils.getColor(R.color.be99670000));
                        removeMessages(1);
                    }
                    break;
            }
        }
    };

    public OtpPresenter(BaseActivity activity) {
        super(activity);
    }


    @Override
    public void applyParams(Object data) {

        // Without permission 1 the activity closes before any layout is inflated or views bound.
        if (!checkPermission(1)) {
            getActivity().finish();
            return;
        }

        inflateLayout(R.layout.activity_otp);

        bindViews();

        restoreCountdown();

        bindClickListeners();

        AnalyticsTracker.trackEvent(getContext(), "Open_otpView");
    }

    //恢复 可能出现的倒计时
    public final void restoreCountdown() {
        // Seconds since the last successful send, taken from the stored time. A value outside 0 to
        // 60 (no recent send, or a clock moved backwards) leaves no countdown. Example: sent 15
        // seconds ago gives tmSec 15 and countdown 45; at exactly 60 the countdown is 0, so the
        // button is disabled and re-enabled on the first tick.
        long tmSec = (System.currentTimeMillis() - TimeUtil.getOtpSendTime()) / 1000;
        countdown = tmSec;
        if(tmSec > 60 || tmSec < 0 ){
            countdown = 0;
        }else {
            countdown = 60 - countdown;
            sendOtpView.setEnabled(false);
            countdownHandler.sendEmptyMessage(0);
        }
    }

    public final void bindViews() {
        phoneEdit = findView(R.id.otpTelEditView);
        otpEdit = findView(R.id.otpEditView);
        sendOtpView = findView(R.id.otpSendView);
        commitView = findView(R.id.otpCommitView);
    }

    public final void bindClickListeners() {
        // One listener serves all four views and branches on the clicked view id.
        View.OnClickListener clickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.headBackView:
                        getActivity().finish();
                        break;
                    case R.id.otpSendView:
                        // Disabled before validation so a second tap cannot start another send;
                        // re-enabled only when validation fails, otherwise it stays off until the
                        // send fails or the countdown ends.
                        sendOtpView.setEnabled(false);
                        AnalyticsTracker.trackEvent(getContext(), "Send_otp");
                        if (validateSendInput()) {
                            sendOtp();
                        }else {
                            sendOtpView.setEnabled(true);
                        }
                        break;
                    case R.id.otpCommitView:
                        AnalyticsTracker.trackEvent(getContext(), "Commit_otp");
                        commit();
                        break;
                    case R.id.otpEditView:
                        AnalyticsTracker.trackEvent(getContext(), "Input_otp_click");
                        break;
                }
            }
        };
        findView(R.id.headBackView).setOnClickListener(clickListener);
        sendOtpView.setOnClickListener(clickListener);
        otpEdit.setOnClickListener(clickListener);
        commitView.setOnClickListener(clickListener);
    }

    

    public final void commit() {
        // Validation runs before the network check, so bad input shows its message even when
        // offline.
        if (!validateCommitInput()) {
            return;
        }

        if (NetworkUtils.isNetworkAvailable()) {
            // Disabled until commitCallback reports failure; on success the activity finishes
            // instead.
            commitView.setEnabled(false);
            requestCommit();
        } else {
            DialogUtils.createNetworkSettingsDialog(getActivity());
        }
    }

    public final void sendOtp() {

        // The button text shows loading until sendOtpCallback replaces it with the retry label or
        // the countdown.
        sendOtpView.setText(ResourceUtils.getString2(R.string.loading));
        sendOtpView.setTextColor(ResourceUtils.getColor(R.color.bf999999));
        EventDispatcher eventDispatcher = new EventDispatcher();
        eventDispatcher.setCallbacks(sendOtpCallback, sendOtpCallback);
        eventDispatcher.dispatchAsync();

    }

    public void requestCommit() {
        showLoading();

        EventDispatcher eventDispatcher = new EventDispatcher();
        eventDispatcher.setCallbacks(commitCallback, commitCallback);
        eventDispatcher.dispatchAsync();
    }

    /**
     * Builds and shows the dialog only while the field is null; commitCallback cancels it without
     * clearing the field.
     */
    public final void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = getLoadingDialog();
            loadingDialog.setTitle(R.string.loading);
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        }
    }

    public boolean validateSendInput(){

        String phoneNumber = phoneEdit.getText().toString().trim();

        // Only emptiness is checked here; the phone format is left to the server request.
        if (StringUtils.isEmpty(phoneNumber)) {
            DialogUtils.showMessageRes(getActivity(), R.string.pls_enter_phone_number);
            return false;
        }

        return true;
    }

    public boolean validateCommitInput() {

        String phoneNumber = phoneEdit.getText().toString().trim();

        String otpCode = otpEdit.getText().toString().trim();

        if (StringUtils.isEmpty(phoneNumber)) {
            DialogUtils.showMessageRes(getActivity(), R.string.pls_enter_phone_number);
            phoneEdit.requestFocus();
            return false;
        }

        // The code must be exactly six characters after trimming; on failure focus goes to the
        // code field with the cursor at its end.
        if (otpCode.length()!=6) {
            DialogUtils.showToast(getActivity(), ResourceUtils.getFormattedString(R.string.pls_enter_otp, 6));
            otpEdit.requestFocus();
            otpEdit.setSelection(otpEdit.getText().length());
            return false;
        }

        return true;
    }

    @Override
    public void destroy() {
        // Cancelled before super.destroy() so the dialog does not outlive its activity.
        if (loadingDialog != null) loadingDialog.cancel();
        super.destroy();
    }

}
