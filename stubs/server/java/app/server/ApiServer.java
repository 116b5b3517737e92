package app.server;

import app.deeplink.span.DeepLinkUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * A small working replacement of the app's API server, for the tests and the run command (it
 * listens on 127.0.0.1 only). POST /apps/woapi.php?reqmnasign=<method> with the form (or
 * multipart) fields the app sends; the answer is {code, msg, sysAt, result}. A user method needs
 * the UID and TOKEN headers of a live session: a token that is not the current one answers HTTP
 * 887, an expired one HTTP 888. GET /files/<name> is the upgrade package; the deposit pages are
 * GET rechargeSubmit and rechargePay. main() starts it with the websocket server.
 */
public class ApiServer {
    public final ServerState state;
    public final HttpServer http;
    public final PushServer push;
    public final String host;

    public ApiServer(ServerState state, int port, int wsPort) throws Exception {
        this.state = state;
        push = new PushServer(state, wsPort);
        push.start();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Read back from the bound socket, so port 0 still gives the real free port in host and in
        // apHosts.
        host = "127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/apps/woapi.php", this::api);
        http.createContext("/files/", this::file);
        http.start();
        // The push server must have started before getPort is read for wsHosts.
        push.awaitStart();
        state.apHosts.add(host);
        state.wsHosts.add("ws://127.0.0.1:" + push.getPort());
    }

    public static ApiServer start() throws Exception {
        return new ApiServer(new ServerState(), 0, 0);
    }

    public void stop() throws Exception {
        http.stop(0);
        push.settler.shutdown();
        push.stop(1000);
    }

    /**
     * Starts both servers (ports from the arguments, 0 = free ones) and prints what points the
     * app at them: the engine setting woengine.get.0 (or WOENGINE_GET_0).
     */
    public static void main(String[] args) throws Exception {
        // A port argument that is not a number throws, and nothing starts.
        ApiServer server = new ApiServer(new ServerState(), args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("woengine.get.0=" + server.host + " websocket=" + server.state.wsHosts.get(0));
    }

    public void api(HttpExchange ex) {
        try {
            // Query fields come first. A GET goes to the deposit pages whatever the method is, and
            // needs no headers.
            Map<String, String> p = query(ex.getRequestURI().getRawQuery());
            String method = p.get("reqmnasign");
            if ("GET".equals(ex.getRequestMethod())) {
                page(ex, method, p);
                return;
            }
            // Body fields of the same name replace query fields.
            p.putAll(form(ex));
            String agent = String.valueOf(ex.getRequestHeaders().getFirst("User-Agent"));
            // "...; Version/2.3.1; ..." gives "2.3.1". Without Version/ the whole agent stays, and
            // a missing header gives "null"; isOlder counts both as older.
            p.put("version", agent.replaceAll(".*Version/([^;)]*).*", "$1"));
            ServerState.Account a = null;
            // The commas make only whole names match, so ",login," is not found inside
            // ",thirdLogin,". A null method gives ",null," and needs a session.
            if (!PUBLIC.contains("," + method + ",")) {
                // A missing or unreadable UID becomes 0.
                long uid = parseLong(ex.getRequestHeaders().getFirst("UID"));
                int session = state.checkSession(uid, ex.getRequestHeaders().getFirst("TOKEN"));
                // The session code (887 or 888) is sent as the HTTP status itself, not inside a
                // JSON answer.
                if (session != 200) {
                    send(ex, session, "text/plain", ("session " + session).getBytes("UTF-8"));
                    return;
                }
                a = state.accounts.get(uid);
                // Every call with a session runs settle for its account before the method reads or
                // changes it.
                push.settle(a);
            }
            // Public, so a is null here; the answer is a PNG, not JSON.
            if ("imageCode".equals(method)) {
                send(ex, 200, "image/png", captcha(p.get("phone")));
                return;
            }
            JSONObject answer = new JSONObject();
            answer.put("code", 200);
            answer.put("msg", "ok");
            // code and msg are put before answer runs, so a refusal can overwrite them; the result
            // is then null.
            answer.put("result", answer(method, p, a, answer));
            answer.put("sysAt", ServerState.now());
            send(ex, 200, "application/json;charset=utf-8", answer.toJSONString().getBytes("UTF-8"));
        } catch (Exception e) {
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
            } catch (Exception ignored) {
            }
        }
    }

    static final String PUBLIC = ",coreMain,shareConfig,upgrade,deviceInfo,imageCode,validateCode,login,thirdLogin,"
            + "proList,getConfig,debugBack,uploadLog,";

    /**
     * The result of the method; a refusal sets code and msg on the answer.
     */
    public Object answer(String method, Map<String, String> p, ServerState.Account a, JSONObject answer) {
        JSONObject r = new JSONObject();
        // Every method runs under the state lock, the same one page holds while it settles a
        // deposit.
        synchronized (state) {
            switch (method) {
                case "coreMain":
                case "userMain":
                    r.put("update", 0);
                    r.put("freshchat", state.supportChat);
                    r.put("freshchatid", state.chatId);
                    r.put("freshchatkey", state.chatKey);
                    r.put("openOtpVal", 1);
                    r.put("openStatuses", 1);
                    r.put("shareAppUrl", "http://" + host + "/share");
                    r.put("whatappHelp", "http://" + host + "/help");
                    r.put("serviceEmail", "support@localhost");
                    r.put("testTryHs", state.shieldMain);
                    r.put("testTryHcs", state.shieldVersion);
                    r.put("upgrate", upgrade(p.get("version")));
                    r.put("config", config());
                    JSONObject domain = new JSONObject();
                    domain.put("apHosts", state.apHosts);
                    domain.put("wsHosts", state.wsHosts);
                    domain.put("shareHosts", new String[]{"http://" + host + "/share"});
                    r.put("domain", domain);
                    if (a != null) {
                        JSONObject im = new JSONObject();
                        im.put("uid", a.uid);
                        im.put("token", a.token);
                        r.put("imAuthInfo", im);
                    }
                    return r;
                case "getConfig":
                    r.put("config", config());
                    return r;
                case "upgrade":
                    r.put("upgrate", upgrade(p.get("version")));
                    return r;
                case "outSignSkuList":
                    // The payout types, as withdraw reads them: 129 Paytm, 130 UPI, 131 bank.
                    r.put("models", new int[]{129, 130, 131});
                    r.put("goods", state.goods);
                    r.put("gateways", state.gateways);
                    return r;
                case "shareConfig":
                    JSONObject contact = new JSONObject();
                    contact.put("email", "Trade with me: {setUrl} Use Refer Code: {invCode}");
                    r.put("contact", contact);
                    return r;
                case "deviceInfo":
                    r.put("randTime", String.valueOf(state.random.nextInt(3600)));
                    return r;
                case "validateCode":
                    // Always six digits (100000 to 999999). It replaces any earlier code for the
                    // phone and is shown in msg.
                    String code = String.valueOf(100000 + state.random.nextInt(900000));
                    state.codes.put(p.get("phone"), code);
                    answer.put("msg", "OTP sent: " + code);
                    return r;
                case "pushInfo":
                    a.pushToken = p.get("token");
                    return r;
                case "login":
                    ServerState.Account user = state.byName.get(p.get("account"));
                    // With spcPwd "1" the password is checked against the stored authToken. An
                    // unknown account is registered only on a plain login; spcPwd "1" with an
                    // unknown account is refused.
                    boolean bySession = "1".equals(p.get("spcPwd"));
                    if (user == null && !bySession) {
                        user = state.register(p.get("account"), p.get("password"));
                    } else if (user == null || !p.get("password").equals(bySession ? user.authToken : user.password)) {
                        return refuse(answer, 100035, "Wrong account or password");
                    }
                    return session(user, r);
                case "thirdLogin":
                    // Social accounts share byName with plain ones, under the key
                    // "provider:openId".
                    String key = p.get("provider") + ":" + p.get("openId");
                    ServerState.Account social = state.byName.get(key);
                    r.put("isReg", social == null ? 1 : 0);
                    if (social == null) {
                        social = state.register(key, null);
                        social.nickName = p.get("nickName");
                    }
                    r.put("regAt", social.regAt);
                    r.put("regStep", 3);
                    return session(social, r);
                case "setReceivable":
                    int type = (int) parseLong(p.get("type"));
                    // Any type other than 129 or 130 counts as bank. Paytm and UPI store only the
                    // first value (account).
                    String[] keys = type == 129 ? new String[]{"paytmAccount"} : type == 130 ? new String[]{"upiId"}
                            : new String[]{"bankAccount", "ifsc", "bankName"};
                    String[] values = {p.get("account"), p.get("ifsc"), p.get("bankName")};
                    for (int i = 0; i < keys.length; i++) {
                        a.kyc.put(keys[i], values[i]);
                    }
                    if (type == 129) {
                        // A Paytm account counts as authorised at once.
                        a.kyc.put("paytmAuthStatus", 1);
                    }
                    pushKyc(a);
                    return r;
                case "setSafeAuth":
                    // A well-formed PAN (5 letters, 4 digits, a letter) with the holder's name and
                    // date of birth is verified as the first ID (idCardStatus1 1), an Aadhaar
                    // number (12 digits) as the second.
                    boolean pan = "pan".equals(p.get("docType"));
                    // Upper-casing accepts "abcde1234f" as "ABCDE1234F". A missing value becomes
                    // "null" and fails the pattern.
                    String number = String.valueOf(p.get("value")).trim().toUpperCase();
                    if (!number.matches(pan ? "[A-Z]{5}[0-9]{4}[A-Z]" : "[0-9]{12}")) {
                        return refuse(answer, 100043, pan ? "Invalid PAN number" : "Invalid Aadhaar number");
                    }
                    // Only the shape of the date is checked, so "2000-13-45" passes.
                    if (isBlank(p.get("label")) || !String.valueOf(p.get("hint")).matches("\\d{4}-\\d{2}-\\d{2}")) {
                        return refuse(answer, 100043, "Enter the name and date of birth (yyyy-mm-dd) on the document");
                    }
                    a.kyc.put(pan ? "panNumber" : "aadhaarDoc", number);
                    a.kyc.put(pan ? "idCardStatus1" : "idCardStatus2", 1);
                    a.kyc.put("idName", p.get("label"));
                    pushKyc(a);
                    answer.put("msg", "Your ID is verified");
                    return r;
                case "getSafeAuth":
                    r.putAll(a.kyc);
                    return r;
                case "baseInfo":
                case "infoDetails":
                    JSONObject info = new JSONObject();
                    info.put("uid", a.uid);
                    info.put("authName", a.name);
                    info.put("nickName", a.nickName);
                    info.put("regAt", a.regAt);
                    info.put("balance", a.balance);
                    info.put("depositCount", a.depositCount);
                    info.put("phone", a.phone);
                    r.put("userInfo", info);
                    return r;
                case "bindPhone":
                    // A missing code throws, giving HTTP 500. A used code stays stored and can be
                    // used again.
                    if (!p.get("code").equals(state.codes.get(p.get("phone")))) {
                        return refuse(answer, 100040, "Wrong OTP");
                    }
                    a.phone = p.get("phone");
                    // In OTP mode the bound phone is what opens deposits (KycStatus bankStatus 1 and selfieUrl).
                    a.kyc.put("bankStatus", 1);
                    a.kyc.put("selfieUrl", a.phone);
                    pushKyc(a);
                    return r;
                case "proList":
                    r.put("list", state.products);
                    r.put("priceGain", state.priceGain);
                    return r;
                case "order":
                    return order(p, a, r, answer);
                case "orderList":
                    return state.page(state.orders, a.uid, "updateTime", (int) parseLong(p.get("offset")),
                            parseLong(p.get("time")), 20);
                case "withdraw":
                    return withdraw(p, a, r, answer);
                case "withdrawList":
                case "depositList":
                    List<JSONObject> kind = new ArrayList<>();
                    for (JSONObject record : state.records) {
                        // likeCount marks the kind: 1 for a withdrawal (withdraw), 2 for a deposit
                        // (page).
                        if (record.getIntValue("likeCount") == ("withdrawList".equals(method) ? 1 : 2)) {
                            kind.add(record);
                        }
                    }
                    return state.page(kind, a.uid, "startTime", (int) parseLong(p.get("offset")), parseLong(p.get("time")), 20);
                case "withdrawReason":
                case "depositReason":
                    JSONObject record = state.record(a.uid, p.get("orderSn"));
                    if (record == null) {
                        return refuse(answer, 100044, "No such order");
                    }
                    r.put("reason", record.getString("reason"));
                    return r;
                case "debugBack":
                case "uploadLog":
                    // A multipart file part arrives as its size, so a file upload stores a number.
                    state.logs.add(p.containsKey("log") ? p.get("log") : p.get("file"));
                    return r;
                default:
                    return refuse(answer, 100404, "Unknown method " + method);
            }
        }
    }

    /**
     * Returns null so that a case can return the refusal as its result.
     */
    public JSONObject refuse(JSONObject answer, int code, String msg) {
        answer.put("code", code);
        answer.put("msg", msg);
        return null;
    }

    public JSONObject session(ServerState.Account a, JSONObject r) {
        state.openSession(a);
        r.put("uid", a.uid);
        r.put("authName", a.name);
        r.put("token", a.token);
        r.put("authToken", a.authToken);
        r.put("invCode", a.invCode);
        // Keeps the 3 that thirdLogin set; any other login gets 2.
        if (!r.containsKey("regStep")) {
            r.put("regStep", 2);
        }
        return r;
    }

    public JSONObject config() {
        JSONObject c = new JSONObject();
        c.put("tradeCount", state.tradeCount);
        c.put("tradeRate", 0);
        c.put("with_pms", 129);
        c.put("fbOpen", 1);
        return c;
    }

    /**
     * status 1 when the app's version (Version/ of its User-Agent) is older than the server's.
     */
    public JSONObject upgrade(String appVersion) {
        JSONObject u = new JSONObject();
        // newer means the server's version is newer than the app's.
        boolean newer = isOlder(appVersion, state.version);
        u.put("status", newer ? 1 : 0);
        u.put("msg", newer ? "Version " + state.version + " is out" : "Up to date");
        u.put("version", state.version);
        u.put("downurl", "http://" + host + "/files/app-" + state.version + ".apk");
        // The same bytes that /files/ serves, so the length matches the download.
        u.put("length", packageBytes().length);
        return u;
    }

    /**
     * Compares dotted numbers; a version that is not one counts as older.
     */
    public static boolean isOlder(String version, String than) {
        // The comparison is by number: "1.2" is older than "1.10". Missing parts count as 0, so
        // "1.2" equals "1.2.0". A part above the int range throws, and so does a than that is not
        // dotted numbers.
        if (version == null || !version.matches("\\d+(\\.\\d+)*")) {
            return true;
        }
        String[] a = version.split("\\."), b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    public byte[] packageBytes() {
        return ("package " + state.version + "\n").getBytes();
    }

    /**
     * A trade order: the stake leaves the balance at once; the order settles at its expiry.
     */
    public JSONObject order(Map<String, String> p, ServerState.Account a, JSONObject r, JSONObject answer) {
        JSONObject product = state.product(p.get("symbol"));
        // Parsed before the market check, so a missing amount gives HTTP 500 even on a closed
        // market.
        double amount = Double.parseDouble(p.get("amount"));
        if (product == null || product.getIntValue("status") != 1) {
            return refuse(answer, 100041, "The market is closed");
        }
        if (amount <= 0 || amount > a.balance) {
            return refuse(answer, 100042, "Not enough balance");
        }
        double minutes = Double.parseDouble(p.get("minutes"));
        int index = product.getJSONArray("times").indexOf(minutes);
        // A duration not found in times gives index -1, and then the first profit percent applies.
        int percent = product.getJSONArray("profits").getIntValue(Math.max(0, index));
        long now = ServerState.now();
        // The stake is taken under the state lock, before the order is recorded.
        a.balance -= amount;
        JSONObject o = new JSONObject();
        // Order fields use the app's generic names. summary is the order number, width the stake,
        // latitude the opening price, rating the payout percent and status the direction.
        o.put("uid", a.uid);
        o.put("summary", state.nextSn("T"));
        o.put("name", product.getString("symbol"));
        o.put("cover", product.getString("name"));
        o.put("url", product.getString("icon"));
        o.put("createTime", now);
        o.put("updateTime", now);
        o.put("expireTime", now);
        // duration holds the expiry; expireTime holds the creation time. For 1.5 minutes this is
        // now + 90, and pageIndex is 90.
        o.put("duration", now + (long) (minutes * 60));
        o.put("pageIndex", (int) (minutes * 60));
        o.put("width", amount);
        o.put("latitude", state.price(product.getString("symbol"), now));
        o.put("rating", percent);
        o.put("status", (int) parseLong(p.get("direction")));
        o.put("type", 0);
        state.orders.add(o);
        r.put("orderSn", o.getString("summary"));
        r.put("expireTime", o.getLongValue("duration"));
        r.put("balance", a.balance);
        r.put("percent", percent);
        return r;
    }

    /**
     * A withdrawal to the account's bound payout account of the type (129 Paytm, 130 UPI, 131
     * bank): the amount leaves the balance at once and is paid out later (PushServer.settle).
     */
    public JSONObject withdraw(Map<String, String> p, ServerState.Account a, JSONObject r, JSONObject answer) {
        int type = (int) parseLong(p.get("type"));
        // As in setReceivable, any type other than 129 or 130 means bank.
        String to = a.kyc.getString(type == 129 ? "paytmAccount" : type == 130 ? "upiId" : "bankAccount");
        double amount = Double.parseDouble(p.get("amount"));
        // Only the first ID (PAN) opens withdrawals; an Aadhaar alone does not.
        if (a.kyc.getIntValue("idCardStatus1") != 1) {
            return refuse(answer, 100045, "Please complete ID verification first");
        }
        if (isBlank(to)) {
            return refuse(answer, 100046, "Please add a payout account first");
        }
        if (amount <= 0) {
            return refuse(answer, 100047, "Enter an amount");
        }
        if (amount > a.balance) {
            return refuse(answer, 100042, "Not enough balance");
        }
        a.balance -= amount;
        JSONObject record = state.addRecord(a, 1, amount, type);
        record.put("description", to);
        // title is the record's order number.
        r.put("orderSn", record.getString("title"));
        r.put("balance", a.balance);
        answer.put("msg", "Withdrawal requested");
        return r;
    }

    public void pushKyc(ServerState.Account a) {
        // A copy of the KYC fields plus userStatus, pushed as 100048.
        JSONObject result = new JSONObject(a.kyc);
        result.put("userStatus", a.userStatus);
        push.push(a.uid, 100048, result);
    }

    /**
     * The deposit pages: rechargeSubmit opens a deposit of amount and offers to pay it;
     * rechargePay (result ok or fail) settles it and goes back to the app's callback link.
     */
    public void page(HttpExchange ex, String method, Map<String, String> p) throws Exception {
        long uid = parseLong(p.get("uid"));
        // The pages check the uid and token from the query, not from headers. A failed check still
        // answers 200 with a page.
        if (state.checkSession(uid, p.get("token")) != 200) {
            send(ex, 200, "text/html", "<html><body>Please log in again.</body></html>".getBytes("UTF-8"));
            return;
        }
        ServerState.Account a = state.accounts.get(uid);
        // The Pay and Cancel links carry uid and token, so they pass the same check.
        String base = "/apps/woapi.php?uid=" + uid + "&token=" + p.get("token");
        if ("rechargeSubmit".equals(method)) {
            // The new record is open, with commentCount 0. A missing amount throws, and api
            // answers 500.
            JSONObject record = state.addRecord(a, 2, Double.parseDouble(p.get("amount")), (int) parseLong(p.get("payType")));
            JSONObject raw = new JSONObject();
            raw.put("code", 200);
            raw.put("result", JSON.parseObject("{\"orderSn\":\"" + record.getString("title") + "\"}"));
            String pay = base + "&reqmnasign=rechargePay&orderSn=" + record.getString("title");
            String html = "<html><body><h3>Deposit of " + record.getDoubleValue("price") + "</h3>"
                    + "<iframe style='display:none' src='" + DeepLinkUtil.getSchemePrefix() + "callback_rechargesubmit?raw="
                    + URLEncoder.encode(raw.toJSONString(), "UTF-8") + "'></iframe>"
                    + "<p><a href='" + pay + "&result=ok'>Pay</a></p><p><a href='" + pay + "&result=fail'>Cancel</a></p>"
                    + "</body></html>";
            send(ex, 200, "text/html", html.getBytes("UTF-8"));
            return;
        }
        JSONObject record = state.record(uid, p.get("orderSn"));
        boolean ok = "ok".equals(p.get("result"));
        synchronized (state) {
            // Only an open record (0) settles, to 1 if paid or 2 if cancelled. A second visit
            // changes nothing, so a deposit is credited once.
            if (record != null && record.getIntValue("commentCount") == 0) {
                record.put("commentCount", ok ? 1 : 2);
                record.put("endTime", ServerState.now());
                record.put("reason", ok ? "" : "Payment cancelled");
                if (ok) {
                    a.balance += record.getDoubleValue("price");
                    a.depositCount++;
                }
                JSONObject result = new JSONObject();
                result.put("orderSn", record.getString("title"));
                result.put("status", record.getIntValue("commentCount"));
                result.put("msg", ok ? "Deposit received" : "Payment cancelled");
                push.push(uid, 100006, result);
            }
        }
        // The redirect is sent even for an unknown or settled order; an unknown one gives addMoney
        // 0.
        String back = DeepLinkUtil.getSchemePrefix() + "callback_recharge?status=" + (ok ? "ok" : "fail") + "&msg="
                + URLEncoder.encode(ok ? "Deposit received" : "Payment cancelled", "UTF-8") + "&addMoney="
                + (record == null ? 0 : record.getDoubleValue("price")) + "&ord=" + p.get("orderSn");
        ex.getResponseHeaders().add("Location", back);
        // An empty body is sent with length -1, which means no body.
        send(ex, 302, "text/html", new byte[0]);
    }

    public void file(HttpExchange ex) {
        try {
            // Every path under /files/ gets the same package.
            send(ex, 200, "application/vnd.android.package-archive", packageBytes());
        } catch (Exception ignored) {
        }
    }

    /**
     * An image of a new four-digit code for the phone.
     */
    public byte[] captcha(String phone) throws Exception {
        // Always four digits (1000 to 9999). It replaces the phone's OTP, since both share codes.
        String code = String.valueOf(1000 + state.random.nextInt(9000));
        state.codes.put(phone, code);
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(Color.BLACK);
        g.drawString(code, 20, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    public static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().add("Content-Type", type);
        // -1 tells HttpExchange that no body follows.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static long parseLong(String s) {
        try {
            // Parsed as a double, so "12.7" gives 12 and "1e3" gives 1000. Null or other text
            // gives 0.
            return (long) Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    public static Map<String, String> query(String raw) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                // Pairs with no '=' or an empty name are dropped; a repeated name keeps the last
                // value.
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    /**
     * The form fields: url-encoded, or multipart where a file part gives its size in bytes.
     */
    public static Map<String, String> form(HttpExchange ex) throws Exception {
        InputStream in = ex.getRequestBody();
        byte[] body = in.readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return query(new String(body, "UTF-8"));
        }
        Map<String, String> map = new HashMap<>();
        // ISO-8859-1 keeps one char per byte, so splitting cannot break a byte sequence. Text
        // parts are decoded as UTF-8 again below.
        String text = new String(body, "ISO-8859-1");
        for (String part : text.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
            int name = part.indexOf("name=\""), head = part.indexOf("\r\n\r\n");
            if (name < 0 || head < 0) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            // Drops the CRLF that comes before the next boundary.
            String value = part.substring(head + 4).replaceAll("\r\n$", "");
            // A file part becomes its size in bytes: a 2048-byte file gives "2048".
            map.put(key, part.substring(0, head).contains("filename=") ? String.valueOf(value.length())
                    : new String(value.getBytes("ISO-8859-1"), "UTF-8"));
        }
        return map;
    }
}
