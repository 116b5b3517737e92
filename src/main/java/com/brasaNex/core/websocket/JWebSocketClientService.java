package com.brasaNex.core.websocket;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.brasaNex.core.websocket.dataUtil.WSSendTypeEnum;
import com.brasaNex.platform.tools.AppLogs;

import java.net.URI;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import app.config.AppConfig;
import app.market.data.model.kline.KLineItem;
import app.socket.SocketClient;
import app.socket.message.MessageBuilder;

/**
 * Keeps the app's websocket: it connects to the hosts of setting dynamiclink_app_ws in turn,
 * authenticates, pings, and holds the last prices the socket brought.
 */
public class JWebSocketClientService extends Service {
    /**
     * This state is static and shared by every caller; the methods that change it are synchronized
     * on the class.
     */
    public static boolean connecting = false;
    public static int closeCount = 0, onlineCloseCount = 0, failCount = 0;
    public static SocketClient client;
    public static int hostIndex = 0;
    public static Timer pingTimer;
    public static final Map<String, KLineItem> tradePrices = new ConcurrentHashMap<>();
    public static final Map<String, KLineItem> tickPrices = new ConcurrentHashMap<>();

    public final ServiceBinder binder = new ServiceBinder();

    public class ServiceBinder extends Binder {
        public JWebSocketClientService getService() {
            return JWebSocketClientService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public static synchronized void connect() {
        if (connecting || (client != null && client.isOpen())) {
            return;
        }
        // The setting is a comma-separated host list. hostIndex picks one entry modulo the list's
        // length, so with 3 hosts an index of 4 picks the second.
        String[] hosts = AppConfig.getDynamiclinkAppWs().split(",");
        String host = hosts[hostIndex % hosts.length].trim();
        // A blank entry counts as a failure and returns without trying; restartConnection moves on
        // past it.
        if (host.length() == 0) {
            failCount++;
            return;
        }
        // Set before connecting, so a second call during the handshake returns at once.
        connecting = true;
        try {
            client = new SocketClient(new URI(host));
            client.connect();
        } catch (Exception e) {
            // A failed start clears the flag so that a later call can try again.
            connecting = false;
            failCount++;
            AppLogs.logException(e);
        }
    }

    /**
     * Closes the socket normally, which starts no restart, and opens a new one; a login or logout
     * so authenticates again.
     */
    public static synchronized void reconnect() {
        // The old client is dropped first; otherwise connect would return at once while the old
        // socket is still open.
        if (client != null) {
            client.close();
            client = null;
        }
        // Cleared so that connect does not give up because of the closed attempt.
        connecting = false;
        connect();
    }

    /**
     * After a drop the next host is tried, unless a newer socket is already open.
     */
    public static synchronized void restartConnection() {
        // A drop reported after a newer socket has opened must not replace that socket.
        if (client != null && client.isOpen()) {
            return;
        }
        failCount++;
        // Moves to the next host; connect wraps the index around the list.
        hostIndex++;
        connect();
    }

    public static synchronized void onOpened() {
        failCount = 0;
        // Every new socket authenticates first. The ping timer is made only once and outlives
        // sockets: it fires every 15 s, starting 15 s after the first open.
        send(MessageBuilder.buildAuth());
        if (pingTimer == null) {
            // A daemon thread, so the timer never keeps the process alive.
            pingTimer = new Timer("ws-ping", true);
            pingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    send(MessageBuilder.buildPing());
                }
            }, 15000, 15000);
        }
    }

    public static void sendLogout() {
        send(MessageBuilder.buildLoginOut());
    }

    /**
     * Asks for the current price of the product; usm is left out for a negative value.
     */
    public static void requestPrice(String symbol, int sendMsg) {
        sendMessage(WSSendTypeEnum.price, symbol, sendMsg);
    }

    public static boolean sendMessage(WSSendTypeEnum type, String sendId, int sendMsg) {
        return send(MessageBuilder.buildMessage(type, sendId, sendMsg));
    }

    public static boolean send(String text) {
        // The field is read once, so a reconnect on another thread cannot null it between the
        // check and the send. False means the text was dropped, not queued.
        SocketClient c = client;
        if (c == null || !c.isOpen()) {
            return false;
        }
        try {
            c.send(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The latest price of the product (its value is the price to trade at).
     */
    public static KLineItem getTradePrice(String symbol) {
        // A null symbol gives null, since ConcurrentHashMap rejects null keys.
        return symbol == null ? null : tradePrices.get(symbol);
    }

    /**
     * The current candle of the product, whose time is the server's.
     */
    public static KLineItem getTickPrice(String symbol) {
        return symbol == null ? null : tickPrices.get(symbol);
    }

    public static void putPrices(String symbol, KLineItem trade, KLineItem tick) {
        // Both maps change together, and only when all three values are present, because
        // ConcurrentHashMap accepts no nulls.
        if (symbol != null && trade != null && tick != null) {
            tradePrices.put(symbol, trade);
            tickPrices.put(symbol, tick);
        }
    }
}
