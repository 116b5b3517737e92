package app.verify;

/**
 * Link settings; the helper methods write fixed provider and action strings.
 */
public class AppLinkConfig {
    public String linkName;
    public String provider, label, linkUrl, action, fallback, scheme, appKey;

    /**
     * Overwrites any earlier provider, including one set by setFbProvider.
     */
    public void setAgoleProvider() {
        provider = "oagole";
    }

    public void setOpenAppAction() {
        action = "openApp";
    }

    public void setFbProvider() {
        provider = "oafb";
    }
}
