/*
 * Both requests send the order number and pass the answer through reason, which on success
 * replaces the result object with its "reason" text.
 */
package app.account.login;

import com.alibaba.fastjson.JSONObject;

import app.api.ApiRequests;
import app.event.Payload;
import app.util.JsonUtils;

/**
 * Asks why a withdrawal or a deposit failed; third is the reason text.
 */
public class AccountRequests {

    public static Payload buildWithdrawPayload(String orderSn) {
        return reason(ApiRequests.toPayload(ApiRequests.send("user/withdrawReason", "orderSn", orderSn)));
    }

    public static Payload buildDepositPayload(String orderSn) {
        return reason(ApiRequests.toPayload(ApiRequests.send("user/depositReason", "orderSn", orderSn)));
    }

    /**
     * A failed payload comes back untouched, so third keeps the server message; a missing reason
     * becomes "".
     */
    public static Payload reason(Payload payload) {
        if (Boolean.TRUE.equals(payload.getFirst())) {
            payload.setThird(JsonUtils.getStringOrDefault((JSONObject) payload.getThird(), "reason", ""));
        }
        return payload;
    }
}
