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
    public boolean isConnect=false;
    public Application context;
    public ServiceConnection conn=null;
    // 调用 自动连接标识
    public boolean _rf =false;

    /**
     * Holds one pending message as {type, sendId, sendMsg}; a later sendOrQueue overwrites it, so
     * only the last message survives.
     */
    public Object[] sendMsg = null;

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
                    JWebSocketClientService.ServiceBinder microPhoneBinder=(JWebSocketClientService.ServiceBinder) service;
                    client=microPhoneBinder.getService();
                    isConnect=true;
                    DraftItem info = SessionHelper.getItem(null);
                    // If a session item exists, is not visible and a user is logged in, a
                    // reconnect asked for before the bind (_rf) runs 3 seconds later. Otherwise a
                    // fresh connect starts at once.
                    if(info!=null && !info.visible && UserSession.userId>0){
                        // 自动重连
                        if(_rf){
                            new Thread(){
                                @Override
                                public void run() {
                                    SystemClock.sleep(3000);
                                    if(SocketManager.this._rf){
                                        JWebSocketClientService.reconnect();
                                    }
                                }
                            }.start();
                        }
                    }else{
                        JWebSocketClientService.connect();
                    }
                    // 发送
                    Object[] sd = SocketManager.getInstance().sendMsg;
                    // Flushes the message queued while unbound. isConnect is already true here, so
                    // sendOrQueue sends it and clears the slot.
                    if(sd!=null){
                        try {
                            SocketManager.sendOrQueue((WSSendTypeEnum)sd[0],(String)sd[1],(Integer)sd[2]);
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
     * Before the bind finishes, the request is only recorded in _rf and carried out by the delayed
     * thread in onServiceConnected.
     */
    public void reconnect(){
        if (isConnect) {
            JWebSocketClientService.reconnect();
        }else{
            _rf = true;
        }
    }
    /**
     * Called from SocketClient.onClose; this does nothing until the service is bound.
     */
    public void close(){
        if (getInstance().isConnect) {
            JWebSocketClientService.restartConnection();
        }
    }

    /**
     * websocket-login out
     */
    public void sendLogout(){
        if (getInstance().isConnect) {
            JWebSocketClientService.sendLogout();
        }
    }

    /**
     * Dropped without queueing when the service is not bound.
     */
    public static void sendRaw(String sendId, int sendMsg) {
        if (getInstance().isConnect) {
            JWebSocketClientService.requestPrice(sendId, sendMsg);
        }
    }

    // sends right away when bound, otherwise keeps the message to send once the service connects
    public static boolean sendOrQueue(WSSendTypeEnum type, String sendId, int sendMsg){
        // Returns the service's send result when bound; a queued message always returns false.
        if (getInstance().isConnect) {
            getInstance().sendMsg = null;
            return JWebSocketClientService.sendMessage(type, sendId, sendMsg);
        }else {
            SocketManager sm = getInstance();
            if(sm.sendMsg ==null ){
                sm.sendMsg = new Object[3];
            }
            sm.sendMsg[0] = type;
            sm.sendMsg[1] = sendId;
            sm.sendMsg[2] = sendMsg;
        }
        return false;
    }
}
