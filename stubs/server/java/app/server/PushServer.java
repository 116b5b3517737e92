package app.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A small working replacement of the app's websocket server. It reads the frames the app sends
 * ({type, pv, result{uid, token, pc, usm}}): auth ties the socket to a user with a live session
 * (else it answers code 887), loginout unties it, ping is answered, mc<minutes>l answers the latest
 * candles of product pc (minutes seconds apart) that its chart holds, price answers {symbol, trade, tick}. Pushes
 * go as {type: <code>, result} to the sockets of a user; every second the due orders of the
 * users online are settled and each settled one is pushed as 100010 with the order, and their due
 * withdrawals are paid and pushed as 100058.
 */
public class PushServer extends WebSocketServer {
    public final ServerState state;
    public final Map<WebSocket, Long> users = new ConcurrentHashMap<>();
    public final CountDownLatch started = new CountDownLatch(1);
    public final ScheduledExecutorService settler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "push-settle");
        t.setDaemon(true);
        return t;
    });

    public PushServer(ServerState state, int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.state = state;
        setReuseAddr(true);
        settler.scheduleWithFixedDelay(this::settle, 1, 1, TimeUnit.SECONDS);
    }

    public void awaitStart() throws InterruptedException {
        started.await(10, TimeUnit.SECONDS);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        users.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JSONObject frame = JSON.parseObject(text);
        String type = frame.getString("type");
        JSONObject in = frame.getJSONObject("result");
        JSONObject out = new JSONObject();
        if ("auth".equals(type)) {
            long uid = in.getLongValue("uid");
            boolean user = state.accounts.containsKey(uid);
            int code = !user ? 200 : state.checkSession(uid, in.getString("token"));
            if (user && code == 200) {
                users.put(conn, uid);
            }
            out.put("code", code);
        } else if ("loginout".equals(type)) {
            users.remove(conn);
        } else if (type.matches("mc\\d+l") && state.product(in.getString("pc")) != null) {
            // As many as the chart of the subscription holds: the points it shows and one more,
            // the 5 chart as many as the product's "min", the 3 chart 180, the others 60.
            int spacing = Integer.parseInt(type.substring(2, type.length() - 1));
            int shown = spacing == 5 ? state.product(in.getString("pc")).getIntValue("min") : spacing == 3 ? 180 : 60;
            out.put("items", state.candles(in.getString("pc"), spacing, shown + 1));
        } else if ("price".equals(type) && state.product(in.getString("pc")) != null) {
            String symbol = in.getString("pc");
            long now = ServerState.now();
            out.put("symbol", symbol);
            out.put("trade", state.candle(symbol, now, 1));
            out.put("tick", state.candle(symbol, now / 5 * 5, 5));
        } else if (!"ping".equals(type)) {
            return;
        }
        send(conn, type, out);
    }

    public void send(WebSocket conn, Object type, JSONObject result) {
        JSONObject frame = new JSONObject();
        frame.put("type", type);
        frame.put("result", result);
        if (conn.isOpen()) {
            conn.send(frame.toJSONString());
        }
    }

    public void push(long uid, int type, JSONObject result) {
        for (Map.Entry<WebSocket, Long> e : users.entrySet()) {
            if (e.getValue() == uid) {
                send(e.getKey(), type, result);
            }
        }
    }

    public void settle() {
        for (Long uid : users.values()) {
            settle(state.accounts.get(uid));
        }
    }

    /**
     * Settles the account's due orders, each pushed as 100010, and pays its due withdrawals, each
     * pushed as 100058 {orderSn, status, msg}.
     */
    public void settle(ServerState.Account a) {
        for (JSONObject order : state.settle(a)) {
            push(a.uid, 100010, order);
        }
        for (JSONObject withdrawal : state.settleWithdrawals(a)) {
            JSONObject result = new JSONObject();
            result.put("orderSn", withdrawal.getString("title"));
            result.put("status", withdrawal.getIntValue("commentCount"));
            result.put("msg", "Withdrawal paid");
            push(a.uid, 100058, result);
        }
    }
}
