/*
 * Gates a deposit screen behind a permission check, then inflates its layout and wires two
 * buttons. The back button closes the activity. The deposit button logs two analytics events and
 * routes to one of two pages, chosen by the current user's stored KYC status.
 */
package app.wallet.transaction;

import com.app.client.R;
import android.view.View;
import android.widget.TextView;

import com.brasaNex.core.uiBase.ViewType;
import com.brasaNex.core.uiBase.activity.BaseActivity;

import app.analytics.events.AnalyticsTracker;
import app.bootstrap.store.LoginTracker;
import app.media.item.KycStatus;
import app.session.UserSession;
import app.ui.screen.ActivityPresenter;
import app.ui.splash.PageRouter;

/**
 * Deposit entry page
 */
public class DepositEntryPage extends ActivityPresenter {

    public TextView depositButton;

    public DepositEntryPage(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void applyParams(Object object) {
        // When checkPermission(1) fails, the activity is finished before any layout is inflated,
        // so none of the later setup steps run.
        if (!checkPermission(1)) {
            getActivity2().finish();
            return;
        }

        inflateLayout(R.layout.activity_deposit_wallet);
        // findViews must run before bindClickListeners, which attaches the listener to the
        // depositButton that findViews assigns.
        findViews();
        onReady();
        bindClickListeners();
    }

    /**
     * Find views from layout
     */
    public final void findViews() {
        depositButton = findView(R.id.deposit);
    }

    /**
     * Bind click listeners
     */
    public final void bindClickListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.backButton:
                        getActivity2().finish();
                        break;

                    case R.id.deposit:
                        AnalyticsTracker.trackEvent(getContext(), "Btn_Deposit_VWithdraw");
                        AnalyticsTracker.logDonate();
                        // A null status, or one whose isVerificationNeeded() is false, goes to the
                        // phone-binding page; only a non-null status reporting true opens the
                        // deposit page.
                        KycStatus kycStatus = LoginTracker.loadKycStatus(UserSession.userId);
                        if (kycStatus != null && kycStatus.isVerificationNeeded()) {
                            PageRouter.open(ViewType.VDeposit, getContext(), null);
                        } else {
                            PageRouter.open(ViewType.VUserBindPhone, getContext(), null);
                        }
                        break;
                }
            }
        };

        findView(R.id.backButton).setOnClickListener(clickListener);
        depositButton.setOnClickListener(clickListener);
    }

    public final void onReady() {
    }

}
