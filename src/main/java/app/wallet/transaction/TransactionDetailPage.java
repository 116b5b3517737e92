/*
 * Shows one wallet transaction passed as JSON under the "data" intent extra, and finishes the
 * activity when that extra is empty or does not parse. The views are filled according to likeCount
 * (1 withdrawal, 2 deposit) and the derived status text. For a Failed status it shows a locally
 * stored reason and also fires an asynchronous request whose callback can fill reasonText. The
 * chat button and that callback share three flags so the order summary goes to chat at most once,
 * either on the tap or after the reply arrives.
 */
package app.wallet.transaction;

import com.app.client.R;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasaNex.core.uiBase.activity.BaseActivity;

import app.account.login.AccountRequests;
import app.core.base.AppContext;
import app.util.JsonUtils;
import app.core.common.util.MoneyFormatter;
import app.util.StringUtils;
import app.util.TimeUtils;
import app.bootstrap.store.ImSettings;
import app.bootstrap.store.TransactionReasons;
import app.event.EventDispatcher;
import app.event.Payload;
import app.event.PayloadListener;
import app.model.data.ResultCodes;
import app.model.detail.DetailRecord;
import app.ui.platform.DialogUtils;
import app.ui.platform.TradeTextFormatter;
import app.ui.screen.ActivityPresenter;
import app.ui.StartupHelper;
import app.ui.util.ResourceUtils;
import support.chat.ChatHelper;

/**
 * Transaction detail page
 */
public class TransactionDetailPage extends ActivityPresenter {

    public TextView titleText;
    public ImageView statusImage;
    public TextView statusText;
    public TextView dateText;
    public TextView transactionIdText;
    public TextView amountText;
    public TextView amountLabelText;
    public TextView netAmountText;
    public RelativeLayout bankInfoLayout;
    public TextView accountLabelText;
    public TextView accountText;
    public RelativeLayout copyLayout;
    public TextView reasonText;

    public DetailRecord transaction;
    /**
     * These three flags are only ever set to true, never reset, so once orderSent is true neither
     * the click handler nor responseCallback sends again.
     */
    public boolean actionClicked = false; // Whether chat button was clicked
    public boolean orderSent = false; // Whether order info was sent to chat
    public boolean responseReceived = false; // Whether request callback was received

    public TransactionDetailPage(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void applyParams(Object object) {
        inflateLayout(R.layout.activity_list_record);
        // findViews runs first because loadTransactionData writes to the views. If
        // loadTransactionData finishes the activity early, bindClickListeners still runs, and the
        // copy handler checks transaction for null.
        findViews();
        loadTransactionData();
        bindClickListeners();
    }

    /**
     * Build transaction info string
     */
    public final String buildTransactionInfo() {
        // Returns an empty string unless likeCount is 1 or 2. Otherwise it builds four
        // newline-separated lines (type, status, id and the current reasonText), so the reason is
        // whatever is displayed at the moment of the call.
        String message = "";
        if (transaction != null) {
            if (transaction.likeCount == 1) {
                message = message + "Type: Withdraw" + "\n";
                message = message + "Status:" + TradeTextFormatter.getStatusText(transaction.likeCount, transaction.commentCount) + "\n";
                message = message + "Transaction ID: " + transaction.title + "\n";
                message = message + "Reason: " + reasonText.getText().toString().trim();
            } else if (transaction.likeCount == 2) {
                message = message + "Type: Deposit" + "\n";
                message = message + "Status:" + TradeTextFormatter.getStatusText(transaction.likeCount, transaction.commentCount) + "\n";
                message = message + "Transaction ID: " + transaction.title + "\n";
                message = message + "Reason: " + reasonText.getText().toString().trim();
            }
        }
        return message;
    }

    /**
     * Load and display order data
     */
    public final void loadTransactionData() {
        // Chat is initialized with the stored app id and key only when it is not already enabled.
        if (!ChatHelper.isEnabled()) {
            ChatHelper.init(AppContext.getInstance().application, ImSettings.getAppId(), ImSettings.getAppKey());
        }

        String data = getIntent().getStringExtra("data");
        if (StringUtils.isEmpty(data)) {
            getActivity2().finish();
            return;
        }
        // An empty extra and a failed parse both finish the activity and return before any view is
        // filled.
        transaction = JsonUtils.parseObject(data, DetailRecord.class);
        if (transaction == null) {
            getActivity2().finish();
            return;
        } else {
            if (transaction.likeCount == 1) {
                titleText.setText("Withdrawal");
                statusImage.setImageDrawable(ResourceUtils.getDrawable2(R.drawable.ic_withdraw_success));
                amountLabelText.setText("Withdraw Amount");

                // For withdrawals, pageCount picks the label shown beside description; any value
                // other than the three result codes hides the bank info block.
                if (transaction.pageCount == ResultCodes.resultLogin) {
                    bankInfoLayout.setVisibility(View.VISIBLE);
                    accountLabelText.setText("Paytm No.");
                    accountText.setText(transaction.description);
                } else if (transaction.pageCount == ResultCodes.resultPay) {
                    bankInfoLayout.setVisibility(View.VISIBLE);
                    accountLabelText.setText("UPI ID");
                    accountText.setText(transaction.description);
                } else if (transaction.pageCount == ResultCodes.resultShare) {
                    bankInfoLayout.setVisibility(View.VISIBLE);
                    accountLabelText.setText("Bank");
                    accountText.setText(transaction.description);
                } else {
                    bankInfoLayout.setVisibility(View.GONE);
                }
            } else if (transaction.likeCount == 2) {
                titleText.setText(ResourceUtils.getString2(R.string.s_deposit_success));
                statusImage.setImageDrawable(ResourceUtils.getDrawable2(R.drawable.ic_deposit_success));
                amountLabelText.setText("Deposit Amount");
            }
        }

        transactionIdText.setText(transaction.title);
        // amountText shows price and netAmountText shows score, each passed through MoneyFormatter
        // and prefixed with a rupee sign.
        amountText.setText("₹ " + MoneyFormatter.formatAmount(transaction.price));
        netAmountText.setText("₹ " + MoneyFormatter.formatAmount(transaction.score));

        dateText.setText(TimeUtils.formatDate(transaction.endTime));
        statusText.setText(TradeTextFormatter.getStatusText(transaction.likeCount, transaction.commentCount));

        // The status string from likeCount and commentCount is compared literally; a status other
        // than Failed, Processing or Success leaves reasonText untouched.
        String status = TradeTextFormatter.getStatusText(transaction.likeCount, transaction.commentCount);
        if ("Failed".equals(status)) {
            // A locally stored reason is shown right away, but sendInfoRequest still runs, and its
            // reply may overwrite the reason through responseCallback.
            String reason = TransactionReasons.getReason(transaction.title, transaction.likeCount);
            if (!StringUtils.isEmpty(reason)) {
                reasonText.setText(reason);
            }
            sendInfoRequest();
        } else if ("Processing".equals(status)) {
            // Writing the status before hiding the view keeps reasonText non-empty, so a chat tap
            // sends the summary immediately without waiting for a reply that is never requested.
            reasonText.setText(status);
            reasonText.setVisibility(View.GONE);
        } else if ("Success".equals(status)) {
            reasonText.setText(status);
            reasonText.setVisibility(View.GONE);
        }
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

                    case R.id.chat:
                        try {
                            StartupHelper.initialize(getContext());
                            StartupHelper.registerPushToken(getContext());
                            actionClicked = true;
                            // Example: status Failed, no stored reason, reply not yet back. The
                            // tap sets actionClicked but sends nothing, and responseCallback sends
                            // later when the reply arrives. If the reply came first,
                            // responseReceived is true and the tap sends at once.
                            if (!orderSent) {
                                if (!StringUtils.isEmpty(reasonText.getText().toString().trim()) || responseReceived) {
                                    ChatHelper.sendMessage(buildTransactionInfo(), "OrdInfo", getContext());
                                    orderSent = true;
                                }
                            }
                        } catch (Exception e) {
                        }
                        break;

                    case R.id.copyLayout:
                        // Copies the transaction id only when a record was parsed and its title is
                        // non-empty, then shows a confirmation message.
                        if (transaction != null && !StringUtils.isEmpty(transaction.title)) {
                            ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboardManager.setText(transaction.title);
                            DialogUtils.showMessageRes(AppContext.getContext(), R.string.s_order_id_copied);
                        }
                        break;
                }
            }
        };

        findView(R.id.backButton).setOnClickListener(clickListener);
        findView(R.id.chat).setOnClickListener(clickListener);
        copyLayout.setOnClickListener(clickListener);
    }

    /**
     * Find views from layout
     */
    public final void findViews() {
        titleText = findView(R.id.title);
        statusImage = findView(R.id.statusImage);
        statusText = findView(R.id.statusText);
        dateText = findView(R.id.dateText);
        transactionIdText = findView(R.id.transactionIdText);
        amountText = findView(R.id.amountText);
        amountLabelText = findView(R.id.amountLabelText);
        netAmountText = findView(R.id.netAmountText);
        bankInfoLayout = findView(R.id.bankInfoLayout);
        accountLabelText = findView(R.id.accountLabelText);
        accountText = findView(R.id.accountText);
        copyLayout = findView(R.id.copyLayout);
        reasonText = findView(R.id.reasonText);
    }

    public final void sendInfoRequest() {
        EventDispatcher dispatcher = new EventDispatcher();
        // The same listener is given for both callbacks, and it tells the two phases apart by
        // msg.posted.
        dispatcher.setCallbacks(responseCallback, responseCallback);
        dispatcher.dispatchAsync();
    }

    public PayloadListener responseCallback = new PayloadListener() {
        @Override
        public void onPayload(Payload msg) {
            // In the unposted phase it builds a withdraw or deposit query payload keyed by the
            // transaction id, queues it on the owning dispatcher and schedules it.
            if (!msg.posted) {
                // Query the order's failure reason
                Payload payload = null;
                if (transaction.likeCount == 1) {
                    payload = AccountRequests.buildWithdrawPayload(transaction.title);
                } else if (transaction.likeCount == 2) {
                    payload = AccountRequests.buildDepositPayload(transaction.title);
                }
                msg.getOwnerDispatcher().addPrimary(payload);
                msg.getOwnerDispatcher().scheduleHandlerMessage();
            } else {
                // This flag is set before the result is checked, so a later chat tap sends even
                // when the reply carried no usable reason.
                responseReceived = true;
                // reasonText is replaced only when getFirst() is Boolean.TRUE and getThird() is a
                // non-empty String.
                if (msg != null && msg.getFirst() != null && msg.getFirst().equals(Boolean.TRUE)) {
                    if (msg.getThird() != null && msg.getThird() instanceof String) {
                        String reason = (String) msg.getThird();
                        if (!StringUtils.isEmpty(reason)) {
                            reasonText.setText(reason);
                        }
                    }
                }

                // The summary is sent here only if the user already tapped chat while waiting;
                // otherwise the next tap sends it.
                if (!orderSent) {
                    if (actionClicked) {
                        ChatHelper.sendMessage(buildTransactionInfo(), "OrdInfo", getContext());
                        orderSent = true;
                    }
                }
            }
        }
    };
}
