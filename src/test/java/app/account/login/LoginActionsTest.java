/*
 * Checks a third-party sign-in against the local server. The first test checks that the session
 * stores the uid and both tokens the server issued. It then expires the session on the server and
 * checks that the next call renews it and still succeeds. The second test checks that fetching
 * user 0 sends an event to subscribers on the main looper.
 */
package app.account.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.event.Payload;
import app.event.bus.EventBus;
import app.event.bus.SubscriptionRegistry;
import app.server.LocalServers;
import app.server.ServerState;
import app.session.UserSession;
import app.verify.AppLinkConfig;

@RunWith(RobolectricTestRunner.class)
public class LoginActionsTest {
    @Rule
    public LocalServers servers = new LocalServers();

    /**
     * The sign-in of LoginPage, with the account a Google sign-in gave.
     */
    public static Payload signIn(String openId) {
        // Fills the link record as a provider sign-in would; only openId varies between tests, so
        // each test gets its own server account.
        AppLinkConfig link = new AppLinkConfig();
        link.setGoogleProvider();
        link.openId = openId;
        link.token = "google-id-token";
        link.nickName = "Asha";
        return LoginActions.loginWithThirdParty(link);
    }

    @Test
    public void loginStoresSessionAndExpiredSessionLogsInAgain() {
        Payload login = signIn("g-1");

        // The expected uid and tokens are read back from the server's record under the name the
        // sign-in created, not hard-coded.
        ServerState.Account account = servers.server.state.byName.get("oagole:g-1");
        assertEquals(Boolean.TRUE, login.getFirst());
        assertEquals(Boolean.TRUE, login.getThird());
        assertEquals(account.uid, (long) UserSession.userId);
        assertEquals(account.token, UserSession.token);
        assertEquals(account.authToken, UserSession.authToken);

        // 888: the session is renewed with the stored auth token and the call is sent again
        String oldToken = account.token;
        // After the server drops the session, the KYC call can only succeed if the client renews
        // it, so the stored token must change to the account's new one.
        servers.server.state.expireSession(account.uid);
        Payload kyc = LoginActions.fetchKycStatus();

        assertEquals(Boolean.TRUE, kyc.getFirst());
        assertNotEquals(oldToken, UserSession.token);
        assertEquals(account.token, UserSession.token);
    }

    @Test
    public void fetchingTheCurrentUserAsZeroTellsThePagesOfIt() {
        signIn("g-2");
        // A one-slot array, so the lambda can update the count.
        int[] told = {0};
        SubscriptionRegistry registry = new SubscriptionRegistry();
        // Counts only events on channel 170 whose intent extra holds 171; a missing extra reads -1
        // and is not counted.
        registry.subscribe(170, (id, event, extra) -> told[0] += ((Intent) event).getIntExtra("nofince", -1) == 171 ? 1 : 0);
        EventBus.getDefault().register(registry);

        assertEquals(Boolean.TRUE, LoginActions.fetchUser(0).getFirst());
        // Delivery is posted to the main looper, so it is run before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, told[0]);
    }
}
