/*
 * Runs a profile page that shows a header (avatar, nickname, user ID, VIP badge) and three setting
 * lists whose rows lead to other screens or actions. applyParams builds the page in a fixed order:
 * it inflates the layout, finds the views in initViews, fills the header through updateProfile,
 * binds click listeners and subscribes to events. The steps that touch views must follow
 * initViews, because the view fields stay null until then. Header data comes from the RecordStore
 * record for UserSession.userId. Later notifications on event 170 refresh the header or rebuild
 * the page.
 */
package app.ui.wallet;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.client.R;
import com.app.client.ui.widget.layout.SettingListView;
import com.brasaNex.core.uiBase.ViewType;
import com.brasaNex.core.uiBase.activity.BaseActivity;
import com.brasaNex.core.widget.CircleImageView;
import com.brasaNex.platform.enums.DialogsIco;

import java.util.ArrayList;
import java.util.List;

import app.core.base.AppContext;
import app.event.ObjectCallback;
import app.event.bus.EventSubscriber;
import app.event.bus.SubscriptionRegistry;
import app.ui.util.ResourceUtils;
import app.util.StringUtils;
import app.core.data.backup.task.BackupLoader;
import app.config.AppConfig;
import app.config.UserConfig;
import app.ui.screen.IntentBuilder;
import app.model.ViewStyle;
import app.media.item.MediaItem;
import app.media.item.SyncState;
import app.session.ChannelOptions;
import app.session.UserSession;
import app.bootstrap.store.RecordStore;
import app.ui.platform.DialogUtils;
import app.imageloader.GlideImageLoader;
import app.ui.StartupHelper;
import app.ui.splash.PageRouter;
import app.ui.splash.SplashBaseActivity;
import app.dialogs.ShareDialog;

/**
 * A page built on top of a host BaseActivity, which is passed to the superclass constructor.
 */
public class ProfilePage extends SplashBaseActivity {

    /**
     * Set only while row action 5 runs, so a second tap arriving during that action returns at
     * once.
     */
    public boolean loading = false;
    public SettingListView vipList, mainList, extraList;
    public TextView nicknameView, userIdView;
    public ImageView vipBadgeView, settingsButton;
    
    public CircleImageView avatarView;
    /**
     * The record last found for the current user, or null when updateProfile found none.
     */
    public MediaItem profileItem;


    /**
     * All three lists share itemListener, which is already set here because field initializers run
     * during construction, before applyParams can call this method.
     */
    public final void initViews() {
        avatarView = findView(R.id.user_cpv);
        vipBadgeView = findView(R.id.vip_iv);
        nicknameView = findView(R.id.nickname_tv);
        userIdView = findView(R.id.usr_id_tv);
        settingsButton = findView(R.id.settings_iv);

        vipList = findView(R.id.vip_view);
        vipList.editable = false;
        vipList.itemListener = this.itemListener;
        mainList = findView(R.id.main_view);
        mainList.editable = false;
        mainList.itemListener = this.itemListener;
        extraList = findView(R.id.extra_view);
        extraList.editable = false;
        extraList.itemListener = this.itemListener;

        List<ViewStyle> vipItems = new ArrayList<>(8);
        // The VIP list holds a single row and is hidden entirely unless AppConfig reports that
        // open statuses are set.
        if (AppConfig.isAppOpenStatusesSet()) {
            vipItems.add(new ViewStyle(1, ResourceUtils.getString2(R.string.app_name_instance), R.drawable.format_type_file, false));
            vipList.setItems(vipItems, 1);
            vipList.setVisibility(View.VISIBLE);
        } else {
            vipList.setVisibility(View.GONE);
        }

        List<ViewStyle> mainItems = new ArrayList<>(8);
        mainItems.add(new ViewStyle(2, ResourceUtils.getString2(R.string.app_version_name), R.drawable.ic_login_policy, false));
        // Row 2 is always present, while rows 3 and 4 are added only when
        // ChannelOptions.isVersionBlocked() is true; the extra list below uses the same flag for
        // row 5 and otherwise receives an empty list.
        if (ChannelOptions.isVersionBlocked()) {
            mainItems.add(new ViewStyle(3, ResourceUtils.getString2(R.string.icon_drawable_name), R.drawable.ic_login_help, false));
            mainItems.add(new ViewStyle(4, ResourceUtils.getString2(R.string.app_short_label), R.drawable.ic_password_lock, false));
        }
        mainList.setItems(mainItems, 1);

        List<ViewStyle> extraItems = new ArrayList<>(8);
        if (ChannelOptions.isVersionBlocked()) {
            extraItems.add(new ViewStyle(5, ResourceUtils.getString2(R.string.backup_crash_path), R.drawable.ic_settings_show_password, false));
        }
        extraList.setItems(extraItems, 1);
    }

    public ProfilePage(BaseActivity context) {
        super(context);
    }

    /**
     * The layout has to be inflated before initViews, and initViews has to run before the header
     * is filled or listeners are bound, because those steps dereference the view fields.
     */
    @Override
    public void applyParams(Object params) {
        inflateLayout(R.layout.page_profile);
        initViews();

        refreshProfile();

        bindClickListeners();
        registerEventHandlers();
    }

    /**
     * A first fill of the header, with lock false and light true.
     */
    public final void refreshProfile() {
        this.updateProfile(false, true);
    }

    /**
     * The lock parameter is not read here; light is passed to isLoggedIn as its lock argument.
     */
    public void updateProfile(boolean lock, boolean light) {
        boolean loggedIn = isLoggedIn(light);
        if (!loggedIn) {
            this.avatarView.setImageDrawable(ResourceUtils.getDrawable2(R.mipmap.ic_avatar_default));
            this.nicknameView.setText(ResourceUtils.getString2(R.string.dialog_permission_hint));
            this.userIdView.setVisibility(View.GONE);
            this.vipBadgeView.setVisibility(View.INVISIBLE);
            return;
        }
        // When the user is logged in but has no stored record, the code skips this branch and
        // falls through to BackupLoader, and the nickname and avatar keep whatever they last
        // showed.
        MediaItem mediaItem = RecordStore.findRecordById(UserSession.userId);
        this.profileItem = mediaItem;
        if (mediaItem != null) {
            GlideImageLoader.loadImage(getActivity2(), 2, this.avatarView, mediaItem.avatarUrl);
            this.nicknameView.setText(mediaItem.name);
            this.userIdView.setText("ID: " + UserSession.userId);
            this.userIdView.setVisibility(View.VISIBLE);
            SyncState syncState = this.profileItem.sync;
            if (syncState != null) {
                // The badge becomes visible only when syncCount > 0 and version == 1, for example
                // syncCount 3 with version 1. With syncCount 0, or with no SyncState, the method
                // returns without touching the badge, so it keeps its previous visibility.
                if (syncState.syncCount <= 0 || syncState.version != 1) {
                    return;
                }
                this.vipBadgeView.setVisibility(View.VISIBLE);
                return;
            }
            return;
        }
        // Asks BackupLoader for items and hides the badge, since there is no record to judge VIP
        // status from.
        BackupLoader.getBackupItems(1, true, true);
        this.vipBadgeView.setVisibility(View.INVISIBLE);
    }

    /**
     * A single listener serves all four views and tells them apart by view ID. Taps on the avatar
     * and the nickname match neither branch, so they have no effect here.
     */
    public final void bindClickListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id != R.id.settings_iv) {
                    if (id == R.id.usr_id_tv) {
                        ((ClipboardManager) ProfilePage.this.getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setText(UserSession.getUserIdString());
                        DialogUtils.showMessageRes(AppContext.getContext(), R.string.icon_sd_path);
                    }
                } else {
                    // When checkPermission(3) fails, the settings page is not opened.
                    if (!ProfilePage.this.checkPermission(3)) {
                        return;
                    }
                    PageRouter.open(ViewType.VSetting, ProfilePage.this.getContext(), null);
                }
            }
        };
        this.avatarView.setOnClickListener(listener);
        this.nicknameView.setOnClickListener(listener);
        this.userIdView.setOnClickListener(listener);
        this.settingsButton.setOnClickListener(listener);
    }

    /**
     * Returns the result of UserSession.exitToLogin directly; updateProfile treats false as logged
     * out.
     */
    public boolean isLoggedIn(boolean lock) {
        return UserSession.exitToLogin(getActivity2(), true, lock, 2);
    }

    /**
     * Showing sets the loading icon, an empty message and a zero delay on the picker from
     * showPicker(FALSE); hiding dismisses it.
     */
    public void showLoading(boolean show) {
        if (show) {
            showPicker(Boolean.FALSE).setIcon(DialogsIco.LoadIng);
            showPicker(Boolean.FALSE).setMessage("");
            showPicker(Boolean.FALSE).setDelay(0);
            return;
        }
        showPicker(Boolean.FALSE).dismiss();
    }

    /**
     * Subscribes to event 170, and the registry is handed to the page's register method at the
     * end.
     */
    public final void registerEventHandlers() {
        SubscriptionRegistry registry = new SubscriptionRegistry();
        registry.subscribe(170, new EventSubscriber() {
            @Override
            public void onEvent(Integer what, Object event, Object sender) {
                // Events that are not Intents are ignored. An Intent with no "nofince" extra
                // yields -1, which matches no code.
                if (!(event instanceof Intent)) {
                    return;
                }
                // Notification code carried in the "nofince" extra
                int notification = ((Intent) event).getIntExtra("nofince", -1);
                // Codes 168, 170 and 171 only refresh the header; 168 passes light=true and the
                // others false, which reaches isLoggedIn as its lock argument. Code 173 re-runs
                // applyParams in place of the layout shown; the handler stays registered once.
                if (notification != 168) {
                    if (notification != 173) {
                        if (notification != 170) {
                            if (notification == 171) {
                                ProfilePage.this.updateProfile(true, false);
                                return;
                            }
                            return;
                        }
                        ProfilePage.this.updateProfile(true, false);
                        return;
                    }
                    // Empties the container before applyParams inflates and wires the page again.
                    ProfilePage.this.getContainer().removeAllViews();
                    ProfilePage.this.applyParams(null);
                    return;
                }
                ProfilePage.this.updateProfile(true, true);
            }
        });
        register(registry);
    }

    /**
     * Maps each what code to a screen or action; codes 1 to 5 are the first arguments of the
     * ViewStyle rows built in initViews.
     */
    public ObjectCallback itemListener = new ObjectCallback() {
        @Override
        public void invoke(int what, Object item) {
            switch (what) {
                case 5:
                    // The flag is set and then cleared within this one synchronous call. Because
                    // of that, it only blocks re-entry that happens while the share dialog is
                    // being shown.
                    if (ProfilePage.this.loading) {
                        return;
                    }
                    ProfilePage.this.showLoading(true);
                    ProfilePage.this.loading = true;
                    String text = UserConfig.getShareLink();
                    // The dialog opens only when the share link is non-empty; the loading state is
                    // cleared in either case.
                    if (!StringUtils.isEmpty(text)) {
                        ShareDialog shareDialog = new ShareDialog(ProfilePage.this.getActivity2());
                        shareDialog.setShareText(text);
                        shareDialog.show();
                    }
                    ProfilePage.this.loading = false;
                    ProfilePage.this.showLoading(false);
                    return;
                // Codes 3, 6, 1, 4 and 7 each open the VReadData screen, with intent codes 6, 5,
                // 7, 3 and 4 respectively.
                case 3:
                    PageRouter.open(ViewType.VReadData, ProfilePage.this.getContext(), IntentBuilder.buildNoFinceIntent(6));
                    return;
                case 6:
                    PageRouter.open(ViewType.VReadData, ProfilePage.this.getContext(), IntentBuilder.buildNoFinceIntent(5));
                    return;
                case 1:
                    PageRouter.open(ViewType.VReadData, ProfilePage.this.getContext(), IntentBuilder.buildNoFinceIntent(7));
                    return;
                case 2:
                    // Registering the push token happens only after initialize succeeds. Any
                    // exception from either call is swallowed, so a failure leaves the page
                    // unchanged.
                    try {
                        StartupHelper.initialize(ProfilePage.this.getContext());
                        StartupHelper.registerPushToken(ProfilePage.this.getContext());
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                case 4:
                    PageRouter.open(ViewType.VReadData, ProfilePage.this.getContext(), IntentBuilder.buildNoFinceIntent(3));
                    return;
                case 7:
                    PageRouter.open(ViewType.VReadData, ProfilePage.this.getContext(), IntentBuilder.buildNoFinceIntent(4));
                    return;
                default:
                    return;
            }
        }
    };
}
