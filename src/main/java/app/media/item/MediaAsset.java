/*
 * Adds playback and encoding details to the shared attributes; hasPriority is true only for a
 * priority above zero.
 */
package app.media.item;

public class MediaAsset extends MediaAttrs {
    public int duration;
    public int width, height;
    public int frameCount;
    public int priority;
    public int bitrate;
    public String codec;
    public int channels, quality;
    public String label = null;

    public boolean hasPriority() {
        return priority > 0;
    }
}
