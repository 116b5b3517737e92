/*
 * Extends a media item with draft and sign-up state: save, publish and visibility flags, a
 * registration step, tokens, a lock and an invite code.
 */
package app.media.item;

public class DraftItem extends MediaItem {
    public boolean autoSave = true;
    public boolean published = true;

    public boolean visible = true;

    public int regStep = 0;
    public String token = null;

    public String draftTitle;
    public String authName = "";
    public String templateName = null;
    public boolean locked = false;
    public String authToken = "";
    public boolean guestUpgrade = false;
    /** 邀请码 */
    public String inviteCode;
}
