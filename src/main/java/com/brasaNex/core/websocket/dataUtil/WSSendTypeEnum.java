package com.brasaNex.core.websocket.dataUtil;

/**
 * Frame types of the websocket: the session frames, the candle subscriptions (mc<minutes>l) and
 * the price request of one product.
 */
public enum WSSendTypeEnum {
    ping, auth, loginout, mc3l, mc5l, mc15l, mc30l, mc60l, price
}
