package app.image;

/**
 * Limits for compressing an image before upload; 0 means no limit.
 */
public class ImageOptions {
    /**
     * Each limit stands alone; any field left at 0 is not applied.
     */
    public int maxWidth;
    public int maxHeight;
    public int maxBytes;
}
