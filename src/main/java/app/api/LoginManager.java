/*
 * Runs one login attempt at a time and reports its outcome as an integer status plus an optional
 * message. create() first tears down any previous manager through reset(), then stores a new one
 * in a static field and, when broadcasting is chosen, registers a LoginReceiver that forwards
 * login broadcasts to that manager's callback. The password and session login methods call
 * LoginActions, then on success queue a user sync task, post bus events, bind a push token and
 * report a status through sendResult(). logout() clears the session and scheduled work, then
 * reconnects the socket. The static loggingIn flag is set when a login or logout starts and
 * cleared only by sendResult().
 */
package app.api;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.brasaNex.core.platform.BRExt;
import com.brasaNex.core.tools.TextTagContext.ServerTag;
import com.brasaNex.platform.tools.AppLogs;

import app.core.base.AppContext;
import app.event.ObjectCallback;
import app.event.Payload;
import app.event.bus.EventBus;
import app.core.base.util.Cleaner;
import app.util.StringUtils;
import app.account.login.LoginActions;
import app.bootstrap.store.DeviceUtils;
import app.bootstrap.store.PmsManager;
import app.bootstrap.store.SessionHelper;
import app.device.identity.OpenUdidProvider;
import app.deeplink.span.DeepLinkUtil;
import app.verify.AppLinkConfig;
import app.verify.EmptyResult;
import app.dispatch.Singleton;
import app.obnodor.ObnoDor;
import app.session.UserSession;
import app.socket.SocketManager;
import app.task.TaskFactory;
import app.task.TaskManager;
import app.core.sdk.task.prepare.Preparer;
import app.task.schedule.TaskLauncher;
import app.task.schedule.TaskScheduler;
import app.startup.ActivityStack;

public class LoginManager {
    /**
     * Replaced by create() and set to null by reset(), so getInstance() returns null before the
     * first create() and after any reset().
     */
    public static LoginManager instance;
    public boolean useBroadcast = false;
    public LoginManager.LoginReceiver receiver = null;
    public ObjectCallback callback = null;
    public String account = null;
    public String password = null;
    public EmptyResult profile;
    public AppLinkConfig session;

    public static boolean loggingIn;
    public static boolean loginPending;

    /**
     * handle user logout
     */
    public static void logout() {
        loggingIn = true;
        // Logout clears singletons and stops scheduled tasks before the session is wiped, so
        // nothing still running acts on the old account.
        Singleton.clearInstance();
        TaskScheduler.shutdown();

        // This status 2 goes through SessionHelper, not through this class's sendStatus, so no
        // login callback or broadcast is sent.
        SessionHelper.sendStatus(2);

        Cleaner.clear();

        UserSession.setAccountMode(2);
        UserSession.clearSession(true);

        ActivityStack.finishAll(false);

        Preparer.prepare();
        
        Intent intent = new Intent();
        intent.putExtra("nofince", 170);
        // Bus event 170 is posted with extra 170 here and with extra 168 plus a login flag in
        // notifyLoginSuccess(), so listeners tell logout from login by the extras.
        EventBus.getDefault().postEvent(170, intent);

        // The socket reconnects only after the session and activities are cleared.
        SocketManager.getInstance().reconnect();
    }

    public static void notifyLoginSuccess() {
        Intent intent = new Intent();
        intent.putExtra("nofince", 168);
        intent.putExtra("login", true);
        EventBus.getDefault().postEvent(170, intent);
    }

    public static LoginManager create(boolean useBroadcast, ObjectCallback callback) {
        // Resetting first unregisters any receiver from an earlier manager before a new one is
        // registered. Otherwise a leftover receiver would also pass each login broadcast to the
        // current callback.
        reset();
        instance = new LoginManager();
        LoginManager manager = instance;
        manager.useBroadcast = useBroadcast;
        manager.callback = callback;
        // For a fresh instance the receiver is always null, so in practice only useBroadcast
        // decides whether a receiver is registered.
        if (useBroadcast && manager.receiver == null) {
            manager.receiver = new LoginManager.LoginReceiver();
            IntentFilter filter = new IntentFilter(BRExt.ACTION_LOGIN);
            filter.setPriority(100);
            AppContext.getContext().registerReceiver(instance.receiver, filter);
        }

        return getInstance();
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public static void reset() {
        if (instance != null) {
            // unregisterReceiver throws when the receiver is not registered. The exception is
            // logged, and the instance is still set to null afterwards.
            try {
                instance.account = null;
                instance.password = null;
                instance.callback = null;
                instance.session = null;
                instance.profile = null;
                if (instance.receiver != null) {
                    AppContext.getContext().unregisterReceiver(instance.receiver);
                    instance.receiver = null;
                }
            } catch (Exception e) {
                AppLogs.logException(e);
            }

            instance = null;
        }
    }

    /**
     * login with account and password
     */
    public boolean loginWithPassword(String account, String password, boolean remember, boolean openLoginOnFailure,
                                     boolean autoLogin, boolean refresh, boolean silent) {
        loggingIn = true;

        this.account = account;
        this.password = password;
        this.prepare();
        // The result's first item is a Boolean success flag. On failure its third item is turned
        // into the message text, so it must not be null on that path.
        Payload result = LoginActions.loginWithAuth(this, this.account, this.password, remember, true, autoLogin, refresh, silent);
        if ((Boolean) result.getFirst()) {
            //TaskManager on login
            TaskManager.getInstance().addTask(TaskFactory.createUserSyncTask());
            Intent itent = new Intent();
            itent.putExtra("nofince", 170);
            EventBus.getDefault().postEvent(174, itent);
            // Status 1 makes sendResult() call prepare() and clear loggingIn before the callback
            // or broadcast.
            this.sendStatus(1);
            TaskLauncher.requestShareTexts();
            // A device id is requested only when none is stored yet.
            if (StringUtils.isEmpty(DeviceUtils.getDeviceId())) {
                OpenUdidProvider.getInstance().getOpenUdid(AppContext.getContext());
            }
            // The push token is bound only when getBindToken returns a non-empty value.
            String token = ObnoDor.getBindToken(true);
            if (!StringUtils.isEmpty(token)) {
                ObnoDor.bindToken(true, token);
            }

            notifyLoginSuccess();
        } else {
            if (openLoginOnFailure) {
                // On failure with openLoginOnFailure, the session is wiped and the login screen
                // opened instead of reporting a result, so no status reaches the callback on this
                // path and loggingIn is left as logout set it.
                LoginManager.logout();
                SystemClock.sleep(100L);
                DeepLinkUtil.open(AppContext.getActivityHolder().activity, ServerTag.open_login, null);
                return false;
            } else {
                // When the login screen is not to be opened, the socket is reconnected and the
                // failure is reported as status 2 with the action's message.
                SocketManager.getInstance().reconnect();
                this.sendResult(2, result.getThird().toString());
            }
        }

        // Every path returns false, so callers learn the outcome only from the status.
        return false;
    }

    /**
     * login with the given session config
     */
    public boolean loginWithSession(boolean autoLogin, AppLinkConfig sessionConfig) {
        loggingIn = true;
        this.prepare();
        Payload result = LoginActions.loginWithThirdParty(sessionConfig);
        if ((Boolean) result.getFirst()) {
            if (StringUtils.isEmpty(DeviceUtils.getDeviceId())) {
                OpenUdidProvider.getInstance().getOpenUdid(AppContext.getContext());
            }
            String token = ObnoDor.getBindToken(true);
            if (!StringUtils.isEmpty(token)) {
                ObnoDor.bindToken(true, token);
            }

            // On success, an Integer second item is the login type. Any other second item is
            // reported as failure 2 with an empty message, even though the action succeeded.
            if (result.getSecond() instanceof Integer) {
                //TaskManager on login
                TaskManager.getInstance().addTask(TaskFactory.createUserSyncTask());
                PmsManager.refreshPms(UserSession.userId);
                Intent itent = new Intent();
                itent.putExtra("nofince", 170);
                EventBus.getDefault().postEvent(174, itent);
                int loginType = (Integer) result.getSecond();
                // Whenever the second item is an Integer, the third item must be a Boolean, or
                // this cast throws.
                boolean isNewUser = (Boolean) result.getThird();
                if (isNewUser) {
                    Intent intent = new Intent();
                    intent.putExtra("nofince", 171);
                    EventBus.getDefault().postEvent(169, intent);
                }

                // Type 3 sends 6 for a new user and 1 otherwise, and type 1 sends 5. For any other
                // type, events are posted but no status is sent, so loggingIn stays true.
                if (loginType == 3) {
                    this.sendStatus(isNewUser ? 6 : 1);
                    notifyLoginSuccess();
                    TaskLauncher.requestShareTexts();
                } else if (loginType == 1) {
                    this.sendStatus(5);
                    notifyLoginSuccess();
                    TaskLauncher.requestShareTexts();
                }
            } else {
                this.sendResult(2, "");
            }
        } else if (result.getSecond() != null && result.getSecond() instanceof Boolean) {
            this.sendResult(2, result.getThird().toString());
        } else {
            this.sendResult(2, result.getThird().toString());
        }

        return false;
    }

    public void sendStatus(int status) {
        this.sendResult(status, null);
    }

    /**
     * Example: sendResult(4, "x") delivers status 2 with "x", and sendResult(0, null) delivers 2.
     * Statuses 1, 5 and 6 pass through unchanged, so a delivered status is always at least 1.
     */
    public void sendResult(int status, String message) {
        // non-positive and the statuses 3 and 4 are reported as 2
        if (status <= 0 || status == 3 || status == 4) {
            status = 2;
        }
        loggingIn = false;

        if (status == 1) {
            this.prepare();
        }

        // In broadcast mode the callback is not called here. It is reached only when the broadcast
        // arrives at LoginReceiver, which reads the callback from the current static instance.
        if (this.useBroadcast) {
            Intent intent = new Intent(BRExt.ACTION_LOGIN);
            intent.putExtra("nofince", status);
            if (message != null) {
                intent.putExtra("msg", message);
            }

            BRExt.send(AppContext.getContext(), intent);
        } else if (this.callback != null) {
            this.callback.invoke(status, message);
        }

    }

    public void prepare() {
    }

    /**
     * Receives the login action broadcast registered in create() and forwards its status and
     * message to whichever manager is current when it arrives.
     */
    public static class LoginReceiver extends BRExt {
        public LoginReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BRExt.ACTION_LOGIN.equals(intent.getAction())) {
                int status = intent.getIntExtra("nofince", -1);
                // -1 marks a missing status extra. Since sendResult() never sends a status below
                // 1, only broadcasts without that extra are dropped here.
                if (status != -1 && LoginManager.instance != null && LoginManager.instance.callback != null) {
                    LoginManager.instance.callback.invoke(status, intent.getStringExtra("msg"));
                }
            }

        }
    }
}
