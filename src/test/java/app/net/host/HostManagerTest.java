/*
 * Checks that HostManager gives up a host that cannot be reached or that answers 503 and moves to
 * the next host in the saved list. The dead host is a port freed by opening and closing a
 * ServerSocket, so connections to it are refused. The live host is the LocalServers server.
 */
package app.net.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import app.api.ApiRequests;
import app.api.HttpRequester;
import app.config.AppConfig;
import app.server.LocalServers;

@RunWith(RobolectricTestRunner.class)
public class HostManagerTest {
    @Rule
    public LocalServers servers = new LocalServers();

    @Test
    public void failingHostIsDroppedAndTheNextUsed() throws Exception {
        // Port 0 picks a free port, and closing the socket leaves it with no listener.
        ServerSocket socket = new ServerSocket(0);
        String dead = "127.0.0.1:" + socket.getLocalPort();
        socket.close();
        // what an earlier run saved: the host list and the dead host as the current one
        AppConfig.setAphostsAppDomain("[\"" + dead + "\",\"" + servers.server.host + "\"]");
        AppConfig.setStringSetting("aybbc8_cf_mi_ap", dead);

        // the first failure loads the saved list, the second drops the dead host
        assertFalse(ApiRequests.getProList(null).autoParse);
        assertFalse(ApiRequests.getProList(null).autoParse);

        // The third call reaches the live host, which is now the cached current host and the only
        // entry left in the saved list.
        assertTrue(ApiRequests.getProList(null).isSuccess());
        assertEquals("http://" + servers.server.host, HostManager.getCachedHostUrl(false));
        assertEquals("[\"" + servers.server.host + "\"]", AppConfig.getAphostsAppDomain());
    }

    @Test
    public void hostAnswering503ToAGetIsDroppedAndTheNextUsed() throws Exception {
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", ex -> {
            // A length of -1 sends the 503 status with no body.
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        busy.start();
        String host = "127.0.0.1:" + busy.getAddress().getPort();
        AppConfig.setAphostsAppDomain("[\"" + host + "\",\"" + servers.server.host + "\"]");
        // initHostCache reads the list saved just above, so both hosts are known before the
        // retrying request.
        HostManager.initHostCache();

        // The busy host answers 503, and the retry ends on the next listed host, which then
        // becomes the cached one.
        new HttpRequester().requestWithRetry("http://" + host + ApiRequests.API_PATH, "?reqmnasign=proList");
        busy.stop(0);
        assertEquals("http://" + servers.server.host, HostManager.getCachedHostUrl(false));
    }
}
