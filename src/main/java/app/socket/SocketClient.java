/*
 * WebSocket client on the RFC 6455 draft that reports opens to JWebSocketClientService, hands each
 * text frame to MessageHandler, and on any close other than NORMAL updates the service's close
 * counters, waits two seconds and asks SocketManager to restart the connection.
 */
package app.socket;

import com.brasaNex.core.websocket.JWebSocketClientService;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import app.lifecycle.ActivityTracker;
import app.socket.message.MessageHandler;
import app.net.http.NetworkUtils;

public class SocketClient extends WebSocketClient {
    public SocketClient(URI serverUri) {
        super(serverUri, new Draft_6455());
    }

    @Override
    public void onOpen(ServerHandshake payloadData) {
        JWebSocketClientService.connecting=false;
        JWebSocketClientService.onOpened();
    }

    @Override
    public void onMessage(String payloadData) {
        MessageHandler.handle(payloadData);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        if(code!=CloseFrame.NORMAL){
            // wsClose
            JWebSocketClientService.closeCount++;
            // onlineCloseCount grows only for closes while the app is in the foreground with
            // network available, so it is a subset of the total in closeCount.
            if(ActivityTracker.isAppInForeground()&& NetworkUtils.isNetworkAvailable()) {
                JWebSocketClientService.onlineCloseCount ++;
            }
            try {
                // This blocks the thread that delivered onClose for the whole two-second delay
                // before the restart.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            JWebSocketClientService.connecting = false;
            SocketManager.getInstance().close();
        }
    }

    @Override
    public void onError(Exception ex) {
        // wsError
    }
}
