/*
 * Routes server push messages by a numeric type code to logout, order bookkeeping, analytics,
 * background tasks, queued dialogs and EventBus broadcasts. handleResponse parses the JSON text
 * held in the Author's name, reads the optional "result" object and the "type" code (0 when
 * absent), and passes both to dispatchCode, whose switch has one case per known code. Order
 * updates are broadcast as EventBus event 171 carrying type 2 or 1 in the intent, while refresh
 * pushes post event 174 and a settled real order posts event 175. Every path returns false.
 */
package app.dispatch;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.brasaNex.core.tools.TextTagContext.ServerTag;

import app.analytics.events.AnalyticsEvents;
import app.analytics.events.AnalyticsTracker;
import app.api.LoginManager;
import app.bootstrap.store.LoginTracker;
import app.bootstrap.store.OrderStatusStore;
import app.bootstrap.store.OrderTracker;
import app.bootstrap.store.RecordStore;
import app.bootstrap.store.SessionHelper;
import app.core.base.AppContext;
import app.util.JsonUtils;
import app.util.StringUtils;
import app.deeplink.span.DeepLinkUtil;
import app.dialog.queue.DialogDispatcher;
import app.event.bus.EventBus;
import app.media.item.KycStatus;
import app.model.ButtonConfig;
import app.model.author.Author;
import app.session.UserSession;
import app.task.TaskFactory;
import app.task.TaskManager;
import app.task.schedule.TaskLauncher;
import app.ui.platform.DialogUtils;
import app.ui.platform.TradeTextFormatter;

public class MessageDispatcher {
    public static boolean handleResponse(Author cmd) {
        // A name that does not parse into a JSON object returns false; otherwise both branches
        // call dispatchCode the same way, with result null when the message has no result object.
        JSONObject json = JsonUtils.parseObject(cmd.name);
        if (json != null) {
            JSONObject result = JsonUtils.getJsonObject(json, "result");
            int type = JsonUtils.getInt(json, "type", 0);
            if (result != null) {
                return dispatchCode(cmd, type, result);
            }
            return dispatchCode(cmd, type, null);
        }
        return false;
    }

    public static boolean dispatchCode(Author cmd, int type, JSONObject result) {
        switch (type) {
            case 100057: {
                // Shows the server message if there is one, logs the user out and opens the login
                // screen through a deep link on the current activity.
                String msg = JsonUtils.getString(result, "msg");
                if (!StringUtils.isEmpty(msg)) {
                    DialogUtils.showToast(AppContext.getContext(), msg);
                }
                LoginManager.logout();
                DeepLinkUtil.open(AppContext.getActivityHolder().activity, ServerTag.open_login, null);
                return false;
            }
            case 100006: {
                String orderSn = JsonUtils.getString(result, "orderSn");
                if (!StringUtils.isEmpty(orderSn)) {
                    int status = JsonUtils.getInt(result, "status", 0);
                    // Only a status whose display text is exactly "Success" counts as settled. The
                    // tracked order is removed when its count is positive, so the analytics events
                    // fire only while OrderTracker still holds it.
                    String statusName = TradeTextFormatter.getTradeStatusText(status);
                    if (statusName.equals("Success")) {
                        int amount = OrderTracker.getOrderCount(orderSn);
                        if (amount > 0 && AppContext.getContext() != null) {
                            OrderTracker.removeOrder(orderSn);
                            AnalyticsTracker.trackEvent(AppContext.getContext(), AnalyticsEvents.depositUserSuccess);
                            AnalyticsTracker.logPurchase(amount);
                        }
                        TaskLauncher.launch(2, true);
                        RecordStore.incrementDepositCount();
                    }
                    String msg = JsonUtils.getString(result, "msg");
                    // Every message with an order number is broadcast as event 171 with type 2,
                    // whatever its status.
                    Intent intent = new Intent();
                    intent.putExtra("data", orderSn);
                    intent.putExtra("type", 2);
                    intent.putExtra("resultMsg", msg);
                    intent.putExtra("status", status);
                    intent.putExtra("nofince", 174);
                    EventBus.getDefault().postEvent(171, intent);
                }
                return false;
            }
            case 100058: {
                String orderSn = JsonUtils.getString(result, "orderSn");
                if (!StringUtils.isEmpty(orderSn)) {
                    int status = JsonUtils.getInt(result, "status", 0);
                    int code = TradeTextFormatter.getStatusCategory(status);
                    int oldStatus = OrderStatusStore.getStatus(orderSn);
                    JsonUtils.getString(result, "msg");
                    // A repeat of the stored status is ignored, so counters and dialogs fire once
                    // per status change. For example, with 3 stored, a push of 3 does nothing,
                    // while a push of 4 runs the category branch, saves 4 and posts event 171 with
                    // type 1.
                    if (status != oldStatus) {
                        // Category 1 counts a withdrawal and shows dialog kind 2 with 1; category
                        // 0 relaunches task 2 and shows the same dialog kind with 0; other
                        // categories only save and broadcast.
                        if (code == 1) {
                            RecordStore.incrementWithdrawCount();
                            DialogDispatcher.show(2, 1, false, false);
                        } else if (code == 0) {
                            TaskLauncher.launch(2, true);
                            DialogDispatcher.show(2, 0, false, false);
                        }
                        OrderStatusStore.saveStatus(orderSn, status);
                        Intent intent = new Intent();
                        intent.putExtra("data", orderSn);
                        intent.putExtra("type", 1);
                        intent.putExtra("status", status);
                        intent.putExtra("nofince", 174);
                        EventBus.getDefault().postEvent(171, intent);
                    }
                }
                return false;
            }
            case 100059: {
                Intent intent = new Intent();
                // Posts the refresh broadcast on event 174 whether or not a user is logged in,
                // unlike 100062.
                intent.putExtra("nofince", 170);
                EventBus.getDefault().postEvent(174, intent);
                return false;
            }
            case 100061: {
                // A userId above 0 is the only condition for queuing the user sync task.
                if (UserSession.userId > 0) {
                    TaskManager.getInstance().addTask(TaskFactory.createUserSyncTask());
                }
                return false;
            }
            case 100062: {
                // Does what 100061 does and also posts the refresh broadcast on event 174, both
                // only for a positive userId.
                if (UserSession.userId > 0) {
                    TaskManager.getInstance().addTask(TaskFactory.createUserSyncTask());
                    Intent intent = new Intent();
                    intent.putExtra("nofince", 170);
                    EventBus.getDefault().postEvent(174, intent);
                }
                return false;
            }
            case 100064: {
                if (result != null) {
                    // The button layout is parsed straight from result and queued as dialog kind
                    // 5.
                    ButtonConfig btnCfg = new ButtonConfig();
                    btnCfg.parseJson(result);
                    DialogDispatcher.show(5, btnCfg, false, false);
                }
                return false;
            }
            case 100010: {
                if (UserSession.userId > 0) {
                    TaskLauncher.launch(2, true);
                }
                // A settled real order: the real history and the trade result read it from event
                // 175 with nofince 170.
                if (result != null) {
                    Intent intent = new Intent();
                    intent.putExtra("nofince", 170);
                    intent.putExtra("data", result.toJSONString());
                    EventBus.getDefault().postEvent(175, intent);
                }
                return false;
            }
            case 100060: {
                if (result != null) {
                    // result is handed to task 4 as its data; a missing result schedules nothing.
                    TaskLauncher.scheduleWithData(4, false, false, true, false, result);
                }
                return false;
            }
            case 100048: {
                // userStatus defaults to -2 when absent, so only an explicit 0 logs the user out;
                // the status is stored in both places before that check.
                int status = JsonUtils.getInt(result, "userStatus", -2);
                SessionHelper.updateUserStatus(status);
                RecordStore.updateStatus(status);
                if (status == 0) {
                    DialogUtils.showToast(AppContext.getContext(), "Your account has been violated and has been banned by the system");
                    LoginManager.logout();
                    DeepLinkUtil.open(AppContext.getActivityHolder().activity, ServerTag.open_login, null);
                    return false;
                }

                // For any status other than 0, the same result is parsed as KYC data and tracked
                // only when applyResponse accepts it.
                KycStatus kycStatus = new KycStatus();
                if (kycStatus.applyResponse(result)) {
                    LoginTracker.trackKycStatus(kycStatus);
                }
                return false;
            }
            default:
                return false;
        }
    }
}
