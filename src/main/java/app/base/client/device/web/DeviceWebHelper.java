/*
 * Lazily creates one shared helper and gives a web view the same User-Agent that ApiRequest builds
 * for its API calls.
 */
package app.base.client.device.web;

import android.content.Context;
import android.webkit.WebView;

import app.net.api.ApiRequest;

/** 给 WebView 带上应用的 User-Agent，让网页端和接口一样识别设备和渠道 */
public class DeviceWebHelper {
    public static DeviceWebHelper instance;

    /**
     * Synchronized so two threads cannot each create an instance.
     */
    public static synchronized DeviceWebHelper getInstance() {
        if (instance == null) instance = new DeviceWebHelper();
        return instance;
    }

    public void attachWebView(WebView webView, Context context) {
        webView.getSettings().setUserAgentString(ApiRequest.buildUserAgent());
    }
}
