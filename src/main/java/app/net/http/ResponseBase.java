/*
 * Holds the state of one network response, from status code and raw body to a lazily parsed JSON
 * object, and writes a cache entry for its URL through AdsNetCache.
 */
package app.net.http;

import com.alibaba.fastjson.JSONObject;

import java.net.URL;

import app.util.JsonUtils;

public abstract class ResponseBase {
    public Boolean autoParse = false;
    public String cacheKey = null;
    public URL url = null;
    public int statusCode = 500; // fail
    public String message = "";
    public String rawJson = ""; // 网络服务器应答的原始数据
    public String extra = ""; // 额外数据。
    public JSONObject json = null;
    public String contentType = null;

    public void cacheResult(boolean timeoutFlag) {
        if (timeoutFlag) {
            AdsNetCache.putCache(url, "");
        } else {
            AdsNetCache.putCache(url, cacheKey);
        }
    }

    public JSONObject getJson() {
        // Parsing happens once, on the first call, and only when autoParse is true and rawJson is
        // non-empty; later calls return the stored object.
        if (json == null && autoParse) {
            if (rawJson != null && !"".equals(rawJson)) {
                json = JsonUtils.parseObject(rawJson);
            }
        }
        return json;
    }
}
