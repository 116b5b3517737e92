/*
 * Checks that socket pushes from the local push server reach the app. A candle subscription and an
 * order status update come back as intents through the event bus to a SubscriptionRegistry. A
 * pushed forced logout clears the session and opens login, a pushed notice's button opens the
 * server's help link, and a sign-in made before the socket service binds connects once it binds.
 * Each test signs in its own account id and waits until the push server lists that user as
 * connected before pushing or sending. The registry is unregistered in tearDown.
 */
package app.socket.message;

import static app.ui.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.app.client.ui.activity.UiRegisiterGroup;
import com.brasaNex.core.uiBase.activity.BaseActivity;
import com.brasaNex.core.websocket.JWebSocketClientService;
import com.brasaNex.core.websocket.dataUtil.WSSendTypeEnum;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.account.login.AppStartupService;
import app.account.login.LoginActionsTest;
import app.core.base.AppContext;
import app.dialogs.DetailDialog;
import app.event.bus.EventBus;
import app.event.bus.SubscriptionRegistry;
import app.market.data.model.kline.KLineResponse;
import app.server.LocalServers;
import app.server.ServerState;
import app.session.UserSession;
import app.socket.SocketManager;
import app.ui.Screens;
import app.util.JsonUtils;

@RunWith(RobolectricTestRunner.class)
public class MessageHandlerTest {
    @Rule
    public LocalServers servers = new LocalServers();
    /**
     * Hands bus events to the callbacks subscribed under each key; chart and orders collect the
     * intents those callbacks keep.
     */
    SubscriptionRegistry registry = new SubscriptionRegistry();
    List<Intent> chart = new ArrayList<>(), orders = new ArrayList<>();

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(registry);
    }

    @Test
    public void candleSubscriptionAndOrderPushArrive() {
        EventBus.defaultInstance = null; // a bus of its own, with no subscriber of an earlier test
        // Each callback keeps only intents whose nofince extra equals the number passed to keep,
        // so each list gets just the reply it is checked for.
        registry.subscribe(174, (id, payload, extra) -> keep(chart, payload, 169));
        registry.subscribe(171, (id, payload, extra) -> keep(orders, payload, 174));
        EventBus.getDefault().register(registry);
        AppStartupService.syncAppConfig(false);
        LoginActionsTest.signIn("g-2");
        final long uid = UserSession.userId;

        // Opens the socket for the signed-in session; the push server's users map gains the uid
        // once connected.
        JWebSocketClientService.reconnect();
        until(() -> servers.server.push.users.containsValue(uid));
        // True here means the candle request was written to the open socket; the reply arrives
        // later on the bus.
        assertTrue(JWebSocketClientService.sendMessage(WSSendTypeEnum.mc5l, "EURUSD", 5));
        until(() -> chart.size() > 0);

        Intent candles = chart.get(0);
        assertEquals(169, candles.getIntExtra("nofince", -1));
        assertEquals(5, candles.getIntExtra("type", -1));
        KLineResponse response = JsonUtils.parseObject(candles.getStringExtra("data"), KLineResponse.class);
        // the chart holds the product's 60 points and one more, the last one the current candle
        assertEquals(61, response.items.size());
        assertEquals("EURUSD", response.items.get(0).symbol);
        // Worked: the period 5 requested above is the time step between neighbouring items, and
        // the next line checks the 61st item is under one step behind the server clock.
        assertEquals(5, response.items.get(1).getTime() - response.items.get(0).getTime());
        assertTrue(ServerState.now() - response.items.get(60).getTime() < 5);

        JSONObject status = new JSONObject();
        status.put("orderSn", "W7");
        status.put("status", 3);
        // Pushes to this user only; the app passes it on as an intent carrying the orderSn as
        // data, type 1 and the pushed status.
        servers.server.push.push(uid, 100058, status);
        until(() -> orders.size() > 0);
        assertEquals("W7", orders.get(0).getStringExtra("data"));
        assertEquals(1, orders.get(0).getIntExtra("type", -1));
        assertEquals(3, orders.get(0).getIntExtra("status", -1));
    }

    @Test
    public void pushedForcedLogoutShowsItsMessageAndOpensLogin() {
        BaseActivity activity = onlineAs("g-3");

        JSONObject logout = new JSONObject();
        logout.put("msg", "You signed in on another phone");
        servers.server.push.push(UserSession.userId, 100057, logout);
        until(() -> "You signed in on another phone".equals(ShadowToast.getTextOfLatestToast()));
        // A user id of 0 shows the push cleared the session.
        assertEquals(0, (long) UserSession.userId);
        // shadowOf records the login activity the host started instead of launching it.
        assertEquals(UiRegisiterGroup.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPushedNoticesHelpButtonOpensTheServersHelpLink() {
        BaseActivity activity = onlineAs("g-4");

        JSONObject notice = new JSONObject();
        notice.put("msg", "Questions about your deposit?");
        notice.put("btnName", "Help");
        notice.put("btnTag", "open_help");
        servers.server.push.push(UserSession.userId, 100064, notice);
        // A notice with btnName and btnTag shows as a DetailDialog; its action button starts a
        // view intent for the help path.
        until(() -> ShadowDialog.getLatestDialog() instanceof DetailDialog);
        ((DetailDialog) ShadowDialog.getLatestDialog()).actionButton.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The link is built on the local server's host, so it follows whatever port the server
        // took.
        assertEquals("http://" + servers.server.host + "/help", view.getDataString());
    }

    @Test
    public void aSignInBeforeTheSocketServiceBindsConnectsOnceItBinds() {
        AppStartupService.syncAppConfig(false);
        LoginActionsTest.signIn("g-5"); // asks for a reconnect while the service is not bound
        final long uid = UserSession.userId;

        // as the splash screen binds it
        Application app = RuntimeEnvironment.getApplication();
        // Makes Robolectric answer a bindService for the socket service with a new service's
        // binder, so the bind below completes in-process.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, JWebSocketClientService.class), new JWebSocketClientService().binder);
        SocketManager.getInstance().setApplication(app);
        SocketManager.getInstance().bindService();
        // No further reconnect is called, so the uid appears only because binding carried out the
        // reconnect asked for at sign-in.
        until(() -> servers.server.push.users.containsValue(uid));
    }

    /** Signs id in on a host screen and waits until its push connection is up. */
    BaseActivity onlineAs(String id) {
        BaseActivity activity = Screens.host();
        AppContext.getInstance().activity = activity; // as the main screen sets it
        AppStartupService.syncAppConfig(false);
        LoginActionsTest.signIn(id);
        final long uid = UserSession.userId;
        JWebSocketClientService.reconnect();
        until(() -> servers.server.push.users.containsValue(uid));
        return activity;
    }

    /**
     * An intent without the extra reads as -1 and is dropped.
     */
    static void keep(List<Intent> list, Object payload, int nofince) {
        if (((Intent) payload).getIntExtra("nofince", -1) == nofince) {
            list.add((Intent) payload);
        }
    }
}
