/*
 * Runs the splash screen as a presenter: it shows the logo, schedules the start of main, syncs app
 * config in the background and offers upgrades, with every UI step routed through numbered
 * messages on uiHandler. startSplash picks a delay and calls loadNext. For update types 1 and 2,
 * loadNext schedules message 5 (ad with countdown) or 8 (start), and except for type 2 on the
 * default channel it calls proceedStart. proceedStart runs the sync through an EventDispatcher and
 * posts back 0, 2, 3, 4, 7 or 8 depending on the result. mainStarted and retryCount are shared by
 * the handler, the dialogs and the sync callback, and initOnce binds the socket service before
 * main starts or the ad shows.
 */
package app.ui.splash;

import com.app.client.R;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasaNex.core.model.overt.ClientUpgrateInfo;
import com.brasaNex.core.uiBase.activity.BaseActivity;
import com.brasaNex.platform.enums.DialogPick;
import com.brasaNex.platform.enums.DialogType;

import app.core.base.AppContext;
import app.event.EventDispatcher;
import app.event.ObjectCallback;
import app.event.Payload;
import app.event.PayloadListener;
import app.net.http.NetworkUtils;
import app.ui.util.ResourceUtils;
import app.util.StringUtils;
import app.account.login.AppStartupService;
import app.config.AppConfig;
import app.ui.platform.DialogUtils;
import app.ui.platform.HdDeviceUtils;
import app.core.platform.device.SplashConfig;
import app.ui.platform.StatusBarUtils;
import app.deeplink.span.DeepLinkUtil;
import app.deeplink.span.UrlUtil;
import app.session.ChannelOptions;
import app.ui.screen.ActivityPresenter;
import app.socket.SocketManager;
import app.task.TaskFactory;
import app.task.TaskManager;
import app.dialog.MessageDialog;
import app.startup.AppStarter;

public class SplashActivity extends ActivityPresenter {

    /**
     * Start delay in ms. showLogo may first set it from SplashConfig; if it is still zero or less,
     * startSplash uses 2500 on HD devices and 2000 otherwise.
     */
    public long delayMillis = 0;
    /**
     * Holds a Boolean that initOnce uses both as the monitor and as the already-bound flag.
     */
    public Object initLock = false;
    public RelativeLayout splashLayer;
    public RelativeLayout contentLayer;
    public RelativeLayout skipButton;
    public ImageView linkImage;
    public TextView countdownText;
    public ProgressBar loadingBar;
    public ImageView staticLogo;
    public ImageView animLogo;
    public String appUrl;
    /**
     * Counts retry dialogs shown for message 2. It is reset to 0 when the exit dialog appears and
     * when the retryExit callback reopens the retry dialog.
     */
    public int retryCount = 0;
    public boolean createShortcut = false;
    /**
     * Set by message 0 and by destroy; the sync callback reads it before posting a start or a
     * mark.
     */
    public boolean mainStarted = false;
    public boolean adEnabled = false;
    /**
     * Initial value for the message 6 countdown. With 3, the label reads 2, then 1, and message 8
     * is posted about two seconds after the fade-in ends.
     */
    public int countdownSeconds = 3;

    public SplashActivity(BaseActivity activity) {
        super(activity);
    }

    // Binds the socket service only on the first call
    public final void initOnce() {
        synchronized (initLock) {
            if ((boolean) initLock)
                return;
            initLock = true;
        }
        SocketManager.getInstance().setApplication(AppContext.getApplication());
        SocketManager.getInstance().bindService();
    }
    
    @Override
    public void applyParams(Object params) {
        // Views must be found before listeners are attached to linkImage and skipButton and before
        // startSplash can post messages that touch the layers.
        inflateLayout(R.layout.activity_splash);
        findViews();
        onBeforeViews();
        setClickListeners();
        startSplash();
    }

    /**
     * All splash UI steps run here. Sync results from proceedStart and the timed start reach the
     * views only through these messages.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Only records that main counts as started; it does not cancel a pending message 8.
            case 0:
                mainStarted = true;
                break;

            case 1:
                AppStarter.mainTab.mainStart();
                break;

            // Type 0 sync failure. The first two failures offer a retry (retryCount goes 0 to 1,
            // then 1 to 2); the third shows the exit dialog and resets the count.
            case 2:
                if (retryCount >= 2) {
                    showExitDialog();
                    retryCount = 0;
                } else {
                    showRetryDialog(msg.arg1);
                    retryCount++;
                }
                break;

            // An upgrade found during a type 0 sync binds sockets, starts main, then offers the
            // upgrade unless the channel's version is locked.
            case 3: {
                ensureInit(SplashActivity.this);
                AppStarter.mainTab.mainStart();
                if (!ChannelOptions.isVersionLocked()) {
                    Object obj = msg.obj;
                    if (obj instanceof ClientUpgrateInfo) {
						AppStarter.mainTab.checkApplicationUpgrate((ClientUpgrateInfo) obj);
                    }
                }
            }
                break;

            case 4:
                if (!ChannelOptions.isVersionLocked()) {
                    Object obj = msg.obj;
                    if (obj instanceof ClientUpgrateInfo) {
						AppStarter.mainTab.checkApplicationUpgrate((ClientUpgrateInfo) obj);
                    }
                }
                break;

            // Ad path: fades the content layer in over 800 ms, hides the splash layer when the
            // fade ends, then starts the countdown.
            case 5: {
                ensureInit(SplashActivity.this);
                contentLayer.setAlpha(0f);
                contentLayer.setVisibility(View.VISIBLE);
                contentLayer.animate()
                        .alpha(1f)
                        .setDuration(800)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                splashLayer.setVisibility(View.GONE);
                                // The first tick receives countdownSeconds itself. The label is
                                // not changed until that tick decrements and formats it.
                                uiHandler.sendMessage(uiHandler.obtainMessage(6, Integer.valueOf(countdownSeconds)));
                            }
                        });
            }
                break;

            case 6: {
                // Each tick decrements before display, so a tick carrying 1 ends the countdown by
                // posting 8 instead of scheduling another tick one second later.
                int seconds = (Integer) msg.obj;
                if (seconds > 1) {
                    seconds--;
                    countdownText.setText(ResourceUtils.getFormattedString(R.string.splash_skip_button, Integer.valueOf(seconds)));
                    uiHandler.sendMessageDelayed(uiHandler.obtainMessage(6, Integer.valueOf(seconds)), 1000);
                } else {
                    uiHandler.sendEmptyMessage(8);
                }
            }
                break;

            case 7:
                loadingBar.setVisibility(View.GONE);
                break;

            case 8:
                // Message 8 is the single start path: sockets are bound before message 1 calls
                // mainStart.
                ensureInit(SplashActivity.this);
                uiHandler.sendEmptyMessage(1);
                break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * On OK, requestType goes back to loadNext, so a retry rebuilds the schedule and the sync for
     * that type; Cancel goes to retryExit.
     */
    public void showRetryDialog(final int requestType) {
        final MessageDialog dialog = new MessageDialog(getActivity2());
        dialog.setCancelable(false);
        dialog.configure(DialogType.ok_cancel, new MessageDialog.DialogCallback() {
            @Override
            public void onPick(DialogPick pick, MessageDialog dialog, Object arg1, Object arg2) {
                if (pick == DialogPick.ok)
                    loadNext(requestType);
                else
                    retryExit();
            }
        });
        dialog.setHeaderResources(R.string.ty_warn_info, R.string.ty_common_close);
        dialog.setMessage(R.string.ty_load_data_again);
        dialog.show();
    }

    public void showExitDialog() {
        // On MIUI the dialog states that networking is prohibited and retries as type 0; elsewhere
        // the ordinary retry dialog is shown.
        if (StatusBarUtils.isMiui()) {
            final MessageDialog dialog = new MessageDialog(getActivity2());
            dialog.setCancelable(false);
            dialog.configure(DialogType.ok_cancel, new MessageDialog.DialogCallback() {
                @Override
                public void onPick(DialogPick pick, MessageDialog dialog, Object arg1, Object arg2) {
                    if (pick == DialogPick.ok)
                        loadNext(0);
                    else
                        retryExit();
                }
            });
            dialog.setHeaderResources(R.string.ty_warn_info, R.string.ty_common_close);
            dialog.setMessage(R.string.ty_prohibit_network);
            dialog.show();
            return;
        }

        showRetryDialog(0);
        retryCount = 0;
    }

    @Override
    public void destroy() {
        // Setting mainStarted stops late sync results from posting message 0 or starting main; the
        // start delay, the ad and its countdown end with the splash.
        mainStarted = true;
        uiHandler.removeMessages(5);
        uiHandler.removeMessages(6);
        uiHandler.removeMessages(8);
    }

    public final void setClickListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.skip_button:
                    // Skip clears every pending message, including countdown ticks and any
                    // scheduled 5 or 8, so only the 8 posted next starts main.
                    uiHandler.removeCallbacksAndMessages(null);
                    uiHandler.sendEmptyMessage(8);
                    break;

                case R.id.image_splash_content:
                    // The link is opened through the deep link handler only when appUrl is
                    // non-empty; otherwise the tap does nothing.
                    if (!StringUtils.isEmpty(appUrl)) {
                        DeepLinkUtil.handleUrl(getContext(), UrlUtil.withScheme(appUrl), true, true, null);
                    }
                    break;
                }
            }
        };
        linkImage.setOnClickListener(listener);
        skipButton.setOnClickListener(listener);
    }
    
    public final void findViews() {
        splashLayer = findView(R.id.splash_day_layer);
        contentLayer = findView(R.id.ive_small_video_content_layer);
        linkImage = findView(R.id.image_splash_content);
        countdownText = findView(R.id.skip_button_text);
        skipButton = findView(R.id.skip_button);
        loadingBar = findView(R.id.loading_bar);
    }

    public void startSplash() {
        findView(R.id.main_layout).setVisibility(View.VISIBLE);

        // showLogo runs before the delay check, so a delay from a configured splash image takes
        // precedence over the defaults.
        showLogo(View.VISIBLE);

        if (0 >= delayMillis) {
            if (HdDeviceUtils.isHdDevice())
                delayMillis = 2500L;
            else
                delayMillis = 2000L;
        }

        loadNext(AppConfig.getCoremainStatus());

        // onAfterViews runs only while the "shortcut" setting is false; storing true afterwards
        // stops it from running on later starts.
        boolean shouldCreate = createShortcut && !AppConfig.getBooleanSetting("shortcut", false);
        if (shouldCreate) {
            onAfterViews();
            AppConfig.setBoolSetting("shortcut", true);
        }
    }

    public final void onBeforeViews() {
    }

    public final void onAfterViews() {
    }

    public void loadNext(int updateType) {
        // For types 1 and 2 the start is scheduled after delayMillis; on the default channel it
        // stands whatever the sync below returns. Type 0 instead waits for proceedStart to post
        // message 8.
        if (updateType == 1 || updateType == 2) {
            // With adEnabled the wait ends in message 5 (fade-in and countdown); otherwise it ends
            // directly in 8.
            if (adEnabled)
                uiHandler.sendEmptyMessageDelayed(5, delayMillis);
            else
                uiHandler.sendEmptyMessageDelayed(8, delayMillis);
        }

        String channel = AppConfig.getAppBrandVersionChannel();
        boolean isDefault = StringUtils.getDefaultChannel().equals(channel);
        if (isDefault) {
			// Only update state 2 is acted on here, posting message 4 before any sync runs.
			ClientUpgrateInfo upgradeInfo = AppStartupService.handleUpgrade(null, true);
            if (upgradeInfo != null && upgradeInfo.m_updateState == 2) {
                Message msg = new Message();
                msg.obj = upgradeInfo;
                msg.what = 4;
                uiHandler.sendMessage(msg);
            }
            // Type 2 stops here and relies on the start already scheduled above.
            if (updateType != 0 && updateType != 1)
                return;

            // Without network, type 0 waits for the settings dialog callback before syncing.
            if (updateType == 0 && !NetworkUtils.isNetworkAvailable()) {
				DialogUtils.showNetworkSettingsDialog(getActivity2(), new ObjectCallback() {
					@Override
					public void invoke(int i, Object value) {
						proceedStart(updateType);
					}
				}, 1);
                return;
            }

            proceedStart(updateType);
            return;
        }

        // Channels other than the default always run the full type 0 sync, which starts main
        // itself, so a start scheduled above is dropped.
        uiHandler.removeMessages(5);
        uiHandler.removeMessages(8);
        // With no network, the sync starts only from the settings dialog callback.
        if (NetworkUtils.isNetworkAvailable()) {
            proceedStart(0);
        } else {
			DialogUtils.showNetworkSettingsDialog(getActivity2(), new ObjectCallback() {
				@Override
				public void invoke(int i, Object value) {
					proceedStart(0);
				}
			}, 1);
        }
    }

    /**
     * Asks for confirmation through AppStarter; the callback reopens the retry dialog as type 0
     * with the count reset.
     */
    public void retryExit() {
		AppStarter.showConfirmDialog(getActivity2(), new ObjectCallback() {
			@Override
			public void invoke(int i, Object value) {
                showRetryDialog(0);
                retryCount = 0;
			}
		});
    }

    public void proceedStart(final int requestType) {
        EventDispatcher dispatcher = new EventDispatcher();
        dispatcher.setDefaultCallbackSimple(new PayloadListener() {
            @Override
            public void onPayload(Payload payload) {
				// A full sync is requested only for type 0. The first element of the returned
				// payload is the success flag.
				Payload result = AppStartupService.syncAppConfig(requestType == 0);
                // The loading bar is hidden whatever the result.
                uiHandler.sendEmptyMessage(7);

                if ((Boolean) result.getFirst()) {

                    TaskManager.getInstance().addTask(TaskFactory.createWithdrawTypesTask());
					ClientUpgrateInfo upgradeInfo = AppStartupService.handleUpgrade(null, true);

                    // Both states 1 and 2 count as an upgrade here, while loadNext acts only on
                    // state 2.
                    boolean needUpgrade = upgradeInfo != null &&
                            (upgradeInfo.m_updateState == 1 || upgradeInfo.m_updateState == 2);

                    if (needUpgrade) {
                        Message msg = new Message();
                        msg.obj = upgradeInfo;
                        // Type 0 has no scheduled start, so 3 both starts main and offers the
                        // upgrade while the splash is open. Other types already scheduled a start
                        // and only need 4.
                        msg.what = requestType == 0 && !mainStarted ? 3 : 4;
                        uiHandler.sendMessage(msg);
                        return;
                    }

                    // With no upgrade, type 0 starts main through 8. Other types already have a
                    // start scheduled, so 0 only records it.
                    if (requestType == 0 && !mainStarted) {
                        uiHandler.sendEmptyMessage(8);
                    } else if (!mainStarted) {
                        uiHandler.sendEmptyMessage(0);
                    }
                } else {

                    // A failure still queues a config sync task. Only type 0 stops on the retry
                    // dialog; other types go on with the scheduled start.
                    TaskManager.getInstance().addTask(TaskFactory.createConfigSyncTask());
                    if (requestType == 0) {
                        uiHandler.sendMessage(uiHandler.obtainMessage(2, Integer.valueOf(requestType)));
                    } else if (!mainStarted) {
                        uiHandler.sendEmptyMessage(0);
                    }
                }
            }
        });
        // proceedStart returns after dispatching; results come back only as handler messages.
        dispatcher.dispatchAsync();
    }
    
    public void showLogo(int visible) {
    	if(staticLogo == null)
			staticLogo = findView(R.id.static_logo);

    	if(animLogo == null)
    		animLogo = findView(R.id.anim_logo);
    	
    	// A positive image id from SplashConfig takes precedence: its delay replaces delayMillis,
    	// and the animated or the static logo gets the requested visibility. In every other case
    	// both logos are hidden.
    	if(SplashConfig.isEnabled()) {
    		int logoId = SplashConfig.getImageResId();
    		if(logoId > 0) {
    			delayMillis = SplashConfig.getDelay();
				if(SplashConfig.isAnimated()) {
    				animLogo.setImageResource(logoId);
    				animLogo.setVisibility(visible);
    			} else {
    				staticLogo.setImageResource(logoId);
    				staticLogo.setVisibility(visible);
    			}
    			return;
    		}
    	}
    	
		staticLogo.setVisibility(View.GONE);
		animLogo.setVisibility(View.GONE);
    }

	/**
	 * Static wrapper used by handler cases 3, 5 and 8, so sockets are bound before main starts or
	 * the ad is shown.
	 */
	public static void ensureInit(SplashActivity splash) {
		splash.initOnce();
	}
}
