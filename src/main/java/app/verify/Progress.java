package app.verify;

/**
 * Count of items and their total byte size, both starting at zero.
 */
public class Progress {
    public int count;
    public long totalBytes;

    public long getTotalBytes() {
        return totalBytes;
    }

    public int getCount() {
        return count;
    }
}
