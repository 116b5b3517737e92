package app.socket;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.SystemClock;

import com.brasaNex.core.websocket.JWebSocketClientService;
import com.brasaNex.core.websocket.dataUtil.WSSendTypeEnum;

import app.media.item.DraftItem;
import app.bootstrap.store.SessionHelper;
import app.session.UserSession;

/**
 * Process-wide holder for the binding to JWebSocketClientService; at most one message waits here
 * until the service binds.
 */
public class SocketManager {

    public static SocketManager instance=null;
    //JWebSocketClientService
    public JWebSocketClientService client;
    public boolean isBound=false;
    public Application context;
    public ServiceConnection conn=null;
    // 调用 自动连接标识
    public boolean reconnectPending =false;

    /**
     * Holds one pending message as {type, symbol, period}; a later sendOrQueue overwrites it, so
     * only the last message survives.
     */
    public Object[] pendingMessage = null;

    /**
     * Lazy singleton with no locking, so the first call is expected to come from one thread.
     */
    public static SocketManager getInstance(){

        if(instance==null){
            instance=new SocketManager();
        }
        return instance;
    }

    public void bindService(){
        // Reuses one ServiceConnection, so calling bindService again binds the same callback
        // rather than adding another.
        if(conn==null){
            conn=new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    JWebSocketClientService.ServiceBinder binder=(JWebSocketClientService.ServiceBinder) service;
                    client=binder.getService();
                    isBound=true;
                    DraftItem info = SessionHelper.getItem(null);
                    // If a session item exists, is not visible and a user is logged in, a
                    // reconnect asked for before the bind (reconnectPending) runs 3 seconds later.
                    // Otherwise a fresh connect starts at once.
                    if(info!=null && !info.visible && UserSession.userId>0){
                        // 自动重连
                        if(reconnectPending){
                            new Thread(){
                                @Override
                                public void run() {
                                    SystemClock.sleep(3000);
                                    if(SocketManager.this.reconnectPending){
                                        JWebSocketClientService.reconnect();
                                    }
                                }
                            }.start();
                        }
                    }else{
                        JWebSocketClientService.connect();
                    }
                    // 发送
                    Object[] pending = SocketManager.getInstance().pendingMessage;
                    // Flushes the message queued while unbound. isBound is already true here, so
                    // sendOrQueue sends it and clears the slot.
                    if(pending!=null){
                        try {
                            SocketManager.sendOrQueue((WSSendTypeEnum)pending[0],(String)pending[1],(Integer)pending[2]);
                        } catch (Exception e) {
                        }
                    }
                }
            };
        }
        // setApplication must run first, or this.context is null.
        Intent intent=new Intent(this.context,JWebSocketClientService.class);
        context.bindService(intent,conn, Context.BIND_AUTO_CREATE);
    }

    public void setApplication(Application context){
        this.context=context;
    }
    /**
     * Before the bind finishes, the request is only recorded in reconnectPending and carried out by
     * the delayed thread in onServiceConnected.
     */
    public void reconnect(){
        if (isBound) {
            JWebSocketClientService.reconnect();
        }else{
            reconnectPending = true;
        }
    }
    /**
     * Called from SocketClient.onClose; this does nothing until the service is bound.
     */
    public void close(){
        if (getInstance().isBound) {
            JWebSocketClientService.restartConnection();
        }
    }

    /**
     * websocket-login out
     */
    public void sendLogout(){
        if (getInstance().isBound) {
            JWebSocketClientService.sendLogout();
        }
    }

    /**
     * Dropped without queueing when the service is not bound.
     */
    public static void sendRaw(String symbol, int period) {
        if (getInstance().isBound) {
            JWebSocketClientService.requestPrice(symbol, period);
        }
    }

    // sends right away when bound, otherwise keeps the message to send once the service connects
    public static boolean sendOrQueue(WSSendTypeEnum type, String symbol, int period){
        // Returns the service's send result when bound; a queued message always returns false.
        if (getInstance().isBound) {
            getInstance().pendingMessage = null;
            return JWebSocketClientService.sendMessage(type, symbol, period);
        }else {
            SocketManager sm = getInstance();
            if(sm.pendingMessage ==null ){
                sm.pendingMessage = new Object[3];
            }
            sm.pendingMessage[0] = type;
            sm.pendingMessage[1] = symbol;
            sm.pendingMessage[2] = period;
        }
        return false;
    }
}
