/*
 * Shows a panel for choosing between a real account (mode 1) and a demo account (mode 2), with a
 * formatted balance for each and buttons to close, switch mode or deposit. Each constructor runs
 * init, which finds the views, then applies the session's current mode, then wires one shared
 * click listener. Choosing a mode records it in UserSession, highlights that option and shows its
 * check icon, reports it through the optional callback as invoke(1, mode) and hides the panel. The
 * demo deposit button resets the stores, posts an event, resets the demo balance text and reports
 * the unchanged mode.
 */
package com.app.client.ui.widget.layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.app.client.R;
import com.brasaNex.core.uiBase.ViewType;

import java.text.DecimalFormat;

import app.event.ObjectCallback;
import app.event.bus.EventBus;
import app.ui.util.ResourceUtils;
import app.bootstrap.store.LoginTracker;
import app.core.logic.bootstrap.store.StoreInitializer;
import app.core.logic.bootstrap.store.StoreManager;
import app.model.data.Measurements;
import app.media.item.KycStatus;
import app.session.UserSession;
import app.analytics.events.AnalyticsEvents;
import app.analytics.events.AnalyticsTracker;
import app.ui.splash.PageRouter;
import app.startup.AppStarter;

/*
 * Lets the user pick the account (Real or Demo).
 */

public class AccountSelectLayout extends LinearLayout {

    public LinearLayout rootLayout;

    public RelativeLayout firstOption;

    public RelativeLayout secondOption;

    public TextView balanceText;

    public TextView demoBalanceText;

    public ImageView demoButton;

    public ImageView depositButton;

    public ImageView firstAccountIcon;

    public ImageView secondAccountIcon;

    /**
     * Shared by setBalances and setDemoUserAccount; it is created in setupFormat, so it stays null
     * until init has run.
     */
    public DecimalFormat amountFormat;

    public View closeButton;

    /**
     * Last value passed to setMode; init replaces this initial 1 with the session's mode.
     */
    public int mode = 1;

    /**
     * Optional listener, where null skips notification; it is still null while the constructor
     * runs, so the setMode call made by init reports nothing.
     */
    public ObjectCallback callBack;

    public AccountSelectLayout(Context context) {
        super(context);
        init();
    }

    public AccountSelectLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AccountSelectLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // 1 = real account, 2 = demo account
    public void setMode(int newMode) {
        // Any value other than 1 or 2 is stored without touching UserSession, the highlight or the
        // icons, yet it still reaches the callback and still hides the panel.
        mode = newMode;
        if (1 == mode) {
            UserSession.setAccountMode(1);
            firstOption.setBackgroundColor(ResourceUtils.getColor(R.color.panelsColor));
            secondOption.setBackgroundColor(Color.TRANSPARENT);

            firstAccountIcon.setVisibility(VISIBLE);
            secondAccountIcon.setVisibility(GONE);
        } else if (2 == mode) {
            UserSession.setAccountMode(2);
            firstOption.setBackgroundColor(Color.TRANSPARENT);
            secondOption.setBackgroundColor(ResourceUtils.getColor(R.color.panelsColor));

            firstAccountIcon.setVisibility(GONE);
            secondAccountIcon.setVisibility(VISIBLE);
        }
        // Runs only after UserSession and the views are updated, passing 1 as the first argument
        // and the mode as the second.
        if (callBack != null) {
            callBack.invoke(1, mode);
        }
        // Picking a mode closes the panel even when the mode did not change.
        setVisibility(GONE);
    }

    public final void init() {
        // Order matters: setupFormat calls setMode, which uses the option views and icons, so
        // findViews must run first.
        findViews();
        setupFormat();
        setupClickListeners();
    }

    public void setCallBack(ObjectCallback callBack) {
        this.callBack = callBack;
    }

    /**
     * this will set the account balances in the respective fields
     *
     * @param userAccount   Real account balance
     * @param demoAccount   Demo account balance
     */
    public void setBalances(Measurements userAccount, Measurements demoAccount) {
        // A null account leaves its previous text in place; a balance of 1234.567 shows as
        // ₹1,234.57 in an English locale because of the two-digit limit set in setupFormat.
        if (userAccount != null) {
            balanceText.setText("₹" + amountFormat.format(userAccount.balance));
        }
        if (demoAccount != null) {
            demoBalanceText.setText("₹" + amountFormat.format(demoAccount.balance));
        }
    }

    public void setDemoUserAccount(Measurements userAccount) {
        demoBalanceText.setText("₹" + amountFormat.format(userAccount.balance));
    }

    public void setupFormat() {
        // The default locale's pattern decides grouping and the decimal symbol, and only the
        // maximum number of fraction digits is changed, so 10000 formats as 10,000 with no
        // decimals in an English locale.
        amountFormat = new DecimalFormat();
        amountFormat.setMaximumFractionDigits(2);

        // Demo mode starts on mode 2 and otherwise on mode 1; setMode also hides this
        // layout, so it begins GONE after construction.
        if (UserSession.isDemoMode()) {
            setMode(2);
        } else {
            setMode(1);
        }
    }

    public final void findViews() {
        // With this view as the root, inflate attaches the layout's children here and returns this
        // view, so rootLayout is the widget itself and the cast holds.
        rootLayout = (LinearLayout) inflate(getContext(), R.layout.layout_account_mode_select, this);
        closeButton = rootLayout.findViewById(R.id.main_close_btn);

        firstOption = rootLayout.findViewById(R.id.btn_first_setting_option);
        secondOption = rootLayout.findViewById(R.id.btn_second_setting_option);

        balanceText = rootLayout.findViewById(R.id.txt_balance);
        demoBalanceText = rootLayout.findViewById(R.id.txt_demo_deposit_balance);

        firstAccountIcon = rootLayout.findViewById(R.id.selected_account_icon);
        secondAccountIcon = rootLayout.findViewById(R.id.demo_selected_account_icon);

        depositButton = rootLayout.findViewById(R.id.deposit_btn);
        demoButton = rootLayout.findViewById(R.id.demo_deposit_btn);

    }

    public final void setupClickListeners() {
        // One listener serves all five buttons and dispatches on the id of the clicked view.
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.main_close_btn:
                        // Closing only hides the panel, leaving the mode and the callback
                        // untouched.
                        setVisibility(GONE);
                        break;
                    case R.id.btn_first_setting_option:
                        AnalyticsTracker.trackEvent(getContext(), AnalyticsEvents.accRealClick);
                        // The real option is applied only when exitToLogin returns true; otherwise
                        // the panel is just hidden and the mode stays as it was.
                        if (UserSession.exitToLogin(AppStarter.mainTab, true, true, 3)) {
                            setMode(1);
                        } else {
                            setVisibility(GONE);
                        }
                        break;
                    case R.id.btn_second_setting_option:
                        AnalyticsTracker.trackEvent(getContext(), AnalyticsEvents.accPracticeClick);
                        // The demo option has no such check and is applied at once.
                        setMode(2);
                        break;
                    case R.id.deposit_btn:
                        AnalyticsTracker.trackEvent(getContext(), "Btn_Deposit_MainWallet");
                        AnalyticsTracker.logDonate();
                        // Same check as the real option; when it returns false nothing else
                        // happens and the panel stays visible.
                        if (UserSession.exitToLogin(AppStarter.mainTab, true, true, 3)) {
                            KycStatus kycStatus = LoginTracker.loadKycStatus(UserSession.userId);
                            // A null status takes the phone-binding route, as does a status that
                            // reports that no verification is needed.
                            if (kycStatus != null && kycStatus.isVerificationNeeded()){
                                PageRouter.open(ViewType.VDeposit, getContext(), null);
                            } else {
                                PageRouter.open(ViewType.VUserBindPhone, getContext(), null);
                            }
                        }
                        break;
                    case R.id.demo_deposit_btn:
                        // The stores are cleared and re-initialised before event 175 is posted, so
                        // the reset comes before any handler the event reaches.
                        StoreManager.clearAll();
                        StoreInitializer.reset();
                        Intent intent = new Intent();
                        intent.putExtra("nofince", 173);
                        EventBus.getDefault().postEvent(175, intent);

                        // This fixed text bypasses amountFormat, so it always shows two decimals
                        // whatever the locale.
                        demoBalanceText.setText("₹10000.00");


                        // The callback gets the current mode unchanged, and unlike setMode this
                        // branch leaves the panel visible.
                        if (callBack != null) {
                            callBack.invoke(1, mode);
                        }
                        break;
                }
            }
        };

        // Each of these views must exist in the inflated layout, or setting its listener throws a
        // NullPointerException during construction.
        closeButton.setOnClickListener(onClickListener);
        firstOption.setOnClickListener(onClickListener);
        secondOption.setOnClickListener(onClickListener);
        depositButton.setOnClickListener(onClickListener);
        demoButton.setOnClickListener(onClickListener);
    }
}
