package app.base.client.account.login;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import app.api.ApiRequests;
import app.event.Payload;
import app.model.SessionState;
import app.model.data.SessionGroup;
import app.model.detail.DetailInfo;
import app.util.JsonUtils;
import app.verify.Progress;

/**
 * Pages of the user's trades on the server, from the page's offset and time cursor.
 * third is a SessionGroup whose session is active while more pages exist.
 */
public class RequestHelper {

    public static Payload fetchHistory(Progress page) {
        Payload payload = ApiRequests.toPayload(ApiRequests.send("trade/orderList", "offset", page.offset,
                "time", page.cursorTime));
        // Only on success is third the JSON data; on failure it stays the message.
        if (Boolean.TRUE.equals(payload.getFirst())) {
            JSONObject data = (JSONObject) payload.getThird();
            JSONArray list = JsonUtils.getJsonArray(data, "list");
            SessionGroup group = new SessionGroup();
            // A missing "list" gives an empty list, never null, so count is 0 and paging code can
            // iterate directly.
            group.items = list == null ? new ArrayList<DetailInfo>() : list.toJavaList(DetailInfo.class);
            group.session = new SessionState();
            group.session.count = group.items.size();
            // A missing "more" reads as false, so paging stops.
            group.session.active = data.getBooleanValue("more");
            payload.setThird(group);
        }
        return payload;
    }
}
