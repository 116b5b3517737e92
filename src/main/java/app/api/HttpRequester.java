/*
 * Connects the app's API calls to HttpClient: it sets the request headers, turns a raw connection,
 * error text or exception into an ApiResult, and retries a request once after a fresh login.
 * handleResponse checks in turn for no network, an error string, a 503/504 host drop, the 888
 * session status, status-only mode, the error stream, and then reads the body or saves it to a
 * file. The inherited cacheMode, cacheTag, readBody, saveToFile and stripBreaks settings decide
 * which of these paths run. requestWithRetry and requestWithRetryBody call handleResultCode to
 * decide whether to send the request a second time.
 */
package app.api;

import android.os.Build;

import com.app.client.R;
import com.brasaNex.core.tools.TextTagContext.ServerTag;
import com.brasaNex.platform.tools.AppLogs;
import com.brasaNex.platform.tools.MediaManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import app.core.AppConfig;
import app.sdk.core.AppEnv;
import app.net.host.HostManager;
import app.account.login.LoginActions;
import app.session.ChannelOptions;
import app.session.UserSession;
import app.ui.platform.DialogUtils;
import app.deeplink.span.DeepLinkUtil;
import app.core.base.AppContext;
import app.event.Payload;
import app.net.http.HttpClient;
import app.net.http.NetworkUtils;
import app.net.http.AdsNetCache;
import app.net.http.RequestParams;
import app.net.http.ResponseBase;
import app.ui.util.ResourceUtils;
import app.sdk.base.util.Base64Encoder;
import app.util.StringUtils;
import app.image.FileUtils;

public class HttpRequester extends HttpClient {

    /**
     * When non-empty, applyHeaders sends it Base64-encoded as the Authorization header; while null
     * or empty, that header is left out.
     */
    public String token = null;

    /**
     * Reads the session-wide UserSession values on each call, so a login that changes them affects
     * the next request.
     */
    public static HttpURLConnection addAuthHeaders(HttpURLConnection conn) {
        setUserHeaders(conn, UserSession.userId, UserSession.authToken);
        return conn;
    }

    public static String buildUserAgent() {
        return "Mozilla/5.0 (Android; OS/" + Build.VERSION.SDK_INT + "; Brand/" + ChannelOptions.getChannelName()
                + "; Version/" + AppContext.getVersionName() + "; Channel/" + UserSession.getSessionTag() + "; "
                + AppEnv.getDeviceInfo() + "; Branchs " + Build.MODEL + ")";
    }

    /**
     * A null token becomes "" so the TOKEN header is always set; String.valueOf turns a null uid
     * into the text "null".
     */
    public static HttpURLConnection setUserHeaders(HttpURLConnection conn, Long uid, String token) {
        conn.setRequestProperty("UID", String.valueOf(uid));
        if (token == null) {
            token = "";
        }
        conn.setRequestProperty("TOKEN", token);
        return conn;
    }

    /**
     * rawJson here holds a localized error text, not JSON, and autoParse is false so it is not
     * parsed. The class test is exact, so a subclass of SocketTimeoutException takes the generic
     * branch.
     */
    @Override
    public ApiResult onError(Exception ex) {
        ApiResult r = new ApiResult();
        r.statusCode = 500;
        r.autoParse = false;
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

        AppLogs.logException(ex);
        return r;
    }

    /**
     * response is either null, a String carrying error text, or an HttpURLConnection; the checks
     * below run in that order before any cast.
     */
    @Override
    public ApiResult handleResponse(String fullUrl, Object response) {
        ApiResult result = new ApiResult();

        if (((response == null) || !NetworkUtils.isNetworkAvailable())) {
            // statusCode is left at its default here; only the network error text is set.
            result.rawJson = ResourceUtils.getString2(R.string.err_network_none);
            return result;
        }

        if (response.getClass() == String.class) {
            result.autoParse = false;
            result.rawJson = ResourceUtils.getString2(R.string.err_network_none);
            result.message = response.toString();
            return result;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) response;
            int resp = conn.getResponseCode();
            // On a 503/504 drop the host cached for this URL
            if ((resp == 504 || resp == 503) && !StringUtils.isEmpty(fullUrl)) {
                HostManager.removeHost(fullUrl);
            }
            result.statusCode = resp;

            // The cache URL appends the cacheTag field as a query value, so two requests to the
            // same address with different cache tags get different cache entries.
            if (this.cacheMode != 0) {
                result.url = new URL(conn.getURL().toString() + "?app_temp_cache=" + this.cacheTag);
            }
            // A raw 888 status is returned before any body is read, so handleResultCode can see it
            // and attempt a re-login.
            if (result.statusCode == 888) {
                return result;
            }

            result.statusCode = resp;
            // Without readBody the body is not read here; only the status is checked and autoParse
            // marks a 200 as parseable.
            if (!this.readBody) {
                if (resp == HttpURLConnection.HTTP_OK) {
                    result.statusCode = 200;
                    result.autoParse = true;
                } else {
                    result.autoParse = false;
                    result.rawJson = ResourceUtils.getString2(R.string.err_request_failed);
                }
                return result;
            }

            InputStream in = null;

            // Stays false on every early return below; only a run that reaches the end sets it to
            // true.
            result.autoParse = false;

            InputStream err = conn.getErrorStream();
            // The body is read only when there is no error stream and the status is 200. With an
            // error stream, its text becomes the message; with neither, the message reports the
            // status code.
            if (err == null && resp == HttpURLConnection.HTTP_OK) {
                in = HttpClient.getResponseStream(conn);

                if (in != null) {
                    result.statusCode = 200;
                    // With saveToFile the body is kept as a stream for saving to a file, and
                    // only the Content-Type header is kept in contentType.
                    if (this.saveToFile) {
                        result.contentType = conn.getHeaderField("Content-Type");
                    } else {
                        String su = FileUtils.readStreamToString(in);
                        result.rawJson = su;

                        if (su != null && this.stripBreaks) {
                            // With stripBreaks the raw text is passed through stripBrTags before
                            // it is stored.
                            result.rawJson = stripBrTags(su);
                        }
                    }
                } else {
                    result.autoParse = false;
                    result.rawJson = ResourceUtils.getString2(R.string.err_request_failed);
                    result.message = "Request Entity is empty!";
                    return result;
                }
            } else if (err == null) {
                result.rawJson = ResourceUtils.getString2(R.string.err_request_failed);
                result.message = "Http Error Code is :" + result.statusCode;
                return result;
            } else {
                result.rawJson = ResourceUtils.getString2(R.string.err_request_failed);
                result.message = FileUtils.readStreamToString(err);
                try {
                    err.close();
                } catch (IOException e) {
                    AppLogs.logWarn("http", "IOException");
                }
                return result;
            }

            if (this.saveToFile) {
                // Save the body to a temporary media file; on failure the result still goes on below
                try {
                    String imgPath = MediaManager.newTempMediaPath();
                    File imgFile = new File(imgPath);
                    if (FileUtils.ensureFileExists(imgFile, true)) {
                        // Copies the body in 1024-byte chunks into a newly named temp media path.
                        FileOutputStream fos = new FileOutputStream(imgPath, true);
                        int len = 0;
                        byte[] buffer = new byte[1024];
                        while ((len = in.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                        fos.close();
                        // The caller finds the saved file's path in extra.
                        result.extra = imgPath;
                    } else {
                        // Failing to create the file turns the result into a 500 with the
                        // save-file error text.
                        result.statusCode = 500;
                        result.rawJson = ResourceUtils.getString2(R.string.err_save_file);
                        result.message = "Http Error Code is :" + result.statusCode;
                        AppLogs.logWarn("http", "save file IOException");
                    }
                } catch (Exception ex) {
                    result.statusCode = 500;
                    result.rawJson = ResourceUtils.getString2(R.string.err_save_file);
                    result.message = "Http Error Code is :" + result.statusCode;
                    AppLogs.logWarn("http", "IOException");
                }
            }
            // cacheKey comes from the connection's last-modified value and is stored when
            // cacheMode is non-zero.
            result.cacheKey = HttpClient.getLastModified(conn);
            if (this.cacheMode != 0) {
                result.cacheResult(false);
            }

            try {
                in.close();
            } catch (IOException e) {
            }
            result.autoParse = true;
        } catch (UnknownHostException ex) {
            result = handleException(ex);
            return result;
        } catch (Exception ex) {
            result = onError(ex);
            return result;
        } finally {
            // Runs on every return path, the early ones included, so the connection is always
            // released.
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ex) {
                    AppLogs.logException(ex);
                }
            }
        }
        return result;
    }

    @Override
    public void applyHeaders(HttpURLConnection conn) {
        try {
            // A failure while building the agent string is swallowed, so the request goes on
            // without a User-Agent.
            conn.setRequestProperty("User-Agent", buildUserAgent());
        } catch (Exception e) {
        }
        conn.setRequestProperty("TZONE", AppContext.getTimeZoneId());
        addAuthHeaders(conn);
        if (!StringUtils.isEmpty(token)) {
            conn.setRequestProperty("Authorization", Base64Encoder.encode(token, 0));
        }
    }

    @Override
    public void setDefaultTimeouts(boolean isGet) {
        // The same configured value is used for both timeouts, picked by whether the call is a
        // GET.
        setTimeouts(AppConfig.getTimeout(isGet), AppConfig.getTimeout(isGet));
    }

    /**
     * Sends at most two requests. The second is sent only when handleResultCode returns 1 after a
     * successful re-login, and it runs with isNewSession true, so another 888 gives code 2 instead
     * of a further login.
     */
    public ApiResult requestWithRetry(String url, String params) {
        ApiResult result = (ApiResult) get(url, params);

        if (handleResultCode(result, false) == 1) {
            result = (ApiResult) get(url, params);
            handleResultCode(result, true);
        }

        return result;
    }

    /**
     * Same two-attempt flow as requestWithRetry, using POST with a RequestParams body.
     */
    public ApiResult requestWithRetryBody(String url, RequestParams params) {
        ApiResult result = (ApiResult) post(url, params);

        if (handleResultCode(result, false) == 1) {
            result = (ApiResult) post(url, params);
            handleResultCode(result, true);
        }

        return result;
    }

    public ApiResult handleException(Exception ex) {
        return onError(ex);
    }

    // Returns 1 when the session was renewed and the request may be retried, 2 or 3 when login failed, else 0
    public int handleResultCode(ResponseBase result, boolean isNewSession) {
        switch (result.statusCode) {
            // Shows a toast, clears the ad cache and opens the login screen, then returns 0, so no
            // retry follows.
            case 887:
                DialogUtils.showToast(AppContext.getContext(), "Login info expired");
                AdsNetCache.clearCache();
                DeepLinkUtil.open(AppContext.getActivityHolder().activity, ServerTag.open_login, null);
                break;
            case 888:
                if (isNewSession) {
                    result.statusCode = 888;
                    result.rawJson = ResourceUtils.getString2(R.string.err_login_expired);
                    return 2;
                }
                // Logs in again with the stored name and token; the first payload item is the
                // success flag.
                Payload logResult = LoginActions.login(UserSession.authName, UserSession.authToken);

                if ((Boolean) logResult.getFirst()) {
                    return 1;
                }

                AdsNetCache.clearCache();
                DialogUtils.showToast(AppContext.getContext(), "Login info expired");

                // A second item equal to 888 gives 2; any other failure gives 3.
                if (logResult.getSecond() != null && logResult.getSecond().equals(888)) {
                    return 2;
                }

                return 3;
        }
        return 0;
    }
}
