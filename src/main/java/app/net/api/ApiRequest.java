/*
 * Extends HttpRequest so that every request carries headers for the app, the device, the time zone
 * and the user session, and so that each OkHttp response or exception becomes an ApiResult.
 * onResponse checks connectivity, drops a host that answers 503 or 504, and then reads the body
 * into rawJson, copies it to a temp file, or judges by status alone. requestApi and requestApiPath
 * post once and pass the result to checkResultCode, which reads either the raw HTTP status or the
 * JSON "code" field. When that check renews the session, the request is sent one more time.
 * Expired sessions that can't be renewed lead to the login screen or to a login-expired result.
 */
package app.net.api;

import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.app.client.R;
import com.brasaNex.core.tools.TextTagContext.ServerTag;
import com.brasaNex.platform.tools.AppLogs;
import com.brasaNex.platform.tools.MediaManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;

import app.core.base.AppContext;
import app.event.Payload;
import app.net.http.client.HttpRequest;
import app.net.http.NetworkUtils;
import app.net.http.RequestParams;
import app.net.http.ResponseBase;
import app.ui.util.ResourceUtils;
import app.sdk.base.util.Base64Encoder;
import app.util.JsonUtils;
import app.util.StringUtils;
import app.image.FileUtils;
import app.sdk.core.AppEnv;
import app.api.ApiResult;
import app.core.AppConfig;
import app.net.http.AdsNetCache;
import app.account.login.LoginActions;
import app.net.host.HostManager;
import app.session.ChannelOptions;
import app.session.UserSession;
import app.ui.platform.DialogUtils;
import app.deeplink.span.DeepLinkUtil;

import okhttp3.Request;
import okhttp3.Response;

public class ApiRequest extends HttpRequest {

    /**
     * When non-empty, configureRequest sends this value Base64 encoded in the Authorization
     * header; null or empty sends no such header.
     */
    public String authToken = null;
    /**
     * Builds a browser-style string from the OS API level, channel name, app version, session tag,
     * device info and device model, in that order.
     */
    public static String buildUserAgent() {
        return "Mozilla/5.0" +
                " (" +
                "Android; " + "OS/" + Build.VERSION.SDK_INT +
                "; Brand/" + ChannelOptions.getChannelName() +
                "; Version/" + AppContext.getVersionName() +
                "; Channel/" + UserSession.getSessionTag() +
                "; " + AppEnv.getDeviceInfo() +
                "; Branchs " + Build.MODEL +
                ")";
    }

    @Override
    public ApiResult onFailure(Exception ex) {
        ApiResult r = new ApiResult();
        r.statusCode = 500;
        r.autoParse = false;

        if (ex == null) {
            r.rawJson = ResourceUtils.getString2(R.string.err_request_failed);
            r.message = "unknow error";
        } else {
            r.message = ex.getMessage();
            if (ex.getClass().equals(SocketTimeoutException.class)) {
                r.rawJson = ResourceUtils.getString2(R.string.err_request_timeout);
                if (r.message == null) {
                    r.message = "timer out";
                }
            } else {
                r.rawJson = ResourceUtils.getString2(R.string.err_request_failed);
                if (r.message == null) {
                    r.message = "unknow error";
                }
            }
        }

        AppLogs.logException(ex);

        return r;
    }

    @Override
    public ApiResult onResponse(String host, Response response, String baseUrl) {
        ApiResult r = new ApiResult();

        if (response == null || !NetworkUtils.isNetworkAvailable()) {
            r.rawJson = ResourceUtils.getString2(R.string.err_network_none);
            return r;
        }

        try {
            int code = response.code();

            // A 503 or 504 removes the responding host from the cached host list so that later
            // calls go to the next host. An empty host leaves the list unchanged.
            if ((code == 504 || code == 503) && !StringUtils.isEmpty(host)) {
                HostManager.removeHost(host);
            }

            r.statusCode = code;

            if (cacheMode != 0) {

                r.url = new URL(baseUrl + "?app_temp_cache=" + cacheTag);
            }

            // A raw HTTP 888 (an expired session) is returned before the body is read, so that
            // checkResultCode can renew the session. The next line sets the same value again.
            if (r.statusCode == 888) {
                return r;
            }

            r.statusCode = code;

            // With readBody, any status but 200 is treated as an error here, including other 2xx
            // codes such as 204.
            if (readBody) {
                r.autoParse = false;

                if (code != 200) {
                    r.rawJson = ResourceUtils.getString2(R.string.err_request_failed);
                    r.message = String.format("Http Error Code is :%s", r.statusCode);
                    return r;
                }

                // A null decoded stream is reported as an empty entity, not as a network error.
                InputStream inputStream = getDecodedStream(response);
                if (inputStream != null) {
                    r.statusCode = 200;
                    String h = null;

                    // In this mode the body is saved to a file instead of being parsed. The
                    // Content-Type is kept in contentType, and the file path is returned in extra
                    // only after the stream reaches its end.
                    if (saveToFile) {
                        h = response.header("Content-Type");
                        r.contentType = h;
                        try {
                            String file = MediaManager.newTempMediaPath();
                            if (FileUtils.ensureFileExists(new File(file), true)) {
                                // The file is opened in append mode, so bytes are written after
                                // any content it already holds.
                                FileOutputStream output = new FileOutputStream(file, true);
                                // The body is copied in 1 KB chunks until read returns -1, and
                                // only then is the stream closed and the path stored.
                                byte[] buff = new byte[1024];
                                int read = 0;
                                while (true) {
                                    read = inputStream.read(buff);
                                    if (read == -1) {
                                        output.close();
                                        r.extra = file;
                                        break;
                                    }
                                    output.write(buff, 0, read);
                                }
                            } else {
                                // If the temp file can't be created, the result becomes status 500
                                // with the save-file text, and extra stays unset.
                                r.statusCode = 500;
                                r.rawJson = ResourceUtils.getString2(R.string.err_save_file);
                                r.message = String.format("Http Error Code is :%s", r.statusCode);
                                AppLogs.logWarn("http", "save file IOException");
                            }
                        } catch (Exception e) {
                            r.statusCode = 500;
                            r.rawJson = ResourceUtils.getString2(R.string.err_save_file);
                            r.message = String.format("Http Error Code is :%s", r.statusCode);
                            AppLogs.logWarn("http", "IOException");
                        }
                    }
                        else {
                        // Outside file mode the whole body is read into one string, which becomes
                        // rawJson.
                        h = FileUtils.readStreamToString(inputStream);

                        r.rawJson = h;

                        // With stripBreaks set, the text goes through removeBrTags and rawJson is
                        // replaced by the result.
                        if (h != null && stripBreaks) {
                            h = removeBrTags(h);
                            r.rawJson = h;
                        }
                    }

                    // cacheKey is taken from the response by getLastModified.
                    r.cacheKey = getLastModified(response);

                    // cacheResult runs only after rawJson (or the file path) is set, so it sees
                    // the finished body.
                    if (cacheMode != 0) {
                        r.cacheResult(false);
                    }

                    // A failure to close is ignored because the body has already been fully
                    // consumed.
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                    r.autoParse = true;
                } else {
                    r.autoParse = false;
                    r.rawJson = ResourceUtils.getString2(R.string.err_request_failed);
                    r.message = "Request Entity is empty!";
                }

            } else {
                // Without readBody the body is never read here. Only the status decides
                // autoParse, and rawJson is left unset on a 200.
                if (code == 200) {
                    r.statusCode = 200;
                    r.autoParse = true;
                } else {
                    r.autoParse = false;
                    r.rawJson = ResourceUtils.getString2(R.string.err_request_failed);
                }
            }
        } catch (Exception ex) {
            // Any exception here, e.g. from building the cache URL or reading the stream, becomes
            // the same status 500 result that onFailure builds.
            r = handleException(ex);
            return r;
        }
        return r;
    }

    @Override
    public void configureRequest(Request.Builder b) {
        try {
            b.removeHeader("User-Agent");
            b.header("User-Agent", buildUserAgent());
        } catch (Exception e) {
        }

        b.header("TZONE", AppContext.getTimeZoneId());

        // The user id is sent as its string form whatever its value, so the UID header is always
        // present.
        b.header("UID", String.valueOf(UserSession.userId));

        // A null token is sent as an empty TOKEN header, so the header is always present.
        String token = UserSession.token;
        if (token == null) {
            token = "";
        }

        b.header("TOKEN", token);

        if (!StringUtils.isEmpty(authToken)) {
            b.header("Authorization", Base64Encoder.encode(authToken, 0));
        }
    }

    @Override
    public void initDefaults(boolean isGet) {
        setTimeouts(AppConfig.getTimeout(isGet), AppConfig.getTimeout(isGet));
    }

    /**
     * The request is sent at most twice. A second send happens only when checkResultCode reports a
     * renewed session (1). The retry is checked with isRetry=true, so a second expiry is not
     * renewed again and cannot loop.
     */
    public ApiResult requestApi(String action, RequestParams bundle) {
        ApiResult r = (ApiResult) postRequest(action, "/apps/woapi.php", bundle);
        if (checkResultCode(r, false) == 1) {
            r = (ApiResult) postRequest(action, "/apps/woapi.php", bundle);
            checkResultCode(r, true);
        }
        return r;
    }

    /**
     * Used by onResponse so that exceptions there follow the same path as transport failures.
     */
    public ApiResult handleException(Exception ex) {
        return onFailure(ex);
    }

    // Returns 1 when the session was renewed and the request should be sent again,
    // 2 or 3 when the renewal failed, otherwise 0.
    public int checkResultCode(ResponseBase b, boolean isRetry) {

        // Only statuses 200, 887 and 888 are examined; any other status returns 0 with the result
        // unchanged.
        int statusCode = b.statusCode;
        switch (statusCode) {
            case 200: {
                JSONObject jo = b.getJson();
                if (jo == null) {
                    return 0;
                } else {

                    // A missing "code" defaults to -1, which matches no case and returns 0. 50887
                    // and 50888 in the JSON body mirror HTTP statuses 887 and 888.
                    int code = JsonUtils.getInt(jo, "code", -1);
                    final String message = JsonUtils.getString(jo, "msg");

                    switch (code) {
                        case 50887:

                            // The toast runs on the UI thread because this method is called from
                            // the request thread. It assumes the activity holder holds an
                            // activity (not null).
                            if (StringUtils.isEmpty(message)) {
                                AppContext.getActivityHolder().activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtils.showToast(AppContext.getContext(), "Login info expired");
                                    }
                                });
                            } else {
                                AppContext.getActivityHolder().activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtils.showToast(AppContext.getContext(), message);
                                    }
                                });
                            }

                            // The cache is cleared before the login screen opens, so no data from
                            // the old session is served afterwards.
                            AdsNetCache.clearCache();

                            // The login screen is opened by deep link with the open_login tag. The
                            // method then returns 0, so no retry follows.
                            DeepLinkUtil.open(AppContext.getActivityHolder().activity, ServerTag.open_login, null);
                            break;

                        case 50888: {
                            if (isRetry) {
                                // On the retry a second expiry is rewritten as HTTP-style 888 with
                                // the login-expired text, so callers see an expiry and not the
                                // server's body.
                                b.statusCode = 888;
                                b.rawJson = ResourceUtils.getString2(R.string.err_login_expired);
                                return 2;
                            } else {
                                // Logs in again with the stored credentials. The first value of
                                // the payload is the success flag and is cast to Boolean.
                                Payload loginResult = LoginActions.login(UserSession.authName, UserSession.authToken);

                                if ((Boolean) loginResult.getFirst()) {
                                    return 1;
                                } else {
                                    AdsNetCache.clearCache();

                                    DialogUtils.showToast(AppContext.getContext(), "Login info expired");

                                    // A second value equal to the boxed integer 888 returns 2. Any
                                    // other failed login returns 3.
                                    if (loginResult.getSecond() != null && loginResult.getSecond().equals(888)) {
                                        return 2;
                                    }
                                }
                                return 3;
                            }
                        }
                    }
                }
                break;
            }
            // A raw 887 ends the session at once: toast, cache cleared, login screen opened, and 0
            // returned.
            case 887: {
                DialogUtils.showToast(AppContext.getContext(), "Login info expired");

                AdsNetCache.clearCache();

                DeepLinkUtil.open(AppContext.getActivityHolder().activity, ServerTag.open_login, null);
                break;
            }
            case 888: {

                if (isRetry) {
                    b.statusCode = 888;
                    b.rawJson = ResourceUtils.getString2(R.string.err_login_expired);
                    return 2;
                } else {
                    Payload loginResult = LoginActions.login(UserSession.authName, UserSession.authToken);
                    if ((Boolean) loginResult.getFirst()) {
                        return 1;
                    } else {
                        AdsNetCache.clearCache();
                        DialogUtils.showToast(AppContext.getContext(), "Login info expired");
                        if (loginResult.getSecond() != null && loginResult.getSecond().equals(888)) {
                            return 2;
                        }
                    }
                    return 3;
                }
            }
        }
        return 0;
    }

    /**
     * Works like requestApi, but the caller chooses the path, and the same params are sent again
     * on the retry.
     */
    public ApiResult requestApiPath(String action, String url, RequestParams bundle) {

        ApiResult r = (ApiResult) postRequest(action, url, bundle);
        if (checkResultCode(r, false) == 1) {
            r = (ApiResult) postRequest(action, url, bundle);
            checkResultCode(r, true);
        }
        return r;
    }
}
