package app.media.item;

/**
 * Draft variant of a media item; new drafts start auto-saved, published and visible.
 */
public class DraftItem extends MediaItem {
    public boolean autoSave = true;
    public boolean published = true;

    public boolean visible = true;

    public int draftVersion = 0;
    public String preview = null;

    public String draftTitle;
    public String draftNote = "";
    public String templateName = null;
    public boolean locked = false;
    public String draftTag = "";
    public boolean archived = false;
    /** 邀请码 */
    public String accountType;
}
