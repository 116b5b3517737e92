/*
 * Wraps a server JSON reply and reads its fields: the JSON "code" (not the HTTP status) decides
 * success, "msg" and "result" give message and payload, and a few server codes are folded into
 * small values. It also keeps AppContext.serverTimeOffset, the gap between server and device
 * clocks, taken from the reply's "sysAt" seconds.
 */
package app.api;

import com.alibaba.fastjson.JSONObject;

import app.core.base.AppContext;
import app.net.http.ResponseBase;
import app.util.JsonUtils;

public class ApiResult extends ResponseBase {

    /**
     * Passes 0 as the request time, so no clock sync happens here.
     */
    public boolean isSuccess() {
        syncServerTime(0);
        return this.getCode() == 200;
    }

    /**
     * Syncs only for a positive request time under 4000 ms old; e.g. sent at 1,000,000 ms with
     * sysAt 1005 s gives an offset of 1,005,000 - 1,000,000 = 5,000 ms.
     */
    public void syncServerTime(long requestTime) {
        JSONObject data = getJson();

        if (data != null && requestTime > 0 && System.currentTimeMillis() - requestTime < 4000) {
            long sysAt = JsonUtils.getLong(data, "sysAt", 0);
            AppContext.serverTimeOffset = sysAt * 1000 - requestTime;
        }
    }

    /**
     * 100035 becomes 0, 100036 becomes 2, and 100047 to 100051 become 3. Other codes pass through
     * unchanged, and a missing body gives -1.
     */
    public int getNormalizedCode() {
        JSONObject data = getJson();

        if (data != null) {
            int code = JsonUtils.getInt(data, "code", -1);
            switch (code) {
                case 100035:
                    return 0;
                case 100036:
                    return 2;
                case 100047:
                case 100048:
                case 100049:
                case 100050:
                case 100051:
                    return 3;
            }
            return code;
        }
        return -1;
    }

    public boolean isSuccessAt(long requestTime) {
        syncServerTime(requestTime);
        return this.getCode() == 200;
    }

    public int getCode() {
        JSONObject data = getJson();

        if (data != null) {
            return JsonUtils.getInt(data, "code", -1);
        }

        return -1;
    }

    public JSONObject getResult() {
        return JsonUtils.getJsonObject(getJson(), "result");
    }

    public String getMessage() {
        JSONObject json = getJson();
        if (json != null) {
            return JsonUtils.getStringOrDefault(json, "msg", "");
        }

        return "";
    }
}
