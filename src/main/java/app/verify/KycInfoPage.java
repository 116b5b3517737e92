/*
 * Reads the ID form and submits it through an EventDispatcher whose one listener runs twice: first
 * to call the server, then to show the outcome. The document field carries the form from the click
 * to that first pass. The submit button stays disabled in between.
 */
package app.verify;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.client.R;
import com.brasaNex.core.uiBase.activity.BaseActivity;

import app.account.login.LoginActions;
import app.analytics.events.AnalyticsEvents;
import app.analytics.events.AnalyticsTracker;
import app.event.EventDispatcher;
import app.event.Payload;
import app.event.PayloadListener;
import app.event.bus.EventBus;
import app.ui.platform.DialogUtils;
import app.ui.screen.ActivityPresenter;

/**
 * The ID verification page (VUserUpdateCard): PAN or Aadhaar, its number, the name on it and the
 * date of birth (yyyy-mm-dd) go to the server through LoginActions.submitKycDocument, and its
 * answer is shown. After a success the KYC record is read again and the wallet is told (event 170,
 * nofince 175).
 */
public class KycInfoPage extends ActivityPresenter {

    public RadioButton panButton;
    public EditText numberInput;
    public EditText nameInput;
    public EditText birthInput;
    public TextView submitButton;
    public DocumentSelection document;

    public KycInfoPage(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void applyParams(Object params) {
        // Without permission 1 the page closes before the layout is inflated, so none of the view
        // fields get set.
        if (!checkPermission(1)) {
            getActivity2().finish();
            return;
        }

        inflateLayout(R.layout.activity_kyc_info);
        panButton = findView(R.id.kyc_pan);
        numberInput = findView(R.id.kyc_number);
        nameInput = findView(R.id.kyc_name);
        birthInput = findView(R.id.kyc_birth);
        submitButton = findView(R.id.kyc_submit);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both the back arrow and submit, so any click that is not the
                // back arrow counts as a submit.
                if (v.getId() == R.id.action_iv_back) {
                    getActivity2().finish();
                    return;
                }
                // Stays disabled until the posted pass re-enables it, so repeated taps cannot
                // start a second submission while one is pending.
                submitButton.setEnabled(false);
                // A fresh selection is made per click: a checked radio picks PAN and an unchecked
                // one Aadhaar, and the trimmed texts fill value, label and hint.
                document = new DocumentSelection();
                if (panButton.isChecked()) {
                    document.selectPan();
                } else {
                    document.selectAadhaar();
                }
                document.value = numberInput.getText().toString().trim();
                document.label = nameInput.getText().toString().trim();
                document.hint = birthInput.getText().toString().trim();
                EventDispatcher dispatcher = new EventDispatcher();
                // The same listener is set for both callbacks, and payload.posted tells the
                // request pass from the result pass.
                dispatcher.setCallbacks(submitCallback, submitCallback);
                dispatcher.dispatchAsync();
            }
        };
        findView(R.id.action_iv_back).setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);

        AnalyticsTracker.trackEvent(getContext(), AnalyticsEvents.viewInKycInfo);
    }

    public PayloadListener submitCallback = new PayloadListener() {
        @Override
        public void onPayload(Payload payload) {
            // In the unposted pass the server answer becomes the new payload, and a TRUE first
            // element calls fetchKycStatus before that answer is queued for the posted pass.
            if (!payload.posted) {
                Payload answer = LoginActions.submitKycDocument(document);
                if (Boolean.TRUE.equals(answer.getFirst())) {
                    LoginActions.fetchKycStatus();
                }
                payload.getOwnerDispatcher().addPrimary(answer);
                payload.getOwnerDispatcher().scheduleHandlerMessage();
                return;
            }
            // String.valueOf shows the text "null" when the answer has no third element. Only a
            // TRUE first element posts the wallet event and closes the page, so a failure leaves
            // the form open for correction.
            submitButton.setEnabled(true);
            DialogUtils.showToast(getActivity2(), String.valueOf(payload.getThird()));
            if (Boolean.TRUE.equals(payload.getFirst())) {
                Intent intent = new Intent();
                intent.putExtra("nofince", 175);
                EventBus.getDefault().postEvent(170, intent);
                getActivity2().finish();
            }
        }
    };
}
