/*
 * Shows the user's wallet: a balance line, a menu of wallet and withdrawal-setup entries, and
 * withdraw and deposit buttons. applyParams inflates the layout and then runs initViews, loadData,
 * bindClicks and registerEvents in that order, because loadData and the handlers need the views
 * found by initViews. The fields userAccount, userWallet, balanceInfo, withdrawTypes and
 * withdrawType are shared state: loadData seeds them from local stores, dataCallback replaces the
 * KYC status once the async fetch returns, and bus events reload, reset or bump them. Each change
 * is followed by refreshMenu or refreshBalanceText to redraw, and menu taps reach other screens
 * through menuListener by entry id.
 */
package app.ui.wallet;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.app.client.R;
import com.app.client.ui.widget.layout.SettingListView;
import com.brasaNex.core.uiBase.ViewType;
import com.brasaNex.core.uiBase.activity.BaseActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

import app.account.login.LoginActions;
import app.bootstrap.store.ImSettings;
import app.bootstrap.store.LoginTracker;
import app.bootstrap.store.RecordStore;
import app.model.ViewStyle;
import app.model.data.Measurements;
import app.model.data.ResultCodes;
import app.media.item.KycStatus;
import app.media.item.MediaItem;
import app.ui.platform.DialogUtils;
import app.ui.platform.TradeTextFormatter;
import app.analytics.events.AnalyticsTracker;
import app.ui.screen.ActivityPresenter;
import app.ui.screen.IntentBuilder;
import app.session.ChannelOptions;
import app.session.UserSession;
import app.task.schedule.TaskLauncher;
import app.event.EventDispatcher;
import app.event.ObjectCallback;
import app.event.Payload;
import app.event.PayloadListener;
import app.event.bus.EventSubscriber;
import app.event.bus.SubscriptionRegistry;
import app.ui.util.ResourceUtils;
import app.util.JsonUtils;
import app.util.StringUtils;
import app.ui.splash.PageRouter;
import app.ui.StartupHelper;

public class WalletPage extends ActivityPresenter {

    /**
     * KYC status from LoginTracker or from the async fetch; when null, withdraw launches task 3,
     * deposit opens the bind-phone screen and hasMultipleWithdrawTypes returns false.
     */
    public KycStatus userWallet;
    /**
     * Stored account record; when null, refreshMenu returns early, withdraw launches task 1 and a
     * fetched KYC status is not kept.
     */
    public MediaItem userAccount;

    public TextView withdrawBadge;

    public TextView balanceText;
    /**
     * Created in loadData, so it must exist before refreshBalanceText formats a non-null
     * balanceInfo.
     */
    public DecimalFormat amountFormat;
    public Measurements balanceInfo;
    /**
     * Parsed list of withdraw type codes, each read as an Integer; withdrawType is its first
     * element and stays 0 while no non-empty list has been loaded.
     */
    public JSONArray withdrawTypes;
    public int withdrawType;

    public LinearLayout withdrawButton;
    public LinearLayout depositButton;

    public SettingListView walletList;
    public SettingListView withdrawList;

    /**
     * errCode is the ViewStyle id set in initViews and refreshMenu: 1 opens history, 2 the KYC
     * card, 3 to 5 the withdraw-info screen with the matching type code, 6 phone binding; any
     * other id does nothing.
     */
    public ObjectCallback menuListener = new ObjectCallback() {
        @Override
        public void invoke(int errCode, Object deco) {
            switch(errCode) {
                case 1:
                    PageRouter.open(ViewType.VUserWDHistory, getContext(), null);
                    break;

                case 2:
                    PageRouter.open(ViewType.VUserUpdateCard, getContext(), null);
                    break;

                case 3:
                    PageRouter.open(ViewType.VUserUpdateWithdrawInfo, getContext(), IntentBuilder.buildTypeIntent(ResultCodes.resultLogin));
                    break;

                case 4:
                    PageRouter.open(ViewType.VUserUpdateWithdrawInfo, getContext(), IntentBuilder.buildTypeIntent(ResultCodes.resultPay));
                    break;

                case 5:
                    PageRouter.open(ViewType.VUserUpdateWithdrawInfo, getContext(), IntentBuilder.buildTypeIntent(ResultCodes.resultShare));
                    break;

                case 6:
                    PageRouter.open(ViewType.VUserBindPhone, getContext(), null);
                    break;
            }
        }
    };

    /**
     * On the first pass, when posted is false, the KYC status is fetched and handed back to the
     * dispatcher. The second pass receives the result. getFirst() false means getThird() holds an
     * error message to show. getFirst() true means getThird() holds a KycStatus.
     */
    public PayloadListener dataCallback = new PayloadListener() {
        @Override
        public void onPayload(Payload dispatcher) {
            if(!dispatcher.posted) {
                dispatcher.getOwnerDispatcher().addPrimary(LoginActions.fetchKycStatus());
                dispatcher.getOwnerDispatcher().scheduleHandlerMessage();
                return;
            }

            if(dispatcher.getFirst() != null) {
                // A Boolean first value other than true or false, or a null one, leaves state and
                // the menu untouched.
                if(dispatcher.getFirst().equals(false)) {
                    String error = dispatcher.getThird().toString();
                    DialogUtils.showToast(getActivity2(), error);
                } else if(dispatcher.getFirst().equals(true)) {
                    // Both fields receive the same object; refreshMenu still runs when no account
                    // is loaded but returns at once.
                    if(userAccount != null) {
                        userAccount.kycStatus = (KycStatus) dispatcher.getThird();
                        userWallet = (KycStatus) dispatcher.getThird();
                    }

                    refreshMenu();
                }
            }
        }
    };

    public WalletPage(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void applyParams(Object params) {
        inflateLayout(R.layout.page_wallet);

        initViews();
        loadData();
        bindClicks();
        registerEvents();
    }

    public final void loadData() {
        // The same flag also decides whether initViews and refreshMenu add the KYC and
        // withdraw-method entries.
        if(ChannelOptions.isVersionBlocked()) {
            withdrawButton.setVisibility(View.VISIBLE);
        } else {
            withdrawButton.setVisibility(View.GONE);
        }

        // Runs before refreshMenu so the menu can list the configured withdraw types.
        loadWithdrawTypes();

        // At most two fraction digits, rounded half-even; for example 1234.567 formats as 1,234.57
        // under an English default locale.
        amountFormat = new DecimalFormat();
        amountFormat.setMaximumFractionDigits(2);

        userAccount = RecordStore.findRecordById(UserSession.userId);
        userWallet = LoginTracker.loadKycStatus(UserSession.userId);

        balanceInfo = UserSession.loadUserProfile(true);
        refreshBalanceText();

        refreshMenu();

        // dataCallback is given as both callbacks, so the same listener handles the first pass and
        // the posted result.
        EventDispatcher dispatcher = new EventDispatcher();
        dispatcher.setCallbacks(dataCallback, dataCallback);
        dispatcher.dispatchAsync();
    }

    public final void bindClicks() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(v.getId()) {
                    // withdraw button
                    case R.id.ll_wallet_withdraw: {
                        // The withdraw checks run in a fixed order: account, KYC record, deposit
                        // count, primary ID status, then the chosen method's details; the first
                        // that fails decides the screen.
                        if(userAccount == null) {
                            TaskLauncher.launch(1, true);
                            return;
                        }

                        if(userWallet == null) {
                            TaskLauncher.launch(3, true);
                            return;
                        }

                        // With no recorded deposit the plain withdraw screen opens before any KYC
                        // check, so depositCount 0 skips everything below.
                        if(userAccount.depositCount < 1) {
                            PageRouter.open(ViewType.VWithdraw, getContext(), null);
                            return;
                        }

                        if(userWallet.primaryIdStatus != 1) {
                            DialogUtils.showToast(getContext(), ResourceUtils.getString2(R.string.err_kyc_needed));
                            PageRouter.open(ViewType.VUserUpdateCard, getContext(), null);
                        } else {
                            // Only the first configured type is checked. With withdrawTypes
                            // holding just resultPay and an empty aadhaarNumber, the user is sent
                            // to fill in that method; with two or more types the missing details
                            // are not checked here and the withdraw screen opens.
                            if(withdrawType == ResultCodes.resultLogin) {
                                if(userWallet.paytmStatus != 1 && !hasMultipleWithdrawTypes()) {
                                    PageRouter.open(ViewType.VUserUpdateWithdrawInfo, getContext(), IntentBuilder.buildTypeIntent(withdrawType));
                                    return;
                                }
                            } else if(withdrawType == ResultCodes.resultPay) {
                                if(StringUtils.isEmpty(userWallet.aadhaarNumber) && !hasMultipleWithdrawTypes()) {
                                    PageRouter.open(ViewType.VUserUpdateWithdrawInfo, getContext(), IntentBuilder.buildTypeIntent(withdrawType));
                                    return;
                                }
                            } else if(withdrawType == ResultCodes.resultShare) {
                                if(StringUtils.isEmpty(userWallet.passportNumber) && !hasMultipleWithdrawTypes()) {
                                    PageRouter.open(ViewType.VUserUpdateWithdrawInfo, getContext(), IntentBuilder.buildTypeIntent(withdrawType));
                                    return;
                                }
                            }

                            PageRouter.open(ViewType.VUserWithdraw, getContext(), IntentBuilder.buildTypeIntent(withdrawType));
                        }
                    }
                    break;

                    // deposit button
                    case R.id.ll_wallet_deposit: {
                        AnalyticsTracker.trackEvent(getContext(), "Btn_Deposit_MainWallet");
                        AnalyticsTracker.logDonate();

                        // The deposit screen opens only when the stored status reports
                        // verification needed; a null status goes to phone binding.
                        if(userWallet != null && userWallet.isVerificationNeeded()) {
                            PageRouter.open(ViewType.VDeposit, getContext(), null);
                        } else {
                            PageRouter.open(ViewType.VUserBindPhone, getContext(), null);
                        }
                    }
                    break;

                    // guide text
                    case R.id.tv_wallet_help:
                        // Any Exception thrown while starting up or registering the push token is
                        // caught and ignored, so the tap has no visible result on failure.
                        try {
                            StartupHelper.initialize(getContext());
                            StartupHelper.registerPushToken(getContext());
                        } catch (Exception e) {

                        }
                        break;
                }
            }
        };

        findView(R.id.tv_wallet_help).setOnClickListener(listener);
        withdrawButton.setOnClickListener(listener);
        depositButton.setOnClickListener(listener);
    }

    public final void initViews() {
        withdrawBadge = findView(R.id.tv_withdraw_badge);
        balanceText = findView(R.id.tv_wallet_balance);
        withdrawButton = findView(R.id.ll_wallet_withdraw);
        depositButton = findView(R.id.ll_wallet_deposit);

        walletList = findView(R.id.list_wallet_menu);
        walletList.editable = false;
        walletList.itemListener = menuListener;

        withdrawList = findView(R.id.list_withdraw_menu);
        withdrawList.editable = false;
        withdrawList.itemListener = menuListener;

        // The first ViewStyle argument is the id menuListener later receives as errCode.
        ArrayList<ViewStyle> data = new ArrayList<ViewStyle>(8);
        data.add(new ViewStyle(1, "Transactions", R.mipmap.ic_wallet_records, false));
        walletList.setItems(data, 1);

        // Only the KYC entry is added here; refreshMenu later replaces this list once an account
        // is loaded.
        if(ChannelOptions.isVersionBlocked()) {
            data = new ArrayList<ViewStyle>(8);
            data.add(new ViewStyle(2, getResources2().getString(R.string.wallet_menu_kyc), R.mipmap.ic_wallet_kyc, false));
            withdrawList.setItems(data, 1);

            withdrawBadge.setVisibility(View.VISIBLE);
        }
    }

    public final void registerEvents() {
        SubscriptionRegistry registry = new SubscriptionRegistry();
        // On this channel, nofince 170 and 171 reload the profile with false and redraw the
        // balance, and 172 adds one to the local deposit count, which lifts the depositCount gate
        // in the withdraw click.
        registry.subscribe(171,
                new EventSubscriber() {
                    @Override
                    public void onEvent(Integer messId, Object deco, Object subject) {
                        if(deco instanceof Intent) {
                            Intent intent = (Intent) deco;
                            int id = intent.getIntExtra("nofince", -1);
                            switch(id) {
                                case 170:
                                case 171:
                                    balanceInfo = UserSession.loadUserProfile(false);
                                    refreshBalanceText();
                                    break;

                                case 172:
                                    if(userAccount != null) userAccount.depositCount++;
                                    break;

                                // Only type 2 changes state: a non-empty data extra whose status
                                // maps to the text "Success" counts one more deposit.
                                case 174: {
                                    int all = intent.getIntExtra("type", 0);
                                    if(all == 1) {
                                        String data = intent.getStringExtra("data");
                                        int status = intent.getIntExtra("status", 0);
                                    } else if(all == 2) {
                                        String data = intent.getStringExtra("data");
                                        int status = intent.getIntExtra("status", 0);

                                        if(!StringUtils.isEmpty(data)) {
                                            if(TradeTextFormatter.getTradeStatusText(status).equals("Success")) {
                                                if(userAccount != null) userAccount.depositCount++;
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                });

        // On this channel, 168 reloads the profile with true, 170 clears account, balance and KYC
        // so the balance shows zero and withdraw launches task 1, 171 and 175 reload account and
        // KYC, 172 reloads KYC only and 176 reloads the withdraw types.
        registry.subscribe(170,
                new EventSubscriber() {
                    @Override
                    public void onEvent(Integer messId, Object deco, Object subject) {
                        if(deco instanceof Intent) {
                            Intent intent = (Intent) deco;
                            int id = intent.getIntExtra("nofince", -1);
                            switch(id) {
                                case 168:
                                    balanceInfo = UserSession.loadUserProfile(true);
                                    refreshBalanceText();
                                    break;

                                case 170: {
                                    userAccount = null;
                                    balanceInfo = null;
                                    refreshBalanceText();
                                    userWallet = null;
                                }
                                break;

                                case 171:
                                case 175:
                                    userAccount = RecordStore.findRecordById(UserSession.userId);
                                    userWallet = LoginTracker.loadKycStatus(UserSession.userId);
                                    refreshMenu();
                                    break;

                                case 172:
                                    userWallet = LoginTracker.loadKycStatus(UserSession.userId);
                                    refreshMenu();
                                    break;

                                case 176: {
                                    loadWithdrawTypes();
                                    refreshMenu();
                                }
                                break;
                            }
                        }
                    }
                });

        // nofince 169 and 170 reload the profile only when the data extra is non-empty; its
        // content is not read.
        registry.subscribe(175,
                new EventSubscriber() {
                    @Override
                    public void onEvent(Integer messId, Object deco, Object subject) {
                        if(deco instanceof Intent) {
                            Intent intent = (Intent) deco;
                            int id = intent.getIntExtra("nofince", -1);
                            switch(id) {
                                case 169:
                                case 170:
                                    String data = intent.getStringExtra("data");
                                    if(!StringUtils.isEmpty(data)) {
                                        balanceInfo = UserSession.loadUserProfile(false);
                                        refreshBalanceText();
                                    }
                                    break;
                            }
                        }
                    }
                });
        register(registry);
    }

    public final void loadWithdrawTypes() {
        // When the stored JSON is empty, or parses to null or an empty array, the earlier
        // withdrawTypes and withdrawType stay in place.
        String data = ImSettings.getWithdrawTypeJson();
        if(!StringUtils.isEmpty(data)) {
            withdrawTypes = JsonUtils.parseArray(data);
            if(withdrawTypes != null && withdrawTypes.size() > 0) {
                withdrawType = (Integer) withdrawTypes.get(0);
            }
        }
    }

    public final void refreshMenu() {
        // Returning here leaves withdrawList as initViews or the last refresh left it.
        if(userAccount == null) return;

        ArrayList<ViewStyle> data = new ArrayList<ViewStyle>(8);
        // Entries are built in order: KYC, then one entry per configured type in array order, then
        // phone binding; codes that match none of the three constants add nothing.
        if(ChannelOptions.isVersionBlocked()) {
            data.add(new ViewStyle(2, getResources2().getString(R.string.wallet_menu_kyc), R.mipmap.ic_wallet_kyc, false));

            if(withdrawTypes != null && withdrawTypes.size() > 0) {
                for(int i = 0; i < withdrawTypes.size(); i++) {
                    int type = (Integer) withdrawTypes.get(i);
                    if(type == ResultCodes.resultLogin) {
                        data.add(new ViewStyle(3, getResources2().getString(R.string.withdraw_paytm), R.mipmap.ic_wallet_paytm, false));
                    }

                    if(type == ResultCodes.resultPay) {
                        data.add(new ViewStyle(4, getResources2().getString(R.string.withdraw_upi), R.mipmap.ic_wallet_bank, false));
                    }

                    if(type == ResultCodes.resultShare) {
                        data.add(new ViewStyle(5, getResources2().getString(R.string.withdraw_bank), R.mipmap.ic_wallet_bank, false));
                    }
                }
            }
        }

        // Reads the stored status afresh instead of the userWallet field, so a status held only in
        // memory does not affect this part.
        KycStatus wallet = LoginTracker.loadKycStatus(UserSession.userId);
        // A missing status, or one not needing verification, adds the phone-binding entry and
        // always shows the badge; otherwise the badge follows the channel flag.
        if(wallet == null || !wallet.isVerificationNeeded()) {
            data.add(new ViewStyle(6, getResources2().getString(R.string.wallet_bind_phone), R.mipmap.ic_wallet_phone, false));

            withdrawBadge.setVisibility(View.VISIBLE);
        } else {
            if(ChannelOptions.isVersionBlocked()) {
                withdrawBadge.setVisibility(View.VISIBLE);
            } else {
                withdrawBadge.setVisibility(View.GONE);
            }
        }

        // The whole list is replaced on each call, so repeated refreshes do not add duplicate
        // entries.
        withdrawList.setItems(data, 1);
    }

    public final void refreshBalanceText() {
        if(balanceInfo != null) {
            String price = "\u20B9";
            price += amountFormat.format(balanceInfo.balance);

            balanceText.setText(price);
        } else {
            balanceText.setText("\u20B90.0");
        }
    }

    /**
     * With a KYC record, a null list counts as several types; otherwise size 0 or 2 give true and
     * only size 1 gives false, which makes the withdraw click require the method details.
     */
    public final boolean hasMultipleWithdrawTypes() {
        if(userWallet == null) return false;

        if(withdrawTypes == null) return true;

        if(withdrawTypes.size() != 1) {
            return true;
        } else {
            return false;
        }
    }
}
