/*
 * Holds one notice and writes it out as a JSON string.
 */
package app.notice;

import com.alibaba.fastjson.JSONObject;

/**
 * 公告
 */
public class Announcement {
    public String title, content, coverUrl, btnName, link;
    public long noticeId, createdAt;

    @Override
    public String toString() {
        // Null strings are written as empty strings, so every key is present; the creation time
        // goes out under createAt.
        JSONObject json = new JSONObject();
        json.put("id", noticeId);
        json.put("title", title == null ? "" : title);
        json.put("content", content == null ? "" : content);
        json.put("coverUrl", coverUrl == null ? "" : coverUrl);
        json.put("link", link == null ? "" : link);
        json.put("btnName", btnName != null ? btnName : "");
        json.put("createAt", createdAt);

        return json.toString();
    }
}
