/*
 * Drives ApiRequest against the local test servers to check how session answers are handled. These
 * are 888 for an expired session with its single renewal, 887 for a session opened elsewhere, the
 * toast when the call runs off the main thread, and the client's default timeouts. LocalServers
 * supplies a server whose ServerState the tests change between calls. toastOfACallOnARequestThread
 * runs a request on its own thread, then drains the main looper and reads the latest toast.
 */
package app.net.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.URL;

import okhttp3.OkHttpClient;

import app.account.login.LoginActionsTest;
import app.api.ApiRequests;
import app.api.ApiResult;
import app.core.AppConfig;
import app.core.base.AppContext;
import app.net.http.AdsNetCache;
import app.server.LocalServers;
import app.server.ServerState;
import app.session.UserSession;
import app.ui.util.ResourceUtils;
import app.util.DeviceIdHelper;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    @Rule
    public LocalServers servers = new LocalServers();

    @Test
    public void expiredSessionIsRenewedOnceAndOnlyWithTheAuthToken() {
        LoginActionsTest.signIn("g-3");
        // signIn sets UserSession.userId, so the account read here is the one just signed in.
        ServerState.Account account = servers.server.state.accounts.get(UserSession.userId);

        // a renewal the server refuses: the 888 answer stands
        servers.server.state.expireSession(account.uid);
        String authToken = account.authToken;
        account.authToken = "revoked";
        ApiResult refused = ApiRequests.getUserSafeAuth();
        assertEquals(888, refused.statusCode);
        // A refused renewal leaves the client's auth token unchanged.
        assertEquals(authToken, UserSession.authToken);

        // a renewed session that expires again is not renewed a second time
        account.authToken = authToken;
        // A session length of 0 makes the renewed session expire at once, so the retried call
        // meets 888 again and no second renewal follows.
        servers.server.state.sessionMillis = 0;
        ApiResult again = ApiRequests.getUserSafeAuth();
        assertEquals(888, again.statusCode);
        // rawJson then holds the app's string resource text rather than the server body.
        assertEquals(ResourceUtils.getString2(0x7f11015e), again.rawJson);
        // The first renewal did happen: the client holds the token the server issued for the
        // account.
        assertEquals(account.token, UserSession.token);
    }

    @Test
    public void sessionTakenElsewhereClearsTheCache() throws Exception {
        LoginActionsTest.signIn("g-4");
        // A cache entry for the API path is stored first so that its removal can be observed.
        AdsNetCache.putCache(new URL("http://" + servers.server.host + "/apps/woapi.php"), "Mon, 01 Jan 2026 00:00:00 GMT");
        // Opening another session for the same account makes the server answer 887 to this client.
        servers.server.state.openSession(servers.server.state.accounts.get(UserSession.userId));

        ApiResult result = ApiRequests.getUserSafeAuth();

        assertEquals(887, result.statusCode);
        assertFalse(result.autoParse);
        // A null read under the cache key for the same path shows that the 887 answer cleared the
        // stored entry.
        assertNull(AdsNetCache.readCache(DeviceIdHelper.toCacheKey("/apps/woapi.php"), null));
    }

    @Test
    public void expiredSessionToastShowsWhenTheCallRunsOnARequestThread() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(Activity.class).setup();
        LoginActionsTest.signIn("g-5");
        ServerState.Account account = servers.server.state.accounts.get(UserSession.userId);

        // 888 with a renewal the server refuses, then 887 for a session taken elsewhere
        servers.server.state.expireSession(account.uid);
        account.authToken = "revoked";
        assertEquals("Login info expired", toastOfACallOnARequestThread(ApiRequests::getUserSafeAuth));
        servers.server.state.openSession(account);
        assertEquals("Login info expired", toastOfACallOnARequestThread(ApiRequests::getUserSafeAuth));
    }

    @Test
    public void expiredSessionCodeToastShowsWhenTheCallRunsOnARequestThread() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(Activity.class).setup();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers HTTP 200 with code 50888 in the JSON body, so the expired-session
        // handling here is triggered by the body code and not by the HTTP status.
        http.createContext("/", ex -> {
            byte[] answer = "{\"code\":50888}".getBytes();
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        http.start();

        // the re-login goes to the app's host, which refuses it: nobody is signed in
        String host = "http://127.0.0.1:" + http.getAddress().getPort();
        assertEquals("Login info expired", toastOfACallOnARequestThread(
                () -> new ApiRequest().requestApi(host, ApiRequests.params("user/userMain"))));
        http.stop(0);
    }

    @Test
    public void defaultTimeoutsAreTheConfiguredMilliseconds() {
        ApiRequest request = new ApiRequest();
        // initDefaults(false) and AppConfig.getTimeout(false) take the same flag, so the built
        // client's connect and read timeouts must both equal the configured value in milliseconds.
        request.initDefaults(false);
        OkHttpClient client = request.createClient(ApiRequests.getHost()).build();
        assertEquals(AppConfig.getTimeout(false), client.connectTimeoutMillis());
        assertEquals(AppConfig.getTimeout(false), client.readTimeoutMillis());
    }

    static String toastOfACallOnARequestThread(Runnable request) throws InterruptedException {
        // Clearing earlier toasts means the text returned belongs to this call alone.
        ShadowToast.reset();
        Thread call = new Thread(request);
        call.start();
        call.join();
        // Idling the main looper runs anything the request thread posted to it, so a toast shown
        // that way is recorded before the latest one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
