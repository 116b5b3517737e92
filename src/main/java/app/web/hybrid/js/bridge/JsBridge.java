/*
 * Subclasses receive calls from the page's JavaScript as a key and a value.
 */
package app.web.hybrid.js.bridge;

import android.webkit.JavascriptInterface;

/** 网页通过 addJavascriptInterface 回调到应用的接口 */
public abstract class JsBridge {
    @JavascriptInterface
    public abstract void jsCallBack(String key, String value);
}
