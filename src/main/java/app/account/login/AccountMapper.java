package app.account.login;

import com.alibaba.fastjson.JSONObject;

import app.api.ApiRequests;
import app.event.Payload;
import app.session.UserSession;
import app.util.JsonUtils;
import app.verify.UserAccount;

/**
 * Places a trade order: the order's fields go to the server, and the answer comes back on the
 * same object (timestamp becomes the expiry time in seconds, balance the amount staked).
 */
public class AccountMapper {

    /**
     * first: success; second: the server code as text; third: the order, or else the message.
     */
    public static Payload toPayload(UserAccount order) {
        Payload payload = ApiRequests.toPayload(ApiRequests.send("trade/order", "productId", order.email,
                "symbol", order.title, "direction", order.status, "amount", order.balance, "minutes", order.rate,
                "priceId", order.address, "priceTime", order.timestamp, "price", order.limit, "percent", order.ratio));
        if (Boolean.TRUE.equals(payload.getFirst())) {
            JSONObject result = (JSONObject) payload.getThird();
            order.timestamp = JsonUtils.getLong(result, "expireTime", order.timestamp);
            order.ticket = JsonUtils.getString(result, "orderSn");
            UserSession.addBalance(-order.balance);
            payload.setThird(order);
        }
        payload.setSecond(String.valueOf(payload.getSecond()));
        return payload;
    }
}
