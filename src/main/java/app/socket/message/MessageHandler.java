package app.socket.message;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.brasaNex.core.websocket.JWebSocketClientService;
import com.brasaNex.core.websocket.dataUtil.WSSendTypeEnum;

import app.dispatch.MessageDispatcher;
import app.event.bus.EventBus;
import app.market.data.model.kline.KLineItem;
import app.model.author.Author;
import app.util.JsonUtils;

/**
 * Routes each text frame of the websocket by its "type": server pushes (numeric types) go to
 * MessageDispatcher on the main thread, candles (mc<minutes>l, result {items}) to the trade screen
 * as event 174 with nofince 169, and the price answer (result {symbol, trade, tick}) to the
 * service's prices.
 */
public class MessageHandler {

    public static void handle(String text) {
        JSONObject json = JsonUtils.parseObject(text);
        // Frames that do not parse as JSON are dropped.
        if (json == null) {
            return;
        }
        // A missing type gives "", which matches no branch, so the frame is dropped.
        String type = JsonUtils.getStringOrDefault(json, "type", "");
        JSONObject result = JsonUtils.getJsonObject(json, "result");
        // Numeric pushes need no result; every other type needs one.
        if (type.matches("\\d+")) {
            final Author cmd = new Author();
            // The whole frame text is passed on, not only its result.
            cmd.name = text;
            // Pushes show toasts and dialogs: they are handled on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    MessageDispatcher.handleResponse(cmd);
                }
            });
        } else if (type.matches("mc\\d+l") && result != null) {
            Intent intent = new Intent();
            intent.putExtra("nofince", 169);
            // The digits between "mc" and "l": "mc15l" gives 15.
            intent.putExtra("type", Integer.parseInt(type.substring(2, type.length() - 1)));
            // The result goes on as JSON text, which the trade screen reads back.
            intent.putExtra("data", result.toJSONString());
            EventBus.getDefault().postEvent(174, intent);
        } else if (WSSendTypeEnum.price.name().equals(type) && result != null) {
            JWebSocketClientService.putPrices(JsonUtils.getString(result, "symbol"),
                    result.getObject("trade", KLineItem.class), result.getObject("tick", KLineItem.class));
        }
    }
}
