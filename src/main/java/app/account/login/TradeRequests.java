/*
 * Both list requests send the page's offset and cursor time and pass the raw answer to toSummary,
 * which turns a successful answer into a SessionSummary; a failed one keeps its message in third.
 */
package app.account.login;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import app.api.ApiRequests;
import app.api.ApiResult;
import app.event.Payload;
import app.model.SessionState;
import app.model.data.SessionSummary;
import app.model.detail.DetailRecord;
import app.util.JsonUtils;
import app.verify.Progress;

/**
 * Pages of the withdrawal and deposit records from the page's offset and time cursor. third is
 * a SessionSummary whose session is active while more pages exist.
 */
public class TradeRequests {

    public static Payload buildHistoryPayload(Progress page) {
        return toSummary(ApiRequests.send("user/withdrawList", "offset", page.offset, "time", page.cursorTime));
    }

    public static Payload buildFallbackPayload(Progress page) {
        return toSummary(ApiRequests.send("user/depositList", "offset", page.offset, "time", page.cursorTime));
    }

    public static Payload toSummary(ApiResult result) {
        Payload payload = ApiRequests.toPayload(result);
        if (Boolean.TRUE.equals(payload.getFirst())) {
            JSONObject data = (JSONObject) payload.getThird();
            JSONArray list = JsonUtils.getJsonArray(data, "list");
            SessionSummary summary = new SessionSummary();
            // A missing "list" gives an empty list, so the page still yields a summary with count
            // 0.
            summary.items = list == null ? new ArrayList<DetailRecord>() : list.toJavaList(DetailRecord.class);
            summary.session = new SessionState();
            // count is the size of this page only, e.g. a page of 20 records gives 20, not a
            // running total.
            summary.session.count = summary.items.size();
            // getBooleanValue gives false when "more" is absent, which ends the paging.
            summary.session.active = data.getBooleanValue("more");
            payload.setThird(summary);
        }
        return payload;
    }
}
