/*
 * Common title, name, creation time, description and an enabled flag that starts true.
 */
package app.media.item;

public class MediaAttrs {
    public String title;
    /** 昵称 */
    public String name;
    public long createdAt = 0L;
    public String description = "";
    public boolean enabled = true;

    public boolean isEnabled(){
        return enabled;
    }
}
