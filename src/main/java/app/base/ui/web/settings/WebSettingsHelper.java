package app.base.ui.web.settings;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The app's common web view settings: DOM storage and database for the pages' scripts, UTF-8 text
 * and pages that mix http images into https.
 */
public class WebSettingsHelper {
    public static WebSettingsHelper instance;

    public static synchronized WebSettingsHelper getInstance() {
        if (instance == null) {
            instance = new WebSettingsHelper();
        }
        return instance;
    }

    public void applySettings(WebView webView, Context context) {
        WebSettings settings = webView.getSettings();
        // WebView turns DOM storage off by default; pages that use localStorage need it on.
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        // Compatibility mode lets https pages load some http content, such as images, instead of
        // blocking it.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
}
