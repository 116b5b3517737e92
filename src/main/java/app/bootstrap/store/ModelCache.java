package app.bootstrap.store;

import app.config.AppConfig;
import app.user.profile.ProfileBundle;
import app.util.JsonUtils;

/**
 * The share config from the server, kept as JSON in the shape of ProfileBundle (contact.email and
 * address.template hold the share texts, contact.city and contact.zip the share images).
 */
public class ModelCache {

    public static boolean cacheJson(String json) {
        // Stored without parsing; the JSON's shape is checked only when getProfileBundle reads it.
        return AppConfig.setStringSetting("share_config", json);
    }

    /**
     * null when nothing is cached.
     */
    public static ProfileBundle getProfileBundle() {
        // Parsed again on every call, so each caller gets its own ProfileBundle.
        return JsonUtils.parseObject(AppConfig.getStringSetting("share_config", ""), ProfileBundle.class);
    }
}
