/*
 * Plain holder of a media file's type, location, size, duration and dimensions.
 */
package app.media.file;

/**
 * 媒体信息
 */
public class FileInfo {
    public String mimeType, url, localPath;
    public long size, duration;
    public int width, height;
}
