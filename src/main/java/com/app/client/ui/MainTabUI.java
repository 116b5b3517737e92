/*
 * Runs the app's main screen: an activity that shows a splash page or goes straight to main start,
 * depending on the launch intent's "type" extra, then builds four tab pages in a PageManager and
 * keeps them in step with a bottom bar. The chosen tab flows from intent "index" extras, saved
 * state and bar taps into the static LastCurrtryIndex. switchModeActivity writes that value and
 * showMainView reads it, so the last tab survives recreation of the screen. Startup also checks
 * permissions, opens deep links from "uiTag" extras or the launch URI, subscribes to event 169 and
 * starts a background debug-file upload.
 */
package com.app.client.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.app.client.R;
import com.app.client.ui.widget.MainBarMenu;
import com.brasaNex.core.model.overt.ClientUpgrateInfo;
import com.brasaNex.core.tools.TextTagContext.ServerTag;
import com.brasaNex.core.uiBase.activity.BaseActivity;
import com.brasaNex.platform.enums.ActivityStatus;
import com.brasaNex.platform.enums.DialogType;
import com.brasaNex.platform.tools.AppLogs;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;

import app.core.base.AppContext;
import app.event.ObjectCallback;
import app.event.QuadCallback;
import app.event.bus.EventSubscriber;
import app.event.bus.SubscriptionRegistry;
import app.pages.PageItem;
import app.pages.PageManager;
import app.util.StringUtils;
import app.api.ApiRequests;
import app.config.AppConfig;
import app.device.PermissionRequester;
import app.dialog.MessageDialog;
import app.session.UserSession;
import app.socket.SocketManager;
import app.bootstrap.store.ImSettings;
import app.ui.platform.DialogUtils;
import app.ui.platform.StatusBarUtils;
import app.analytics.events.AnalyticsTracker;
import app.deeplink.span.DeepLinkUtil;
import app.deeplink.span.UrlUtil;
import support.chat.ChatHelper;
import app.startup.ActivityStack;
import app.startup.AppStarter;
import app.ui.splash.SplashActivity;
import app.dialogs.GuideDialog;
import app.ui.wallet.CardTabPage;
import app.ui.wallet.MainTradeUI;
import app.ui.wallet.ProfilePage;
import app.ui.wallet.WalletPage;
import app.main.module.ui.permission.dialog.PermissionDialog;
import app.ui.UpgradeManager;
import app.ui.referrer.ReferrerManager;

/**
 * 主界面状态管理
 */
public class MainTabUI extends BaseActivity {
    /**
     * Static, so it outlives any one activity instance. The value -1 means no tab has been chosen
     * yet, and showMainView then falls back to tab 1.
     */
    public static int LastCurrtryIndex = -1;
    /**
     * Prefix for the tab page names "i_0" to "i_3", and also the Bundle key under which
     * onSaveInstanceState stores the tab index.
     */
    public static final String TabHostTabName = "i_";
    /**
     * Number of tab pages that setTabIntent builds; switchModeActivity maps any index outside 0..3
     * to 0.
     */
    public static final int g_tabCount = 4;
    /**
     * Created in onCreate before splashStart, which adds pages to it. It first holds the splash
     * page, and setTabIntent clears it and refills it with the four tabs.
     */
    public PageManager m_tabHost = null;
    // 状态
    public ActivityStatus m_activityIsRuning = ActivityStatus.Create;
    /**
     * Bound only in mainApplicationInit, so it stays null while the splash page shows;
     * showMainView dereferences it and must run after that init.
     */
    public MainBarMenu m_tabBar = null;

    public boolean m_showSystemTiped = false;
    public boolean m_showAppPreviewCallBack = false;
    /**
     * True while the splash page is showing; onNewIntent drops new intents in that state.
     */
    public boolean m_mainSplashStatus = false;
    /**
     * Records which path ran last: 1 from onCreate, 3 from onNewIntent, 4 from onRestart.
     */
    public int m_createUiIndex = 0;
    /**
     * Tab index restored from saved state in onCreate, or -1 otherwise. It is handed to
     * checkOpenUiTagAction as the fallback when the intent has no "index" extra.
     */
    public int saveStateModel = -1;

    /**
     * Read from the intent's "type" extra; 0 shows the splash page, and any other value skips
     * straight to mainStart.
     */
    public int launchType = 0;

    public MainTabUI() {
        super();
    }

    /*
     * 类似双击退出程序
     */
    public boolean ISEXIT = false;

    /**
     * Bottom bar callback. Tags 1000 and 1001 are ignored, and any other tag is taken as a tab
     * index and switched to without moving the bar, which already shows the tap.
     */
    public ObjectCallback MainTabButtomBarCallBack = new ObjectCallback() {
        @Override
        public void invoke(int tag, Object e) {
            if (tag == 1000 || tag == 1001) {
                return;
            }
            switchModeActivity(tag);
        }
    };

    /**
     * Main-thread message switch: what 4 rebuilds the main view, 1 shows obj's text in an OK
     * dialog, 9 clears the back-press exit flag, and 200 shows obj's text as a short toast.
     * Messages 1 and 200 need a non-null obj.
     */
    public Handler MainHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    showMainView();
                    break;
                case 1:
                    // The dialog uses the activity on top of the stack as its context when there
                    // is one, otherwise the application context.
                    Object stackObj = ActivityStack.getCurrent();
                    Context dialogContext = null;
                    if (stackObj != null) {
                        dialogContext = (Context) stackObj;
                    } else {
                        dialogContext = getApplicationContext();
                    }

                    MessageDialog dialog = new MessageDialog(dialogContext);
                    dialog.setMessage(msg.obj.toString());
                    dialog.show(DialogType.ok);
                    dialog.show();
                    break;
                case 9:
                    // onKeyDown posts this 1500 ms after the first back press; once the flag is
                    // cleared, the next back press starts the exit sequence over.
                    ISEXIT = false;
                    break;
                case 200:
                    Toast.makeText(MainTabUI.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * When the first-time permission-tips flag is set, asks for phone and storage permissions
     * through a requester posted on MainHandler with a 1000 ms delay. Otherwise this method only
     * shows the permission dialog, and the listener's follow-up steps are not set up.
     */
    public void appStartFirshCheck() {
        if (AppConfig.isPermissionTipsFirstFlag()) {
            PermissionRequester permissionRequester = PermissionRequester.create(this);
            permissionRequester.addPhonePermission();
            permissionRequester.addStoragePermission();
            permissionRequester.setListener(new QuadCallback() {

                @Override
                public void invoke(int result, Object arg1, Object arg2, Object arg3) {
                    // Only result 1 continues startup: it reports the device to the server, opens
                    // any web deep link from the launch intent, and shows the guide once when the
                    // guide flag is set.
                    if (result == 1) {
                        AppStarter.application.reportDevice();
                        webOpenApp();
                        if (AppConfig.isGuideFirstOpen()) {
                            new GuideDialog(MainTabUI.this).show();
                        }
                    }
                }
            });
            permissionRequester.postRequest(MainHandler, 1000);
        } else {
            new PermissionDialog(this).show();
        }
    }

    public MainBarMenu getMainMainBar() {
        return m_tabBar;
    }

    /**
     * On the splash path, a single page "main_0" is added at position 0 and shown full screen. The
     * tabs are not built on this path; they come from a later mainStart call.
     */
    private void splashStart() {

        if (launchType == 0) {
            setFullScreen(true);
            m_mainSplashStatus = true;
            PageItem splashTab = m_tabHost.createPage("main_0");
            splashTab.setPageClass(SplashActivity.class);
            m_tabHost.addPage(splashTab);
            m_tabHost.showPage(0);
        } else {
            mainStart();
        }

    }

    private void startLoginReg() {
        UserSession.exitToLogin(AppStarter.mainTab, true, true, 3);
    }

    /**
     * Leaves full-screen mode, sets the status bar colour and clears the splash flag. It then
     * builds the tab UI before running the permission checks, so the checks run with the tabs
     * already in place.
     */
    public void mainStart() {
        setFullScreen(false);
        StatusBarUtils.setStatusBarStyle(MainTabUI.this, R.color.statusbar, false);
        m_mainSplashStatus = false;
        mainApplicationInit();
        appStartFirshCheck();
    }

    /**
     * Binds the bottom bar once, guarded by the null check, and selects tab 0 on it. It then
     * applies the launch intent's tab index and uiTag, tries to restore the user session, and
     * finally builds and shows the tabs.
     */
    private void mainApplicationInit() {

        if (m_tabBar == null) {
            m_tabBar = findViewById(R.id.main_bottom_bar);
            m_tabBar.initView(this);
            m_tabBar.tabLocked = true;
            m_tabBar.tabSwitchListener = MainTabButtomBarCallBack;
            m_tabBar.setCurrentTab(0);
            m_tabBar.setVisibility(View.VISIBLE);
        }

        // Passes the saved-state index as the fallback, so a recreated activity reopens its last
        // tab. showAction is false, so this call only sets LastCurrtryIndex, and showMainView
        // applies it.
        checkOpenUiTagAction(getIntent(), null, saveStateModel, false);
        checkChildUiIndex(getIntent());


        UserSession.tryRestoreSession(true, true, true);

        showMainView();

    }

    /**
     * Reads a "uiTag" extra, converts it to a server tag and opens it unless the tag is null or
     * NONE. A null intent does nothing. Exceptions are logged and swallowed, so a bad tag cannot
     * stop startup.
     */
    private void checkChildUiIndex(Intent intent) {
        try {
            if (intent != null) {
                String uiTag = intent.getStringExtra("uiTag");
                if (!StringUtils.isEmpty(uiTag)) {
                    ServerTag tag = DeepLinkUtil.toServerTag(uiTag);
                    if (tag != null && !tag.equals(ServerTag.NONE)) {
                        DeepLinkUtil.open(this, tag, null);
                    }
                }
            }
        } catch (Exception e) {
            AppLogs.logException(e);
        }
    }

    /**
     * Runs on a minimum-priority thread. If a pending debug file path is stored, the file is sent
     * and an empty log line is persisted. Failures in that part are ignored, and
     * AppLogs.checkDebugFile runs either way.
     */
    private void uploadDebugFile() {
        // 检测日志文件.
        final Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    final String fPath = ImSettings.getPendingDebugFile();
                    if (!StringUtils.isEmpty(fPath)) {

                        ApiRequests.debugBack(fPath);

                        ImSettings.persistLogLine("");
                    }
                } catch (Exception e) {
                }
                AppLogs.checkDebugFile();
            }
        };
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();

    }

    /**
     * Rebuilds the launch URI's query into a deep link string. Example: "?tagName=pay&id=7" gives
     * "pay?id=7&", which is trimmed to "pay?id=7", given a scheme and handled. Parameter order
     * follows the URI's query name set.
     */
    private void webOpenApp() {
        Uri uri = getIntent().getData();
        if (uri != null) {
            Set<String> parameterNames = uri.getQueryParameterNames();
            if (parameterNames != null && parameterNames.size() > 0) {
                String tagName = uri.getQueryParameter("tagName");
                if (!StringUtils.isEmpty(tagName)) {
                    String uStr = tagName + "?";
                    for (String p : parameterNames) {
                        if (!p.equals("tagName")) {
                            String value = uri.getQueryParameter(p);
                            uStr += p + "=" + value + "&";
                        }
                    }
                    // Drops the trailing "&", or the "?" when tagName was the only parameter.
                    uStr = uStr.substring(0, uStr.length() - 1);
                    DeepLinkUtil.handleUrl(this, UrlUtil.withScheme(uStr), true, true, null);
                }
            }
        }
    }

    /**
     * Releases whatever pages the host holds, either the splash page or earlier tabs. It then adds
     * pages i_0 to i_3 in order, so each page's position equals the tab index used by showPage.
     */
    private void setTabIntent() {

        m_tabHost.release();

        for (int i = 0; i < g_tabCount; i++) {
            PageItem pageItem;
            switch (i) {
                case 0:
                    pageItem = m_tabHost.createPage(TabHostTabName + i);
                    pageItem.setPageClass(CardTabPage.class);
                    break;
                case 1:
                    pageItem = m_tabHost.createPage(TabHostTabName + i);
                    pageItem.setPageClass(MainTradeUI.class);
                    break;
                case 2:
                    pageItem = m_tabHost.createPage(TabHostTabName + i);
                    pageItem.setPageClass(WalletPage.class);
                    break;
                case 3:
                    pageItem = m_tabHost.createPage(TabHostTabName + i);
                    pageItem.setPageClass(ProfilePage.class);
                    break;
                default:
                    continue;
            }
            m_tabHost.addPage(pageItem);
        }
    }

    /**
     * Requires m_tabBar to be bound. Rebuilds all tab pages, then shows LastCurrtryIndex, or tab 1
     * when the value is -1 or lower, and moves the bar to match. The two check calls pass null
     * intents and change nothing here.
     */
    private void showMainView() {
        m_tabBar.checkShowMoney();
        setTabIntent();
        checkOpenUiTagAction(null, null, -1, false);
        checkChildUiIndex(null);
        switchModeActivity(LastCurrtryIndex <= -1 ? 1 : LastCurrtryIndex, true);
    }

    /**
     * Subscribes m_mainEventCallBack to event 169 through a fresh registry handed to
     * registerEvent.
     */
    public void setReceiver() {

        SubscriptionRegistry registry = new SubscriptionRegistry();
        registry.subscribe(169, m_mainEventCallBack);
        registerEvent(registry);
    }

    /**
     * Acts only on Intent payloads and branches on the "nofince" extra. Value 171 logs a completed
     * registration. Value 168 branches again on "ui_tag": 1 shows a confirm dialog and 2 refetches
     * config. Other values are ignored.
     */
    public EventSubscriber m_mainEventCallBack = new EventSubscriber() {
        @Override
        public void onEvent(Integer event, Object payload, Object extra) {

            if (payload instanceof Intent) {
                Intent intent = (Intent) payload;
                final int status = intent.getIntExtra("nofince", -1);
                switch (status) {
                    case 171:
                        AnalyticsTracker.logRegistrationComplete();
                        break;
                    case 168:
                        int tag = intent.getIntExtra("ui_tag", -1);
                        switch (tag) {
                            case 1:
                                AppStarter.showSimpleConfirmDialog(getApplicationContext());
                                break;
                            case 2:
                                ApiRequests.getConfig(true);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                }
            }
        }
    };

    /**
     * Takes the intent's "index" extra, or indexSave when that extra is -1, and stores any result
     * other than -1 in LastCurrtryIndex. Example: no extra and indexSave 2 gives index 2. It
     * switches tabs only when showAction is true and the index is 0 or more.
     */
    public void checkOpenUiTagAction(Intent intent, String acton, int indexSave, boolean showAction) {
        int index = -1;
        if (intent == null) {
            index = -1;
        } else {
            index = intent.getIntExtra("index", -1);
        }

        if (index > -1) {
            LastCurrtryIndex = index;
        } else {
            if (index == -1 && indexSave != -1) {
                index = indexSave;
            }
            if (index != -1) {
                LastCurrtryIndex = index;
            }
        }

        if (showAction) {
            if (index > -1)
                switchModeActivity(index, true);
        }

    }

    public int getTabHostCurrent() {
        return m_tabHost.getCurrentIndex();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true, false);
        launchType = getIntent().getIntExtra("type", 0);
        m_createUiIndex = 1;
        if (savedInstanceState != null) {

            // Restores the tab index that onSaveInstanceState stored under the "i_" key.
            saveStateModel = savedInstanceState.getInt(TabHostTabName, -1);
            m_createUiIndex = 1;
        }
        // Only one main activity is kept. Any previous instance is finished and cleared from
        // AppStarter and AppContext before this one registers itself, and errors while finishing
        // it are ignored.
        if (AppStarter.mainTab != null) {
            try {
                AppStarter.mainTab.finish();
                AppStarter.mainTab = null;
                AppContext.getInstance().activity = null;
            } catch (Exception e) {
            }
        }
        AppStarter.mainTab = this;
        AppContext.getInstance().activity = this;

        setContentView(R.layout.mainnew);
        // The page manager must exist before splashStart, which adds pages to it.
        m_tabHost = new PageManager(this);
        m_tabHost.setContainer(findViewById(R.id.main_subViewContain));
        splashStart();

        setReceiver();
        closeAndroidPDialog();

        uploadDebugFile();
        try {
            // Chat init errors are swallowed so they cannot abort onCreate.
            ChatHelper.init(getApplicationContext(), ImSettings.getAppId(), ImSettings.getAppKey());
        } catch (Exception ignored) {
        }
        // Connects to the referrer service only while no install referrer is stored.
        if (StringUtils.isEmpty(AppConfig.getInstallReferrerApp())) {
            ReferrerManager.getInstance().connect(getApplicationContext());
        }

    }

    /**
     * Uses reflection to open the private PackageParser$Package constructor and to set the current
     * ActivityThread's mHiddenApiWarningShown field to true. Each step has its own try, so a
     * missing class or field is ignored.
     */
    private void closeAndroidPDialog() {
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
        }
    }

    /**
     * Creates a new UpgradeManager on each call and passes it the given info.
     */
    public void checkApplicationUpgrate(ClientUpgrateInfo upgrateInfo) {
        new UpgradeManager().checkUpgrade(MainTabUI.this, upgrateInfo);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the static tab index under the "i_" key so that onCreate can restore it into
        // saveStateModel.
        if (outState != null) {
            outState.putInt(TabHostTabName, LastCurrtryIndex);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sends a socket logout whenever this activity is destroyed, including when a newer
        // instance finishes it in onCreate.
        SocketManager.getInstance().sendLogout();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 按下的如果是BACK，同时没有重复
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The first back press shows a hint, sets the flag and posts message 9 to clear it
            // after 1500 ms. A second press before then ends the whole process with
            // System.exit(1).
            if (!ISEXIT) {
                DialogUtils.showMessageRes(getApplicationContext(), R.string.click_exit_alert);
                ISEXIT = true;
                MainHandler.sendEmptyMessageDelayed(9, 1500);
                return true;
            } else {
                System.exit(1);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // While the splash page is up, new intents are dropped and the current intent is kept.
        if (m_mainSplashStatus)
            return;
        m_createUiIndex = 3;
        // showAction is true here, so a valid "index" extra switches tabs at once.
        checkOpenUiTagAction(intent, (intent != null) ? intent.getAction() : null, -1, true);
        checkChildUiIndex(intent);
        try {
            // Clears the action and data before storing the intent, so a later getIntent(), as in
            // webOpenApp, does not see the same URI again. For a null intent, the exception is
            // caught and ignored.
            intent.setAction(null);
            intent.setData(null);
        } catch (Exception e) {
        }
        try {
            this.setIntent(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        // The lifecycle callbacks record the state in m_activityIsRuning: Paused here, then
        // Runing, Stoped, and Killed on finish.
        m_activityIsRuning = ActivityStatus.Paused;
        super.onPause();
    }

    @Override
    public void onRestart() {
        m_createUiIndex = 4;
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();

        m_activityIsRuning = ActivityStatus.Runing;

        if (m_mainSplashStatus) {

        }

    }

    @Override
    public void onStop() {
        m_activityIsRuning = ActivityStatus.Stoped;
        super.onStop();
    }

    @Override
    public void finish() {
        m_activityIsRuning = ActivityStatus.Killed;
        super.finish();
    }

    /**
     * Clamps index to 0..3 (7 becomes 0), records it in LastCurrtryIndex, and shows the page only
     * if it is not already current. Returns true only when the page changed and showMainForm is
     * true, in which case the bar is moved too. Exceptions are logged and give false.
     */
    public boolean switchModeActivity(int index, boolean showMainForm) {

        if (index < 0 || index >= g_tabCount)
            index = 0;
        try {
            LastCurrtryIndex = index;
            if (m_tabHost.getCurrentIndex() != index) {
                m_tabHost.showPage(index);

                if (showMainForm) {
                    m_tabBar.setCurrentTab(index);
                    return true;
                }
            }

        } catch (Exception e) {
            AppLogs.logException(e);
        }
        return false;
    }

    /**
     * Switches the page without moving the bar; the bar callback uses this form.
     */
    public void switchModeActivity(int index) {
        switchModeActivity(index, false);
    }

}
