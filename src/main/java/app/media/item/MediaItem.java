package app.media.item;

/**
 * Full media item; errorCode starts at -10 and sync starts null. The int fields from status to
 * flags start at -1, which RecordStore reads as unset.
 */
public class MediaItem extends MediaAsset {
    public long userId;
    /** 注册时间（秒） */
    public long regTime = 0;

    public int errorCode = -10;
    public SyncState sync = null;

    public KycStatus kycStatus;
    /** 地址 */
    public String address;
    /** 生日 (d/m/Y) */
    public String birthday;
    /** 头像地址 */
    public String avatarUrl;

    /** 充值次数 */
    public int depositCount = 0;
    public int viewCount = 0;
    public int status = -1, order = -1, rank = -1, level = -1, group = -1, slot = -1, index = -1, flags = -1;
    public boolean dirty;
}
