package app.server;

import androidx.core.content.FileProvider;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import com.brasaNex.core.websocket.JWebSocketClientService;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.regex.Pattern;

import app.core.base.AppContext;
import app.core.base.util.BaseTable;
import app.event.bus.EventBus;
import app.net.host.HostManager;
import app.session.UserSession;
import app.socket.SocketManager;

/**
 * Starts the API and websocket server replacements on free ports and points the app at them the
 * way the run command does: the engine setting woengine.get.0 names the API host. The app's
 * host choice, session (on the demo account), local tables, event bus, socket holder and the
 * file provider's folder roots (each test has its own storage folder) start as in a new process,
 * so that no page of an earlier test gets this test's events. At the end the servers stop and it
 * waits until the test's background calls have failed, so that none of them answers into the
 * next test (Robolectric drops what they posted to the main thread only at the end of a
 * test).
 */
public class LocalServers extends ExternalResource {
    /**
     * Classes in these packages count as the app's code; lookingAt matches from the start of the
     * class name only.
     */
    static final Pattern APP_CODE = Pattern.compile("(app|com\\.app|com\\.brasaNex|support|base|market|permission|refresh|stockchart)\\.");
    public ApiServer server;

    @Override
    protected void before() throws Exception {
        AppContext.getInstance().context = RuntimeEnvironment.getApplication();
        server = ApiServer.start();
        System.setProperty("woengine.get.0", server.host);
        // Clearing the host choice makes the app pick its host again from the setting above, not
        // from an earlier test's server.
        HostManager.currentHost = null;
        HostManager.hostCache = null;
        HostManager.hostName = null;
        UserSession.clearSession(false);
        UserSession.setAccountMode(2);
        BaseTable.database = null;
        EventBus.defaultInstance = null;
        // This must run for every test, because each test's storage folder differs from the one
        // the cache was built for.
        forgetFileProviderRoots();
    }

    /** FileProvider keeps the folder roots of its first use, while each test has its own storage folder. */
    public static void forgetFileProviderRoots() throws Exception {
        // The cache is read by reflection from a private static field, so it depends on the
        // library keeping that field name.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Whether a thread other than this one runs the app's code. */
    static boolean appThreadsRun() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                // The current thread is skipped because it is the one waiting in after().
                if (thread.getKey() != Thread.currentThread() && APP_CODE.matcher(frame.getClassName()).lookingAt())
                    return true;
            }
        }
        return false;
    }

    @Override
    protected void after() {
        // The socket holder and client are dropped so the next test builds its own connection to
        // its own server.
        SocketManager.instance = null;
        if (JWebSocketClientService.client != null) {
            JWebSocketClientService.client.close();
            JWebSocketClientService.client = null;
        }
        JWebSocketClientService.connecting = false;
        try {
            // A server that is already stopped (LoginPageTest stops it) must not fail the
            // teardown.
            server.stop();
        } catch (Exception ignored) {
        }
        // At most 250 waits of 20 ms, about 5 seconds. After that it goes on even if app threads
        // still run.
        for (int i = 0; i < 250 && appThreadsRun(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
    }
}
