/*
 * Gives a non-empty string the deep-link scheme prefix unless it already has one; null, empty or
 * failing input returns an empty string.
 */
package app.deeplink.span;

import android.text.TextUtils;

/**
 * 格式化地址为带协议
 *
 */
public class UrlUtil {
    public static String withScheme(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return "";
            }
            if (!DeepLinkUtil.isDeepLink(url)) {
                url = DeepLinkUtil.getSchemePrefix() + url;
            }
            return url;
        } catch (Exception e) {
        }
        return "";
    }
}
