/*
 * Runs UiRegisiterGroup's login page against the local server. Google and Facebook sign-ins each
 * end in a server account, a session and the page finishing. After sign-in the main tabs show the
 * server's start balance and payout rows. An unticked terms box, a refused Google sign-in or an
 * unreachable server each leave no session. Google results are built from account JSON; Facebook
 * work goes to facebookTasks, where pendingGraphRequest finds the profile request so the test can
 * answer it.
 */
package app.ui.login;

import static app.ui.Screens.lastToast;
import static app.ui.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.app.client.ui.AppSteps;
import com.app.client.ui.MainTabUI;
import com.app.client.ui.MainTabUITest;
import com.app.client.ui.activity.UiRegisiterGroup;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.config.AppConfig;
import app.core.base.AppContext;
import app.dialog.MessageDialog;
import app.server.LocalServers;
import app.session.UserSession;
import app.ui.Screens;
import app.ui.wallet.MainTradeUI;
import app.ui.wallet.WalletPage;

/**
 * The sign-in services cannot be reached here, so each test hands the page what the SDK would:
 * Google's activity result, and Facebook's login result and its profile answer.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPageTest {
    @Rule
    public LocalServers servers = new LocalServers();
    /**
     * Holds the Facebook SDK's tasks instead of running them, so its Graph requests are never
     * sent.
     */
    List<Runnable> facebookTasks = new ArrayList<>();

    UiRegisiterGroup open() {
        AppContext.init(RuntimeEnvironment.getApplication());
        // Set on each open so every page's Facebook work lands in facebookTasks.
        FacebookSdk.setExecutor(facebookTasks::add);
        // On a phone the system creates the manifest's providers, the Facebook SDK's among them.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.app.client.FacebookInitProvider");
        // With this on, the Facebook button shows, as the first test asserts.
        AppConfig.setConfigAppFbOpen(true);
        return Robolectric.buildActivity(UiRegisiterGroup.class).setup().get();
    }

    /**
     * The page reads the account from the googleSignInAccount extra; id, token and e-mail all
     * derive from id, so each id maps to its own server account.
     */
    static Intent googleResult(String id) throws Exception {
        return new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa("{\"id\":\"" + id
                + "\",\"tokenId\":\"token-" + id + "\",\"email\":\"" + id + "@example.com\",\"displayName\":\"Asha\","
                + "\"expirationTime\":\"4102444800\",\"obfuscatedIdentifier\":\"" + id + "\",\"grantedScopes\":[]}"));
    }

    @Test
    public void googleAndFacebookSignInEndInASessionAndTheMainPage() throws Exception {
        UiRegisiterGroup activity = open();
        ShadowActivity shadow = shadowOf(activity);
        activity.loginPage.agreeCheckBox.setChecked(true);

        activity.loginPage.googleButton.performClick();
        ShadowActivity.IntentForResult google = shadow.getNextStartedActivityForResult();
        // The test checks the request code the page used, then returns the Google result for that
        // same intent.
        assertEquals(999, google.requestCode);
        shadow.receiveResult(google.intent, Activity.RESULT_OK, googleResult("g-77"));
        until(activity::isFinishing);
        // The session's user is the uid the server created under the name key for this Google id.
        assertEquals(servers.server.state.byName.get("oagole:g-77").uid, (long) UserSession.userId);

        activity = open();
        shadow = shadowOf(activity);
        activity.loginPage.agreeCheckBox.setChecked(true);
        assertEquals(View.VISIBLE, activity.loginPage.facebookButton.getVisibility());
        activity.loginPage.facebookButton.performClick();
        ShadowActivity.IntentForResult facebook = shadow.getNextStartedActivityForResult();
        Bundle request = facebook.intent.getBundleExtra("com.facebook.LoginFragment:Request");
        Parcelable loginRequest = request.getParcelable("request");
        AccessToken token = new AccessToken("fb-token", "1234567890", "fb-42", Arrays.asList("public_profile", "email"),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(4102444800000L), new Date(), new Date(4102444800000L));
        // Wraps the page's own request, read from the started intent, with the token through
        // LoginClient.Result's private createTokenResult, so the page handles it as a normal
        // Facebook login result.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", loginRequest.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        Intent result = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, loginRequest, token));
        shadow.receiveResult(facebook.intent, Activity.RESULT_OK, result);

        // the page's profile request, answered as the Graph API would
        GraphRequest me = pendingGraphRequest();
        // Answers the profile request through its own callback; the page then signs in to the
        // server with it.
        me.getCallback().onCompleted(new GraphResponse(me, null, null, new JSONObject(
                "{\"id\":\"fb-42\",\"name\":\"Ravi\",\"email\":\"ravi@example.com\",\"picture\":{\"data\":{}}}")));
        UiRegisiterGroup fb = activity;
        until(fb::isFinishing);
        assertEquals(servers.server.state.byName.get("oafb:fb-42").uid, (long) UserSession.userId);
    }

    @Test
    public void afterSignInWalletAndTradeTabShowTheServerBalanceAndThePayoutRows() throws Exception {
        // New accounts get this start balance, which the tabs must show as the string ₹2,750.
        servers.server.state.startBalance = 2750;
        MainTabUI main = MainTabUITest.launch();
        // The tabs are all built before the sign-in, so the wallet and trade pages must pick up
        // the new session themselves.
        AppSteps.waitUntil(() -> main.m_tabHost.pages.size() == MainTabUI.g_tabCount);
        UiRegisiterGroup activity = open();
        activity.loginPage.agreeCheckBox.setChecked(true);
        activity.loginPage.googleButton.performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, googleResult("g-79"));
        until(activity::isFinishing);

        main.m_tabBar.walletTab.performClick();
        // Going by the casts, tab 2 holds the wallet page and tab 1 the trade page.
        WalletPage wallet = (WalletPage) main.m_tabHost.pages.get(2).getPage();
        MainTradeUI trade = (MainTradeUI) main.m_tabHost.pages.get(1).getPage();
        AppSteps.waitUntil(() -> "\u20B92,750".equals(wallet.balanceText.getText().toString())
                && "\u20B92,750".equals(trade.accountSelector.balanceText.getText().toString()));
        // and the payout rows the server offers (Paytm, UPI, bank)
        AppSteps.waitUntil(() -> wallet.withdrawList.findItem(3) != null && wallet.withdrawList.findItem(4) != null
                && wallet.withdrawList.findItem(5) != null);
    }

    /**
     * Looks through the held tasks for one whose this$0 field holds a GraphRequestAsyncTask, reads
     * its batch with the private getRequests and returns the first request if it is for me with
     * fields including picture. Only each batch's first request is checked, and an AssertionError
     * is thrown when none matches.
     */
    GraphRequest pendingGraphRequest() throws Exception {
        for (Runnable task : facebookTasks) {
            Object asyncTask = null;
            for (Field f : task.getClass().getDeclaredFields()) {
                if (f.getName().equals("this$0")) {
                    f.setAccessible(true);
                    asyncTask = f.get(task);
                }
            }
            if (asyncTask instanceof com.facebook.GraphRequestAsyncTask) {
                Method requests = com.facebook.GraphRequestAsyncTask.class.getDeclaredMethod("getRequests");
                requests.setAccessible(true);
                GraphRequest request = ((GraphRequestBatch) requests.invoke(asyncTask)).get(0);
                String fields = request.getParameters().getString("fields");
                if ("me".equals(request.getGraphPath()) && fields != null && fields.contains("picture")) {
                    return request;
                }
            }
        }
        throw new AssertionError("no Graph request was sent");
    }

    @Test
    public void untickedTermsStopBothAndASignInErrorShowsItsDialog() throws Exception {
        UiRegisiterGroup activity = open();
        activity.loginPage.googleButton.performClick();
        activity.loginPage.facebookButton.performClick();
        // Unticked, neither button starts an activity and the page shows its notice toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Please read the instructions", lastToast());

        // Google refuses the sign-in: the page says so and stays
        activity.loginPage.agreeCheckBox.setChecked(true);
        activity.loginPage.googleButton.performClick();
        Intent google = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled result carrying a failure Status makes the page toast its Google error and
        // start nothing else.
        shadowOf(activity).receiveResult(google, Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(12501)));
        assertEquals("get google err", lastToast());

        // the server cannot be reached: the login result is an error, shown in its dialog
        servers.server.stop();
        activity.loginPage.googleButton.performClick();
        google = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(google, Activity.RESULT_OK, googleResult("g-78"));
        // The failed login comes back from a background call, so this waits for a showing
        // MessageDialog; the page stays open and no user is signed in.
        until(() -> Screens.lastDialog() instanceof MessageDialog && Screens.lastDialog().isShowing());
        assertTrue(!activity.isFinishing());
        assertEquals(0, (long) UserSession.userId);
    }
}
