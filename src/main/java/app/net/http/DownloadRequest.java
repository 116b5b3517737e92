package app.net.http;

import app.image.ImageOptions;

/**
 * One request parameter: key and value, whether the value is the path of a file to upload, and
 * how many bytes of the file's end to send, where 0 means all of it.
 */
public class DownloadRequest {
    public Object value = null;
    public ImageOptions imageOptions = null;
    public String key = null;
    public boolean isFile = false;
    public long maxBytes = 0;
    public boolean compressed = false;

    public DownloadRequest(String key, Object value) {
        super();
        setKeyAndValue(key, value);
    }

    /**
     * Sets imageOptions to null through init, so any earlier options are dropped.
     */
    public DownloadRequest(String key, Object value, boolean isFile, long maxBytes) {
        super();
        setValue(key, value, isFile);
        this.maxBytes = maxBytes;
    }

    public void init(String key, Object value, boolean isFile, ImageOptions imageOptions) {
        this.key = key;
        this.value = value;
        this.isFile = isFile;
        this.imageOptions = imageOptions;
    }

    /**
     * Always clears imageOptions; call init to keep image options.
     */
    public void setValue(String key, Object value, boolean isFile) {
        init(key, value, isFile, null);
    }

    public void setKeyAndValue(String key, Object value) {
        setValue(key, value, false);
    }

    public DownloadRequest() {
    }
}
