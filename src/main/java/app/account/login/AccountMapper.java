package app.account.login;

import com.alibaba.fastjson.JSONObject;

import app.api.ApiRequests;
import app.event.Payload;
import app.session.UserSession;
import app.util.JsonUtils;
import app.verify.UserAccount;

/**
 * Places a trade order: the order's fields go to the server, and the answer comes back on the
 * same object (timestamp becomes the expiry time in seconds); the balance loses the amount staked.
 */
public class AccountMapper {

    /**
     * first: success; second: the server code as text; third: the order, or else the message.
     */
    public static Payload toPayload(UserAccount order) {
        Payload payload = ApiRequests.toPayload(ApiRequests.send("trade/order", "productId", order.productId,
                "symbol", order.symbol, "direction", order.direction, "amount", order.amount, "minutes", order.minutes,
                "priceId", order.priceId, "priceTime", order.timestamp, "price", order.price, "percent", order.percent));
        // Only on success is third the JSON result; on failure it stays the server message, and
        // neither the order nor the balance changes.
        if (Boolean.TRUE.equals(payload.getFirst())) {
            JSONObject result = (JSONObject) payload.getThird();
            // Without "expireTime" in the answer, the price time that was sent stays in timestamp.
            order.timestamp = JsonUtils.getLong(result, "expireTime", order.timestamp);
            order.ticket = JsonUtils.getString(result, "orderSn");
            // The local balance loses the stake only after the server has accepted the order.
            UserSession.addBalance(-order.amount);
            payload.setThird(order);
        }
        // This runs on both paths, so second is always text here; an unset code becomes "null".
        payload.setSecond(String.valueOf(payload.getSecond()));
        return payload;
    }
}
