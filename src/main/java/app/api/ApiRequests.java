package app.api;

import com.alibaba.fastjson.JSONObject;

import java.io.File;

import app.config.parse.ConfigParser;
import app.event.Payload;
import app.net.api.ApiRequest;
import app.net.host.HostManager;
import app.net.http.DownloadRequest;
import app.net.http.RequestParams;
import app.session.ChannelOptions;
import app.session.UserSession;
import app.util.JsonUtils;
import app.verify.AppLinkConfig;
import app.verify.AuthResult;
import app.verify.DocumentSelection;
import app.verify.VerificationRequest;

/**
 * The app's server calls. Each one posts to the current host + /apps/woapi.php?reqmnasign=<name>,
 * the name being the part after '/' of the "apiMethod" parameter.
 */
public class ApiRequests {

    public static final String API_PATH = "/apps/woapi.php";

    public static String getHost() {
        return HostManager.getCachedHostUrl(false);
    }

    /**
     * Parameters for apiMethod followed by key, value pairs.
     */
    public static RequestParams params(String apiMethod, Object... pairs) {
        RequestParams params = new RequestParams();
        // This parameter names the call, so pairs should not also use "apiMethod".
        params.put("apiMethod", apiMethod);
        // Values follow their keys: key, value, key, value. An odd trailing key has no value and
        // is dropped. A key that is not a String makes the cast throw ClassCastException.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            params.put((String) pairs[i], pairs[i + 1]);
        }
        return params;
    }

    public static ApiResult send(String apiMethod, Object... pairs) {
        return new ApiRequest().requestApi(getHost(), params(apiMethod, pairs));
    }

    /**
     * With useCache the Last-Modified of the last answer goes back as If-Modified-Since.
     */
    public static ApiResult sendCached(boolean useCache, String apiMethod) {
        ApiRequest request = new ApiRequest();
        // 1 sends the last answer's Last-Modified back as If-Modified-Since; 0 asks for a full
        // answer.
        request.cacheMode = useCache ? 1 : 0;
        return request.requestApi(getHost(), params(apiMethod));
    }

    /**
     * first: success; second: the server code; third: the result object, or else the message.
     */
    public static Payload toPayload(ApiResult result) {
        // Starts as a failure. An answer that was not auto-parsed returns at once with second
        // unset and the raw JSON as third.
        Payload payload = new Payload(Boolean.FALSE);
        if (!result.autoParse) {
            payload.setThird(result.rawJson);
            return payload;
        }
        payload.setSecond(result.getCode());
        // A success code with a null result still counts as failure, and third then holds the
        // message.
        if (result.isSuccess() && result.getResult() != null) {
            payload.setFirst(Boolean.TRUE);
            payload.setThird(result.getResult());
        } else {
            payload.setThird(result.getMessage());
        }
        return payload;
    }

    public static ApiResult getCoreMain(boolean useCache) {
        return sendCached(useCache, "app/coreMain");
    }

    public static ApiResult getUserMain(boolean useCache) {
        return sendCached(useCache, "user/userMain");
    }

    public static ApiResult getOutSignSkuList() {
        return send("user/outSignSkuList");
    }

    public static ApiResult getShareConfig() {
        return send("app/shareConfig");
    }

    public static ApiResult getUpgrade() {
        return send("app/upgrade");
    }

    public static ApiResult updateDeviceInfo(String deviceInfo) {
        return send("app/deviceInfo", "info", deviceInfo);
    }

    /**
     * The answer is an image: it is saved to a temp file (extra) with its Content-Type in
     * contentType.
     */
    public static ApiResult getImageIdentifyCode(VerificationRequest request) {
        ApiRequest api = new ApiRequest();
        // The image is written to a temp file rather than parsed as JSON.
        api.saveToFile = true;
        return api.requestApi(getHost(), params("user/imageCode", "phone", request.phone));
    }

    public static ApiResult getValidateCode(VerificationRequest request) {
        return send("user/validateCode", "phone", request.phone,
                "model", request.codeModel == null ? "" : request.codeModel.name());
    }

    public static ApiResult updatePushInfo(int scene, String token) {
        return send("user/pushInfo", "scene", scene, "token", token);
    }

    public static ApiResult login(String userId, String password, boolean autoChose, boolean spcPwd) {
        return send("user/login", "account", userId, "password", password,
                "autoChose", autoChose ? 1 : 0, "spcPwd", spcPwd ? 1 : 0);
    }

    public static ApiResult thirdPartyLogin(AppLinkConfig link) {
        return send("user/thirdLogin", "provider", link.provider, "openId", link.openId,
                "token", link.token, "appId", link.appId, "nickName", link.nickName, "email", link.email);
    }

    public static ApiResult setReceivableAccount(AuthResult account) {
        return send("user/setReceivable", "type", account.type, "account", account.accountId,
                "ifsc", account.ifsc, "bankName", account.bankName);
    }

    public static ApiResult setUserSafeAuth(DocumentSelection doc) {
        return send("user/setSafeAuth", "docType", doc.docType, "value", doc.value, "label", doc.label,
                "hint", doc.hint, "code", doc.code);
    }

    /**
     * A withdrawal of amount to the bound payout account of type (a ResultCodes value).
     */
    public static ApiResult withdraw(int type, double amount) {
        return send("user/withdraw", "type", type, "amount", amount);
    }

    public static ApiResult getUserSafeAuth() {
        return send("user/getSafeAuth");
    }

    public static ApiResult getBaseInfo(Long userId) {
        return send("user/baseInfo", "uid", userId);
    }

    public static ApiResult getUserInfoDetails(long userId) {
        return send("user/infoDetails", "uid", userId);
    }

    public static ApiResult setBindPhone(String phone, String code) {
        return send("user/bindPhone", "phone", phone, "code", code);
    }

    public static ApiResult getProList(String channel) {
        return send("trade/proList", "channel", channel);
    }

    /**
     * Fetches the server config and applies it.
     */
    public static ApiResult getConfig(boolean apply) {
        ApiResult result = send("app/getConfig");
        // The config is applied only when asked and when the answer parsed and succeeded. The
        // result is returned either way.
        if (apply && result.autoParse && result.isSuccess()) {
            ConfigParser.applyConfig(JsonUtils.getJsonObject(result.getResult(), "config"));
        }
        return result;
    }

    /**
     * Sends a log line, or the file when the text is the path of one.
     */
    public static ApiResult debugBack(String log) {
        RequestParams params = params("app/debugBack");
        // Text that happens to be the path of an existing file is uploaded as that file instead of
        // being sent as text.
        if (new File(log).isFile()) {
            params.putFlagged("file", log, true);
        } else {
            params.put("log", log);
        }
        return upload("debugBack", params);
    }

    /**
     * Uploads the last maxBytes bytes of the file at path.
     */
    public static ApiResult uploadLog(String sessionKey, String path, long maxBytes) {
        RequestParams params = params("app/uploadLog", "sessionKey", sessionKey);
        params.add(new DownloadRequest("file", path, true, maxBytes));
        return upload("uploadLog", params);
    }

    public static ApiResult upload(String name, RequestParams params) {
        // The reqmnasign name is passed in here, not taken from apiMethod, so callers must keep
        // the two in step.
        return new HttpRequester().requestWithRetryBody(getHost() + API_PATH + "?reqmnasign=" + name, params);
    }

    /**
     * The page that starts a deposit, opened in the deposit web view.
     */
    public static String rechargeSubmitUrl(long companyId, int payType, long amount, int payAids) {
        // The query is built by concatenation, e.g. companyId 3, payType 1, amount 500 gives
        // "&companyId=3&payType=1&amount=500". A null token is sent empty.
        return getHost() + API_PATH + "?reqmnasign=rechargeSubmit&companyId=" + companyId + "&payType=" + payType
                + "&amount=" + amount + "&payAids=" + payAids + "&uid=" + UserSession.userId
                + "&token=" + (UserSession.token == null ? "" : UserSession.token);
    }

    /**
     * The session id the websocket auth carries: channel and session tag, then the user id and the
     * token when asked.
     */
    public static String buildWapSid(boolean withUser, boolean withToken) {
        // fastjson leaves out null values by default, so a null token or user id drops its key
        // rather than sending null.
        JSONObject sid = new JSONObject();
        sid.put("channel", ChannelOptions.getChannelName());
        sid.put("tag", UserSession.getSessionTag());
        if (withUser) {
            sid.put("uid", UserSession.userId);
        }
        if (withToken) {
            sid.put("token", UserSession.token);
        }
        // When withUser or withToken is false, that key is absent, not empty.
        return sid.toJSONString();
    }
}
