/*
 * Extends the file fields with ids, names, owner and cache flags for one media file. It adds a
 * match by local path and owner, and writes itself out as JSON with short keys.
 */
package app.media.file;

import com.alibaba.fastjson.JSONObject;

public class MediaFile extends FileInfo {
    public int mediaType = 0;
    public String mediaId;
    public String fileName;
    public String originalName;
    public String fileExtension;
    public long fileId;
    public long sessionId;

    public long ownerId;
    public boolean cached;
    public boolean hidden = false;
    public String thumbUrl;

    /**
     * Two MediaFile objects match when their local paths are equal ignoring case and their owners
     * are equal; path a.MP4 and path A.mp4 with the same owner match.
     */
    public boolean isSameFile(Object obj) {
        if (obj instanceof MediaFile) {
            // A file with no local path yet matches no other file.
            return localPath != null && localPath.equalsIgnoreCase(((MediaFile) obj).localPath) && ownerId == ((MediaFile) obj).ownerId;
        }

        // Any object that is not a MediaFile goes to the inherited equals.
        return super.equals(obj);
    }

    @Override
    public String toString() {
        // The keys are abbreviated, such as lf for localPath and turl for thumbUrl; ownerId,
        // cached and hidden are not written.
        JSONObject json = new JSONObject();
        json.put("id", mediaId);
        json.put("sid", sessionId);
        json.put("mm", mediaType);
        json.put("mt", mimeType);
        json.put("fid", fileId);
        json.put("url", url);
        json.put("lf", localPath);
        json.put("fn", fileName);
        json.put("orig", originalName);
        json.put("fe", fileExtension);
        json.put("size", size);
        json.put("w", width);
        json.put("h", height);
        json.put("du", duration);
        json.put("turl", thumbUrl);

        return json.toString();
    }
}
