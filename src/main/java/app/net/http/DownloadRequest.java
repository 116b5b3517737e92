package app.net.http;

import app.image.ImageOptions;

/**
 * Describes one download: key and value, cache bypass flag and a timeout in milliseconds, where 0
 * means none was given.
 */
public class DownloadRequest {
    public Object value = null;
    public ImageOptions response = null;
    public String key = null;
    public boolean ignoreCache = false;
    public long timeout = 0;
    public boolean cacheable = false;

    public DownloadRequest(String key, Object value) {
        super();
        setKeyAndValue(key, value);
    }

    /**
     * Sets response to null through init, so any earlier options are dropped.
     */
    public DownloadRequest(String key, Object value, boolean ignoreCache, long timeoutInMillis) {
        super();
        setValue(key, value, ignoreCache);
        timeout = timeoutInMillis;
    }

    public void init(String key, Object value, boolean ignoreCache, ImageOptions response) {
        this.key = key;
        this.value = value;
        this.ignoreCache = ignoreCache;
        this.response = response;
    }

    /**
     * Always clears response; call init to keep image options.
     */
    public void setValue(String key, Object value, boolean ignoreCache) {
        init(key, value, ignoreCache, null);
    }

    public void setKeyAndValue(String key, Object value) {
        setValue(key, value, false);
    }

    public DownloadRequest() {
    }
}
