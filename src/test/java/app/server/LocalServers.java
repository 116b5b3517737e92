package app.server;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import com.brasaNex.core.websocket.JWebSocketClientService;

import app.core.base.AppContext;
import app.net.host.HostManager;
import app.session.UserSession;

/**
 * Starts the API and websocket server replacements on free ports and points the app at them the
 * way the run command does: the engine setting woengine.get.0 names the API host. The app's
 * host choice and session start empty.
 */
public class LocalServers extends ExternalResource {
    public ApiServer server;

    @Override
    protected void before() throws Exception {
        AppContext.getInstance().context = RuntimeEnvironment.getApplication();
        server = ApiServer.start();
        System.setProperty("woengine.get.0", server.host);
        HostManager.currentHost = null;
        HostManager.hostCache = null;
        HostManager.hostName = null;
        UserSession.clearSession(false);
    }

    @Override
    protected void after() {
        if (JWebSocketClientService.client != null) {
            JWebSocketClientService.client.close();
            JWebSocketClientService.client = null;
        }
        JWebSocketClientService.connecting = false;
        try {
            server.stop();
        } catch (Exception ignored) {
        }
    }
}
