package app.verify;

/**
 * The account of a Google or Facebook sign-in, as the server's third-party login takes it; the
 * helper methods write fixed provider and action strings.
 */
public class AppLinkConfig {
    public String openId;
    public String provider, email, appId, action, nickName, token, appKey;

    /**
     * Overwrites any earlier provider, including one set by setFbProvider.
     */
    public void setGoogleProvider() {
        provider = "oagole";
    }

    public void setOpenAppAction() {
        action = "openApp";
    }

    public void setFbProvider() {
        provider = "oafb";
    }
}
