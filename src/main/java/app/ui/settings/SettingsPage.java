/*
 * Shows the settings screen: a direct-trade switch that reads and writes UserConfig, and a list
 * with a check-update row and a log-out row. The check-update row appears only when
 * ChannelOptions.isVersionBlocked() is true. Taps reach menuListener keyed by row id. The update
 * check reuses a cached ClientUpgrateInfo when one is held; otherwise it fetches one through an
 * EventDispatcher whose upgradeListener handles both the fetch and the result. A usable result is
 * cached and shown through UpgradeManager, and row 1 gets a new-version tip and value.
 */
package app.ui.settings;

import com.app.client.R;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.app.client.ui.widget.layout.SettingListView;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.brasaNex.core.model.overt.ClientUpgrateInfo;
import com.brasaNex.core.tools.TextTagContext.ServerTag;
import com.brasaNex.core.tools.appNewTip.AppNewTipType;
import com.brasaNex.core.uiBase.activity.BaseActivity;

import java.util.ArrayList;

import app.account.login.AppStartupService;
import app.deeplink.span.DeepLinkUtil;
import app.event.ObjectCallback;
import app.event.EventDispatcher;
import app.event.Payload;
import app.event.PayloadListener;
import app.model.ViewStyle;
import app.net.http.NetworkUtils;
import app.config.UserConfig;
import app.session.ChannelOptions;
import app.startup.AppStarter;
import app.ui.UpgradeManager;
import app.ui.newtip.AppNewTipStore;
import app.ui.platform.DialogUtils;
import app.ui.screen.ActivityPresenter;
import app.ui.util.ResourceUtils;
import app.util.StringUtils;

//设置和隐私页面
public class SettingsPage extends ActivityPresenter {

    public Switch directTradeSwitch;
    public SettingListView listView;
    public ClientUpgrateInfo upgradeInfo = null;

    public SettingsPage(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void applyParams(Object p) {
        inflateLayout(R.layout.settings_page);

        // initViews must come first, because restoreSwitchState and bindListeners both use the
        // switch it finds. The saved value is applied before the listener is attached, so
        // restoring it does not write back to UserConfig.
        initViews();
        restoreSwitchState();
        bindListeners();
    }

    public final void bindListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.back_btn) {
                    getActivity().finish();
                }
            }
        };

        findView(R.id.back_btn).setOnClickListener(clickListener);

        directTradeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserConfig.setDirectTrade(isChecked);
            }
        });
    }

    public final void initViews() {
        directTradeSwitch = findView(R.id.Address_Deal);
        listView = findView(R.id.setting_mainlist);
        listView.editable = false;
        // menuListener receives the ViewStyle id of the tapped row as its key: 1 is check update
        // and 2 is the log-out row.
        listView.itemListener = menuListener;

        ArrayList<ViewStyle> updateViewStyle = new ArrayList<ViewStyle>(8);

        // The check-update row (id 1) is added only when ChannelOptions.isVersionBlocked() is
        // true. Otherwise the list holds just the log-out row.
        if (ChannelOptions.isVersionBlocked()) {
            updateViewStyle.add(new ViewStyle(1, ResourceUtils.getString2(R.string.app_setting_check_update), R.drawable.arrow_right, false));
        }

        updateViewStyle.add(new ViewStyle(2, ResourceUtils.getString2(R.string.com_listmenu_privacy_str), R.drawable.more_item, false));
        listView.setItems(updateViewStyle, 1);
    }

    public final void restoreSwitchState() {
        directTradeSwitch.setChecked(UserConfig.isDirectTrade());
    }

    public static void triggerUpgradeCheck(SettingsPage page) {
        page.checkForUpdate();
    }

    public ObjectCallback menuListener = new ObjectCallback() {
        @Override
        public void invoke(int key, Object item) {
            switch (key) {
                case 1: {
                    // Without a network, the check is not started and a network-settings dialog is
                    // shown instead.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        DialogUtils.createNetworkSettingsDialog(getActivity());
                        return;
                    }
                    triggerUpgradeCheck(SettingsPage.this);
                    break;
                }
                case 2: {
                    // Log-out only goes ahead when checkPermission(3) passes. It then ends the app
                    // session, logs out of Facebook when that SDK is initialized, and opens the
                    // login screen on the main tab through a deep link.
                    if (!checkPermission(3))
                        return;

                    app.api.LoginManager.logout();

                    if (FacebookSdk.isInitialized()) {
                        LoginManager.getInstance().logOut();
                    }

                    DeepLinkUtil.open(AppStarter.mainTab, ServerTag.open_login, null);
                    break;
                }
            }
        }
    };

    public final void checkForUpdate() {
        // A result kept from an earlier check is shown again without making another request.
        if (upgradeInfo != null) {
            showUpdateDialog();
        } else {
            EventDispatcher dispatcher = new EventDispatcher();
            dispatcher.setCallbacks(upgradeListener, upgradeListener);
            dispatcher.dispatchAsync();
        }
    }

    public PayloadListener upgradeListener = new PayloadListener() {
        @Override
        public void onPayload(Payload payload) {
            // The same listener serves both dispatcher callbacks. When payload.posted is false, it
            // loads the upgrade info, queues it as a new Payload on the owner dispatcher and
            // schedules a handler message. When posted is true, it shows the result.
            if (!payload.posted) {

                ClientUpgrateInfo info = AppStartupService.getUpgradeInfo();
                payload.getOwnerDispatcher().addPrimary(new Payload(info));
                payload.getOwnerDispatcher().scheduleHandlerMessage();
                return;
            }
            if (payload.getFirst() != null) {
                ClientUpgrateInfo info = (ClientUpgrateInfo) payload.getFirst();
                // State 0 or -1, or an empty download URL, means there is nothing to install. A
                // toast is shown and the info is not cached, so the next tap fetches again.
                if (info.m_updateState == 0 || info.m_updateState == -1 || StringUtils.isEmpty(info.m_downUrl)) {
                    DialogUtils.showToast(getContext(), ResourceUtils.getString2(R.string.updater_nonewversion));
                    return;
                }
                upgradeInfo = info;
                showUpdateDialog();
            }
        }
    };

    /**
     * Expects upgradeInfo to be set, either by the listener or by an earlier check. It marks row 1
     * with a tip and shows the new version as that row's value.
     */
    public void showUpdateDialog() {
        UpgradeManager manager = new UpgradeManager();
        manager.checkUpgrade(getActivity(), upgradeInfo);

        showNewTip(AppNewTipType.Set_About_Update, listView, 1, true);
        listView.setItemValue(1, upgradeInfo.m_newVersion);
    }

    public void showNewTip(AppNewTipType type, SettingListView list, int pos, boolean show) {
        // Does nothing for the NONE type, a null list, or a position of 0 or below. Otherwise the
        // row tip and the stored tip flag are set to the same value.
        if (type != AppNewTipType.NONE && list != null && pos > 0) {
            list.setItemTip(pos, show);
            AppNewTipStore.setNewTip(type, show);
        }
    }
}
