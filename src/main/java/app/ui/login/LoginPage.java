/*
 * Runs the sign-in screen. It fills the views and the feature banner, then either asks for phone
 * and storage permissions or shows the privacy dialog. Google and Facebook sign-in are offered
 * once the agreement box is ticked. Each provider fills socialAccount with its ids and token:
 * Google from the result delivered to onActivityResult, and Facebook after a Graph profile
 * request. Both paths end in loginWithSocial, which creates the app.api login session with
 * loginListener and starts it through an async dispatcher, guarded by busyFlag. loginListener then
 * clears the busy state, re-enables the buttons, and either moves to the main page or shows an
 * error dialog.
 */
package app.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.app.client.ui.activity.UiRegisiterGroup;
import com.app.client.ui.widget.mygallery.AdBannerView;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.app.client.R;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.brasaNex.core.uiBase.ViewType;
import com.brasaNex.platform.enums.DialogType;
import com.brasaNex.platform.enums.DialogsIco;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.analytics.events.AnalyticsEvents;
import app.analytics.events.AnalyticsTracker;
import app.bootstrap.store.DeviceUtils;
import app.config.AppConfig;
import app.device.PermissionRequester;
import app.device.identity.DeviceCollector;
import app.dialog.MessageDialog;
import app.dialog.ToastHelper;
import app.event.EventDispatcher;
import app.event.ObjectCallback;
import app.event.Payload;
import app.event.PayloadListener;
import app.event.QuadCallback;
import app.ui.menu.BannerItem;
import app.ui.platform.DialogUtils;
import app.ui.privacy.PrivacyDialog;
import app.ui.screen.IntentBuilder;
import app.ui.splash.PageRouter;
import app.ui.splash.SplashBaseActivity;
import app.ui.StartupHelper;
import app.ui.util.ResourceUtils;
import app.util.StringUtils;
import app.verify.AppLinkConfig;

public class LoginPage extends SplashBaseActivity {

    public ImageView logoImage;
    public AdBannerView adBanner;
    public CheckBox agreeCheckBox;
    public LinearLayout googleButton;
    public LinearLayout facebookButton;
    public GoogleSignInClient googleSignInClient;
    public CallbackManager callbackManager;
    /**
     * Account built by the last successful provider callback. The Facebook path fills it in two
     * steps: the Graph callback writes nickName and email into this same object before passing it
     * to loginWithSocial.
     */
    public AppLinkConfig socialAccount;
    public TextView privacyView;
    public TextView termsView;

    public LoginPage(UiRegisiterGroup act) {
        super(act);
    }

    @Override
    public UiRegisiterGroup getActivity() {
        // Narrows the base activity to UiRegisiterGroup so that loginListener can call
        // FinshToMainPage on it.
        return (UiRegisiterGroup)super.getActivity();
    }

    @Override
    public void applyParams(Object p) {
        // The layout must be inflated first, because findViews looks up every view that the later
        // steps use, and setupLogin and bindClicks both dereference those fields.
        inflateLayout(R.layout.login_page);

        findViews();
        setupLogin();
        bindClicks();
        onViewReady();

        // When this flag is true, phone and storage permissions are requested after a 1000 ms
        // delay and the empty listener ignores the result. Otherwise the privacy dialog is shown
        // instead, so only one of the two appears when the page opens.
        if (AppConfig.isPermissionTipsFirstFlag()) {
            PermissionRequester r = PermissionRequester.create(getActivity());
            r.addPhonePermission();
            r.addStoragePermission();
            r.setListener(new QuadCallback() {
                @Override
                public void invoke(int code, Object ctx, Object p2, Object p3) {

                }
            });
            r.requestDelayed(1000);
        } else {
            PrivacyDialog dialog = new PrivacyDialog(getContext());
            dialog.show();
        }

        AnalyticsTracker.trackEvent(getContext(), AnalyticsEvents.regsPageOpen);
    }

    public final void findViews() {
        logoImage = findView(R.id.uni_logo);
        adBanner = findView(R.id.login_banner);
        agreeCheckBox = findView(R.id.checkbox);
        facebookButton = findView(R.id.facebook);
        googleButton = findView(R.id.google);
        termsView = findView(R.id.terms);
        privacyView = findView(R.id.privacy);
    }

    public final void onViewReady() {
    }

    /**
     * Must run after findViews. It hides the Facebook button unless the SDK is initialized and
     * Facebook is enabled in AppConfig. It builds the Google client and the shared Facebook
     * CallbackManager that onActivityResult feeds, and loads three fixed items into the banner.
     */
    public final void setupLogin() {
        if (FacebookSdk.isInitialized() && AppConfig.isConfigAppFbEnabled()) {
            facebookButton.setVisibility(View.VISIBLE);
        } else {
            facebookButton.setVisibility(View.GONE);
        }

        // Requesting an ID token makes GoogleSignInAccount.getIdToken return a value. That value
        // is stored in socialAccount.token.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder( GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(ResourceUtils.getString2(R.string.server_client_id))
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        callbackManager = CallbackManager.Factory.create();

        // Three banner items in a fixed order; the third title is a literal while its subtitle
        // comes from resources.
        ArrayList<BannerItem> items = new ArrayList<BannerItem>();
        BannerItem item = new BannerItem();
        item.title = ResourceUtils.getString2(R.string.str_clean_auto_title);
        item.subtitle = ResourceUtils.getString2(R.string.str_clean_auto_tip);
        items.add(item);
        item = new BannerItem();
        item.title = ResourceUtils.getString2(R.string.str_max_power);
        item.subtitle = ResourceUtils.getString2(R.string.str_max_power_tip);
        items.add(item);
        item = new BannerItem();
        item.title = "Easy To Use";
        item.subtitle = ResourceUtils.getString2(R.string.str_easy_to_use_tip);
        items.add(item);

        //初始化loginPage首页图标广告
        adBanner.setBannerItems(items, false);

        DeviceUtils.refreshDeviceState();
        DeviceUtils.refreshDeviceInfo();
    }

    /**
     * Both provider buttons are disabled while a sign-in is in progress, so a second tap cannot
     * start another flow. The cancel and error paths turn them back on.
     */
    public final void setButtonsEnabled(boolean enabled) {
        facebookButton.setEnabled(enabled);
        googleButton.setEnabled(enabled);
    }

    public final void bindClicks() {

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(v.getId()) {
                    case R.id.back_btn:
                        getActivity().finish();
                        break;
                    case R.id.facebook: {
                        AnalyticsTracker.trackEvent(getContext(), AnalyticsEvents.regsFbClick);
                        // Neither provider starts until the agreement box is ticked, but the tap
                        // has already been counted by the analytics event above.
                        if (!agreeCheckBox.isChecked()) {
                            DialogUtils.showToast(getContext(), "Please read the instructions");
                            return;
                        }

                        setButtonsEnabled(false);
                        List<String> permissions = new ArrayList<String>();
                        permissions.add("public_profile");
                        permissions.add("email");
                        // The callback is registered on every tap with the same callbackManager.
                        // Results only reach it because onActivityResult forwards each activity
                        // result to callbackManager.
                        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult result) {
                                // A null result or a null token ends the flow silently, apart from
                                // re-enabling the buttons.
                                if (result == null) {
                                    setButtonsEnabled(true);
                                    return;
                                }
                                AccessToken accessToken = result.getAccessToken();
                                if (accessToken == null) {
                                    setButtonsEnabled(true);
                                    return;
                                }
                                showMessage(ResourceUtils.getString2(R.string.common_signing_in));
                                socialAccount = new AppLinkConfig();
                                socialAccount.setOpenAppAction();
                                socialAccount.setFbProvider();
                                // Facebook mapping: user id goes to openId, access token to
                                // token and application id to appId. Login continues only after
                                // the profile request returns.
                                socialAccount.openId = accessToken.getUserId();
                                socialAccount.token = accessToken.getToken();
                                socialAccount.appId = accessToken.getApplicationId();
                                requestFacebookProfile(accessToken);
                            }

                            @Override
                            public void onCancel() {
                                // Cancel and error are handled the same way: a toast is shown and
                                // the buttons are re-enabled.
                                DialogUtils.showToast(getContext(), "get facebook err");
                                setButtonsEnabled(true);
                            }

                            @Override
                            public void onError(FacebookException error) {
                                DialogUtils.showToast(getContext(), "get facebook err");
                                setButtonsEnabled(true);
                            }
                        });
                        LoginManager.getInstance().logInWithReadPermissions(getActivity(), permissions);
                        break;
                    }

                    case R.id.google: {
                        AnalyticsTracker.trackEvent(getContext(), AnalyticsEvents.regsGoogleClick);
                        if (!agreeCheckBox.isChecked()) {
                            DialogUtils.showToast(getContext(), "Please read the instructions");
                            return;
                        }
                        setButtonsEnabled(false);
                        startGoogleSignIn();
                        break;
                    }

                    case R.id.privacy:
                        // Privacy and terms open the same VReadData screen and differ only in the
                        // argument passed to IntentBuilder.buildNoFinceIntent.
                        PageRouter.open(ViewType.VReadData, getContext(), IntentBuilder.buildNoFinceIntent(5));
                        break;
                    case R.id.terms:
                        PageRouter.open(ViewType.VReadData, getContext(), IntentBuilder.buildNoFinceIntent(4));
                        break;
                    case R.id.login_header: {
                        // Exceptions from startup initialization or push-token registration are
                        // caught and ignored, so the tap shows no failure.
                        try {
                            StartupHelper.initialize(getContext());
                            StartupHelper.registerPushToken(getContext());
                        } catch (Exception ex) {}
                        break;
                    }
                }
            }
        };

        findView(R.id.back_btn).setOnClickListener(clickListener);
        findView(R.id.login_header).setOnClickListener(clickListener);
        facebookButton.setOnClickListener(clickListener);
        googleButton.setOnClickListener(clickListener);
        termsView.setOnClickListener(clickListener);
        privacyView.setOnClickListener(clickListener);
        // With no view pager there is nothing to listen to, so the method stops here; all click
        // listeners are already attached by this point.
        if (adBanner.getAdBannerViewPager() == null) {
            return;
        }

        adBanner.getAdBannerViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The logo is made visible when page index 3 is selected while the logo is GONE.
                // Nothing in this listener hides it again.
                if (position == 3) {
                    if (logoImage.getVisibility() == View.GONE) {
                        logoImage.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public final void startGoogleSignIn() {
        // Request code 999 is the same value onActivityResult checks before routing the result to
        // handleGoogleSignInResult.
        startActivityForResult(googleSignInClient.getSignInIntent(), 999);
    }

    public ToastHelper loadingDialog = null;
    /**
     * Keeps a single ToastHelper and replaces it only when its showing state differs from the
     * requested one. For example, if the helper is showing and show is false, the old helper is
     * dismissed and a new ToastHelper is built with false.
     */
    @Override
    public ToastHelper showPicker(Boolean show) {
        if (loadingDialog == null) {
            loadingDialog = new ToastHelper(getContext(), show);
        } else if (loadingDialog.isShowing() != show) {
            loadingDialog.dismiss();
            loadingDialog = new ToastHelper(getContext(), show);
        }

        return loadingDialog;
    }


    /**
     * Busy guard for loginWithSocial. It is TRUE from the start of a login until loginListener
     * runs, and loginListener resets it to FALSE for every result code.
     */
    public Object busyFlag = Boolean.FALSE;
    public final synchronized void loginWithSocial(final AppLinkConfig account)
    {
        // The check and the set happen together, so a second call made while a login is running
        // returns without creating another session.
        synchronized (busyFlag) {
            if ((Boolean)busyFlag) {
                return;
            }
            busyFlag = Boolean.TRUE;
        }

        // The session is created with loginListener before the async step, because that step
        // reaches it through app.api.LoginManager.getInstance.
        app.api.LoginManager.create(true, loginListener);

        EventDispatcher dispatcher = new EventDispatcher();
        // The default callback runs after dispatchAsync, and only then sends the account to the
        // session created above. Its outcome arrives in loginListener.
        dispatcher.setDefaultCallbackSimple(new PayloadListener() {
            @Override
            public void onPayload(Payload payload) {
                app.api.LoginManager.getInstance().loginWithSession(true, account);
            }
        });
        dispatcher.dispatchAsync();
    }

    /**
     * Every result first re-enables the buttons, cancels the loading view and clears busyFlag, so
     * a new sign-in can start whatever the outcome. Codes 1 and 6 reset the session and go to the
     * main page. Codes 2 and 4 reset it and show a message only when the object is a non-empty
     * String. Code 3 resets it and shows a connection-failure dialog.
     */
    public ObjectCallback loginListener = new ObjectCallback() {
        @Override
        public void invoke(int what, Object object) {
            setButtonsEnabled(true);
            cancelLoading();
            busyFlag = Boolean.FALSE;
            switch (what) {

                case 1: {
                    app.api.LoginManager.reset();
                    getActivity().FinshToMainPage();
                    break;
                }

                case 2:
                case 4: {
                    app.api.LoginManager.reset();

                    // Example: what 4 with object "" only resets the session and shows nothing,
                    // while a non-empty String is shown in an OK dialog.
                    if (object != null && (object instanceof String) && !StringUtils.isEmpty(String.valueOf(object))) {
                        MessageDialog dialog = getMessageDialog();
                        dialog.setTitle(R.string.common_dialog_title);
                        dialog.updateIcon(DialogsIco.Logo);
                        dialog.setCancelable(true);
                        dialog.configure(DialogType.ok, null);
                        dialog.setMessage(object.toString());
                        dialog.show();
                    }
                    break;
                }
                case 3: {
                    app.api.LoginManager.reset();
                    MessageDialog dialog = getMessageDialog();
                    dialog.setTitle(R.string.common_dialog_title);
                    dialog.updateIcon(DialogsIco.Logo);
                    dialog.setCancelable(true);
                    dialog.configure(DialogType.ok, null);
                    dialog.setMessage(R.string.str_conn_fail);
                    dialog.show();
                    break;
                }
                // Code 5 has no break. When device permission is not yet granted, it reports
                // device data if the requester holding the phone permission reports all
                // permissions held. It then falls into case 6, which resets the session and moves
                // to the main page.
                case 5: {
                    if (!DeviceUtils.isPermissionGranted()) {
                        PermissionRequester req = PermissionRequester.create(getContext());
                        req.addPhonePermission();
                        if (req.hasAllPermissions()) {
                            DeviceCollector.reportAsync();
                        }
                    }
                }

                case 6: {
                    app.api.LoginManager.reset();
                    getActivity().FinshToMainPage();
                    break;
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook manager sees every result first; only request code 999 is then parsed as a
        // Google sign-in result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 999) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        }
    }

    public final void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when the sign-in failed, and the catch below turns
            // that into a toast and re-enabled buttons.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account == null) {
                DialogUtils.showToast(getContext(), "get google err");
                setButtonsEnabled(true);
                return;
            }

            showMessage(ResourceUtils.getString2(R.string.common_signing_in));

            socialAccount = new AppLinkConfig();
            socialAccount.setOpenAppAction();
            socialAccount.setGoogleProvider();
            // Google mapping: the account id is the openId and the ID token the token; the display
            // name and the email fill nickName and email.
            socialAccount.openId = account.getId();
            socialAccount.token = account.getIdToken();
            socialAccount.nickName = account.getDisplayName();
            socialAccount.email = account.getEmail();
            // Google needs no second request, so login starts straight away with the fields set
            // above.
            loginWithSocial(socialAccount);
        } catch (ApiException e) {
            DialogUtils.showToast(getContext(), "get google err");
            setButtonsEnabled(true);
        }
    }

    /**
     * Asks the Graph API for the signed-in user's profile. When a JSON object comes back, it
     * copies name and email into socialAccount and calls loginWithSocial. The buttons are
     * re-enabled as soon as the request is built, then disabled again when the profile arrives.
     */
    public void requestFacebookProfile(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // With no JSON object the flow stops here and loginWithSocial is not called; the
                // buttons stay enabled from the earlier step.
                if (object == null) {
                    return;
                }
                setButtonsEnabled(false);
                String id = object.optString("id");
                String name = object.optString("name");
                String gender = object.optString("gender");
                String email = object.optString("email");
                JSONObject avatarImageObject = object.optJSONObject("picture").optJSONObject("data");
                String locale = object.optString("locale");
                socialAccount.nickName = name;
                socialAccount.email = email;
                loginWithSocial(socialAccount);
            }
        });
        setButtonsEnabled(true);
        Bundle param = new Bundle();
        // This list sets which profile fields the response holds; the callback only uses name and
        // email.
        param.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
        request.setParameters(param);
        request.executeAsync();
    }
}
