/*
 * Answers channel and version checks from the region code and the app config, and caches the
 * channel name.
 */
package app.session;

import com.selnelio.wow.natives.TestWOEngine;

import app.core.base.AppContext;
import app.util.StringUtils;

public class ChannelOptions {

    public static String channelName;

    /**
     * False only when the region code is 1016 and the config's m_versionShield flag is on; any
     * other region, or the flag off, gives true.
     */
    public static boolean isVersionBlocked() {
        return UserSession.getRegionCode() != 1016
                || !AppContext.getConfig().m_versionShield;
    }

    /**
     * The first call asks TestWOEngine.qqq() and falls back to "wowoption" when the result is
     * empty; later calls return the cached name without asking the engine again.
     */
    public static String getChannelName() {
        if (channelName != null) {
            return channelName;
        }
        String tag = TestWOEngine.qqq();
        if (StringUtils.isEmpty(tag)) {
            tag = "wowoption";
        }
        channelName = tag;
        return tag;
    }

    public static String appendSuffix(String s) {
        return s + suffixCode();
    }

    /**
     * Returns 0, so appendSuffix("abc") yields "abc0".
     */
    public static int suffixCode() {
        return 0;
    }

    /**
     * Uses the same condition as isVersionBlocked.
     */
    public static boolean isVersionLocked() {
        return UserSession.getRegionCode() != 1016
                || !AppContext.getConfig().m_versionShield;
    }

}
