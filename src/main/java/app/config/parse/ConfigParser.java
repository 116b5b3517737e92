package app.config.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.bootstrap.store.ImSettings;
import app.config.AppConfig;
import app.model.StringList;
import app.net.host.HostManager;
import app.util.JsonUtils;

/**
 * Reads the "config" and "domain" blocks of the server's start-up answers into the settings.
 */
public class ConfigParser {

    public static void parseConfig(JSONObject config) {
        if (config != null) {
            applyConfig(config);
        }
    }

    /**
     * The trade limits (ImSettings.getRequiredCount and getRange) and the Facebook login switch
     * (fbOpen == 1); a missing key keeps the stored value.
     */
    public static void applyConfig(JSONObject config) {
        if (config == null) {
            return;
        }
        // containsKey keeps the stored value when a key is absent, rather than resetting it to a
        // default.
        if (config.containsKey("tradeCount")) {
            ImSettings.setRequiredCount(JsonUtils.getInt(config, "tradeCount", 8));
        }
        if (config.containsKey("tradeRate")) {
            // fastjson's getFloatValue reads an explicit null as 0, which unlocks trading.
            ImSettings.setRange(config.getFloatValue("tradeRate"));
        }
        if (config.containsKey("fbOpen")) {
            // Any value other than 1 turns Facebook login off.
            AppConfig.setConfigAppFbOpen(JsonUtils.getInt(config, "fbOpen", 0) == 1);
        }
    }

    /**
     * Takes "apHosts" (host[:port], no scheme) as the API host list and saves it. The current host
     * stays while the list holds it, otherwise the first one is used.
     */
    public static void applyHosts(JSONObject domain, boolean switchHost) {
        List<String> hosts = parseHosts(domain, "apHosts");
        // An empty or missing list leaves both the cached hosts and the current host as they are.
        if (hosts.size() <= 0) {
            return;
        }
        StringList cache = new StringList();
        cache.setItems(hosts);
        HostManager.setHostCache(cache);
        AppConfig.setAphostsAppDomain(cache.toJsonString());
        // switchHost forces the first host even when the current one is still listed.
        if (switchHost || !hosts.contains(HostManager.currentHost)) {
            HostManager.setHost(hosts.get(0));
        }
    }

    public static List<String> parseShareHosts(JSONObject domain) {
        return parseHosts(domain, "shareHosts");
    }

    public static List<String> parseWsHosts(JSONObject domain) {
        return parseHosts(domain, "wsHosts");
    }

    public static List<String> parseHosts(JSONObject domain, String key) {
        List<String> hosts = new ArrayList<>();
        JSONArray array = JsonUtils.getJsonArray(domain, key);
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                String host = array.getString(i);
                // Null and blank entries are skipped, and entries are trimmed, so " h1:8080 " is
                // kept as "h1:8080".
                if (host != null && host.trim().length() > 0) {
                    hosts.add(host.trim());
                }
            }
        }
        // Never null; a missing array gives an empty list.
        return hosts;
    }
}
