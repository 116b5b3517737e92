/*
 * Keeps the API host: a current host, stored in a setting, and a cached list of fallback hosts.
 * getCachedHostUrl and getHostUrl load currentHost from the setting when it is empty and otherwise
 * fall back to the default domain. Each host passes through DeviceIdHelper.encodeHost and gets an
 * http or https prefix. removeHost drops a failing host from the list, saves what is left, and
 * makes the first remaining host the current one. getBaseUrl keeps its own hostName, read once
 * from TestWOEngine.
 */
package app.net.host;

import com.alibaba.fastjson.JSONObject;
import com.selnelio.wow.natives.TestWOEngine;

import app.util.DeviceIdHelper;
import app.util.JsonUtils;
import app.util.StringUtils;
import app.sdk.core.AppEnv;
import app.config.AppConfig;
import app.model.StringList;
import app.api.LogUtil;
import app.config.parse.ConfigParser;

public class HostManager {

    public static String currentHost;
    public static StringList hostCache;
    public static String hostName;
    /**
     * Guards changes to hostCache inside removeHost, on top of the class-level lock that
     * synchronized takes.
     */
    public static Object lock;

    static {
        lock = new Object();
    }

    /**
     * hostName is fetched from ByGet(0) only while it is empty and then reused. This method is not
     * synchronized.
     */
    public static String getBaseUrl(boolean secure) {
        if(StringUtils.isEmpty(hostName)) {
            hostName = TestWOEngine.getInstance().ByGet(0);
        }
        return getProtocol(secure) + hostName;
    }

    // Drops a failing host from the cached list and switches to the next one.
    public static synchronized void removeHost(String domain) {

        synchronized (lock) {
            // With no cached list, this only loads the saved list through initHostCache and
            // returns, so the failing host is not removed on this call.
            if (HostManager.hostCache == null || HostManager.hostCache.getSize() <= 0) {
                initHostCache();
                return;
            }

            String host = domain;
            if (host.contains("https://")) {
                host = host.replace("https://", "");
            } else {
                if (host.contains("http://")) {
                    host = host.replace("http://", "");
                }
            }

            if (host.contains("/")) {
                host = host.substring(0, host.indexOf("/"));
            }

            // The domain, without its scheme and path, is looked up as stored: hostCache holds the
            // host names as the server sent them.
            if (HostManager.hostCache.getItems().contains(host)) {
                try {
                    HostManager.hostCache.getItems().remove(host);
                    String json = HostManager.hostCache.toJsonString();
                    AppConfig.setAphostsAppDomain(json);

                    // The next current host is the first one left in the list. When none is left,
                    // setHost(null) falls back to the default domain.
                    if(HostManager.hostCache.getItems().size() > 0) {
                        HostManager.setHost(HostManager.hostCache.getItems().get(0));
                    } else {
                        HostManager.setHost(null);
                    }
                } catch (Exception ex) {
                    LogUtil.logError(200, ex);
                }
            }

            return;
        }
    }

    /**
     * An empty result falls back to the encoded default domain, without the protocol prefix that
     * getCachedHostUrl adds.
     */
    public static synchronized String getHostUrl(boolean secure) {

        String h = getCachedHostUrl(secure);
        if (h == null) {
            h = getCachedHostUrl(secure);

        }

        if (StringUtils.isEmpty(h)) {
            h = DeviceIdHelper.encodeHost(AppEnv.getDefaultDomain());
        }
        return h;
    }

    public static synchronized void setHost(String host) {
        // The raw host, not its encoded form, is saved under the setting key, so getCachedHostUrl
        // encodes it again when loading.
        AppConfig.setStringSetting("aybbc8_cf_mi_ap", host);

        if(StringUtils.isEmpty(host)) {
            HostManager.currentHost = DeviceIdHelper.encodeHost(AppEnv.getDefaultDomain());
        } else {
            HostManager.currentHost = DeviceIdHelper.encodeHost(host);
        }
    }

    public static void setHostCache(StringList cache) {
        HostManager.hostCache = cache;
    }

    /**
     * currentHost is read from the setting only while it is empty. Any exception returns null
     * instead of a URL.
     */
    public static synchronized String getCachedHostUrl(boolean secure) {
        try {

            String value;
            String key = "aybbc8_cf_mi_ap";

            if(StringUtils.isEmpty(HostManager.currentHost)) {
                value = AppConfig.getStringSetting(key, null);

                if(!StringUtils.isEmpty(value)) {
                    value = DeviceIdHelper.encodeHost(value);
                }

                HostManager.currentHost = value;
            }

            if(StringUtils.isEmpty(HostManager.currentHost)) {
                HostManager.currentHost = DeviceIdHelper.encodeHost(AppEnv.getDefaultDomain());
            }

            return getProtocol(secure) + HostManager.currentHost;

        } catch (Exception ex) {
            return null;
        }
    }

    public static void initHostCache() {

        // Runs only while hostCache is null. The saved JSON array is wrapped under "apHosts" and
        // passed to ConfigParser.applyHosts; an empty saved value does nothing.
        if (HostManager.hostCache == null) {
            String aphosts = AppConfig.getAphostsAppDomain();

            if (!StringUtils.isEmpty(aphosts)) {
                JSONObject json = new JSONObject();
                json.put("apHosts", JsonUtils.parseArray(aphosts));

                ConfigParser.applyHosts(json, false);
            }
        }

    }

    public static String getProtocol(boolean secure) {
        if (secure) {
            return "https://";
        } else {
            return "http://";
        }
    }
}
