package app.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * What the server replacement holds: accounts with their sessions, balances, KYC and payout
 * accounts, the products with a price series each, trade orders, deposit and withdraw records,
 * codes sent, logs and the config it hands out. Every answer of ApiServer and PushServer is
 * computed from it. Times are in seconds unless named millis.
 */
public class ServerState {

    public static class Account {
        public long uid, regAt, tokenExpiryMillis;
        public String name, password, token, authToken, invCode, nickName, phone, pushToken;
        public double balance;
        public int depositCount, userStatus = 1;
        public JSONObject kyc = new JSONObject();
    }

    public final Map<Long, Account> accounts = new HashMap<>();
    public final Map<String, Account> byName = new HashMap<>();
    public final List<JSONObject> orders = new ArrayList<>();
    public final List<JSONObject> records = new ArrayList<>();
    public final Map<String, String> codes = new HashMap<>();
    public final List<String> logs = new ArrayList<>();
    public final JSONArray products = new JSONArray();
    public final Map<String, List<Double>> series = new HashMap<>();
    public final Random random = new Random(7);
    public long seriesStart = now() - 200 * 60;
    public long sessionMillis = 24 * 3600 * 1000L;
    public long nextUid = 10001, nextSn = 1;
    public double startBalance = 1000;
    public List<String> apHosts = new ArrayList<>(), wsHosts = new ArrayList<>();
    public String version = "1.0.1";
    /**
     * testTryHs and testTryHcs: with shieldVersion 0 the wallet offers Withdraw, KYC and the payout
     * rows; 1 hides them and lets the splash offer the upgrade.
     */
    public int shieldMain = 0, shieldVersion = 0, tradeCount = 8;
    /** Seconds until a pending withdrawal is paid out. */
    public long withdrawSeconds = 5;
    public String priceGain = "100|1000|2\n1000|0|4";
    /** The support chat: on (1) or off, with its app id and key (plain test values). */
    public int supportChat = 1;
    public String chatId = "local-chat-id", chatKey = "local-chat-key";
    /**
     * The deposit page's amounts (count the sum, level its id) and gateways (level the pay type,
     * count the company id).
     */
    public final JSONArray goods = JSON.parseArray("[{name:'\u20B9100',count:100,level:1},{name:'\u20B9500',count:500,level:2},"
            + "{name:'\u20B91000',count:1000,level:3},{name:'\u20B95000',count:5000,level:4}]");
    public final JSONArray gateways = JSON.parseArray("[{name:'UPI',title:'Instant',url:'',level:1,count:11},"
            + "{name:'Net banking',title:'',url:'',level:2,count:12}]");

    public ServerState() {
        addProduct(1, "EURUSD", "EUR/USD", 1.085, 1);
        addProduct(2, "BTCUSD", "Bitcoin", 64000, 1);
        addProduct(3, "GOLD", "Gold", 2300, 0);
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public void addProduct(int id, String symbol, String name, double price, int status) {
        JSONObject p = new JSONObject();
        p.put("id", id);
        p.put("symbol", symbol);
        p.put("name", name);
        p.put("icon", "");
        p.put("status", status);
        p.put("tradeDelay", 0);
        p.put("min", 60);
        p.put("minAmount", 100);
        p.put("maxAmount", 5000);
        p.put("times", new double[]{1, 2, 5});
        p.put("amounts", new int[]{100, 200, 500, 1000});
        p.put("profits", new int[]{80, 82, 85});
        products.add(p);
        List<Double> s = new ArrayList<>();
        s.add(price);
        series.put(symbol, s);
    }

    public JSONObject product(String symbol) {
        for (int i = 0; i < products.size(); i++) {
            if (products.getJSONObject(i).getString("symbol").equals(symbol)) {
                return products.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The price of the product at second t, the series growing by a random walk up to t; prices are
     * quoted to five decimals.
     */
    public synchronized double price(String symbol, long t) {
        List<Double> s = series.get(symbol);
        int index = (int) Math.max(0, t - seriesStart);
        while (s.size() <= index) {
            double last = s.get(s.size() - 1);
            s.add(Math.round(Math.max(last * 0.5, last * (1 + random.nextGaussian() * 0.0004)) * 1e5) / 1e5);
        }
        return s.get(index);
    }

    /**
     * A candle of spacing seconds starting at t0: open, high, low, value (close) up to now.
     */
    public JSONObject candle(String symbol, long t0, int spacing) {
        long end = Math.min(t0 + spacing - 1, now());
        double open = price(symbol, t0), high = open, low = open;
        for (long t = t0; t <= end; t++) {
            high = Math.max(high, price(symbol, t));
            low = Math.min(low, price(symbol, t));
        }
        double close = price(symbol, end);
        JSONObject c = new JSONObject();
        c.put("id", symbol + ":" + t0);
        c.put("symbol", symbol);
        c.put("code", symbol);
        c.put("time", t0);
        c.put("open", open);
        c.put("high", high);
        c.put("low", low);
        c.put("value", close);
        c.put("valueText", String.format("%.5f", close));
        c.put("closed", t0 + spacing <= now());
        return c;
    }

    /**
     * The last count candles of the given spacing, oldest first, the last one still open.
     */
    public JSONArray candles(String symbol, int spacing, int count) {
        JSONArray items = new JSONArray();
        long last = now() / spacing * spacing;
        for (int i = count - 1; i >= 0; i--) {
            items.add(candle(symbol, last - (long) i * spacing, spacing));
        }
        return items;
    }

    public synchronized Account register(String name, String password) {
        Account a = new Account();
        a.uid = nextUid++;
        a.name = name;
        a.password = password;
        a.nickName = name;
        a.invCode = "INV" + a.uid;
        a.regAt = now();
        a.balance = startBalance;
        accounts.put(a.uid, a);
        byName.put(name, a);
        return a;
    }

    /**
     * A new session: a new token for the headers and a new authToken for a silent login.
     */
    public synchronized void openSession(Account a) {
        a.token = Long.toHexString(random.nextLong());
        a.authToken = Long.toHexString(random.nextLong());
        a.tokenExpiryMillis = System.currentTimeMillis() + sessionMillis;
    }

    public synchronized void expireSession(long uid) {
        accounts.get(uid).tokenExpiryMillis = 0;
    }

    /**
     * 200 for a live session of uid with this token, 888 for an expired one, 887 for a token that
     * is not the account's current one.
     */
    public synchronized int checkSession(long uid, String token) {
        Account a = accounts.get(uid);
        if (a == null || a.token == null || !a.token.equals(token)) {
            return 887;
        }
        return System.currentTimeMillis() > a.tokenExpiryMillis ? 888 : 200;
    }

    public synchronized String nextSn(String prefix) {
        return prefix + (nextSn++);
    }

    /**
     * Settles the due orders of the account: a win pays the stake plus the percent, a draw
     * returns the stake. Returns the orders settled.
     */
    public synchronized List<JSONObject> settle(Account a) {
        List<JSONObject> settled = new ArrayList<>();
        for (JSONObject o : orders) {
            if (o.getLongValue("uid") != a.uid || o.getIntValue("type") == 1 || o.getLongValue("duration") > now()) {
                continue;
            }
            double open = o.getDoubleValue("latitude"), close = price(o.getString("name"), o.getLongValue("duration"));
            double amount = o.getDoubleValue("width");
            int direction = o.getIntValue("status");
            boolean win = direction == 1 ? close > open : close < open;
            int result = close == open ? 3 : win ? 1 : 2;
            double profit = result == 1 ? amount * o.getIntValue("rating") / 100.0 : 0;
            a.balance += result == 2 ? 0 : amount + profit;
            o.put("type", 1);
            o.put("longitude", close);
            o.put("pageSize", result);
            o.put("height", profit);
            settled.add(o);
        }
        return settled;
    }

    /**
     * A deposit or withdraw record (likeCount 2 or 1) of the account, status 0 processing.
     */
    public synchronized JSONObject addRecord(Account a, int kind, double amount, int method) {
        JSONObject r = new JSONObject();
        r.put("uid", a.uid);
        r.put("id", records.size() + 1);
        r.put("title", nextSn(kind == 2 ? "D" : "W"));
        r.put("price", amount);
        r.put("score", amount);
        r.put("ratio", amount);
        r.put("startTime", now());
        r.put("endTime", now());
        r.put("likeCount", kind);
        r.put("pageCount", method);
        r.put("commentCount", 0);
        r.put("description", "");
        r.put("reason", "");
        records.add(r);
        return r;
    }

    /**
     * Pays out the account's withdrawals pending for withdrawSeconds (status 1). Returns those
     * paid.
     */
    public synchronized List<JSONObject> settleWithdrawals(Account a) {
        List<JSONObject> paid = new ArrayList<>();
        for (JSONObject r : records) {
            if (r.getLongValue("uid") == a.uid && r.getIntValue("likeCount") == 1 && r.getIntValue("commentCount") == 0
                    && r.getLongValue("startTime") + withdrawSeconds <= now()) {
                r.put("commentCount", 1);
                r.put("endTime", now());
                paid.add(r);
            }
        }
        return paid;
    }

    public synchronized JSONObject record(long uid, String sn) {
        for (JSONObject r : records) {
            if (r.getLongValue("uid") == uid && r.getString("title").equals(sn)) {
                return r;
            }
        }
        return null;
    }

    /**
     * A page of uid's items, newest first: from the offset when loading more (offset > 0), else
     * all (no time given) or those newer than time (refreshing): {list, more}.
     */
    public synchronized JSONObject page(List<JSONObject> all, long uid, String timeKey, int offset, long time,
                                        int pageSize) {
        JSONArray list = new JSONArray();
        int matched = 0, index = 0;
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject o = all.get(i);
            long t = o.getLongValue(timeKey);
            if (o.getLongValue("uid") == uid
                    && (offset > 0 ? index++ >= offset : time <= 0 || t > time)
                    && matched++ < pageSize) {
                list.add(o);
            }
        }
        JSONObject page = new JSONObject();
        page.put("list", list);
        page.put("more", matched > pageSize);
        return page;
    }
}
