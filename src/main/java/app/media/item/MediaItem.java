package app.media.item;

/**
 * Full media item; errorCode starts at -10 and sync starts null.
 */
public class MediaItem extends MediaAsset {
    public long lastModified = 0;

    public int errorCode = -10;
    public SyncState sync = null;

    public KycStatus info;
    public String caption;

    public int retries = 0;
    public int viewCount = 0;
}
