/*
 * Fetches the price list for a channel, parses it into ChartConfig entries, and stores the raw
 * list with its priceGain in PriceStore before returning both in a Payload.
 */
package app.account.login;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import app.util.JsonUtils;
import app.api.ApiRequests;
import app.api.ApiResult;
import app.event.Payload;
import app.config.parse.ListParser;
import app.bootstrap.store.PriceStore;
import app.chart.settings.ChartConfig;

public class PriceListActions{

    /**
     * 加载价格列表
     */
    public static Payload loadPriceList(String channel) {
        long now = System.currentTimeMillis();
        Payload payload = new Payload(Boolean.FALSE);
        ApiResult apiResult = ApiRequests.getProList(channel);
        if(apiResult.autoParse) {
            // Success needs a result object, a non-empty list and a non-empty parse. Any gap, e.g.
            // an empty list, returns first FALSE with third "Data Error".
            if(apiResult.isSuccessAt(now)) {
                JSONObject dataObj = apiResult.getResult();
                if(dataObj != null) {
                    JSONArray priceList = JsonUtils.getJsonArray(dataObj, "list");
                    if(priceList != null && priceList.size() > 0) {
                        List<ChartConfig> prices = ListParser.parseList(priceList);
                        if(prices != null && prices.size() > 0) {
                            String gain = JsonUtils.getString(dataObj, "priceGain");
                            // The raw list JSON text is stored, not the parsed entries, and only
                            // after parsing yields at least one entry.
                            PriceStore.savePriceList(priceList.toJSONString(), gain);
                            payload.setThird(prices);
                            payload.setSecond(gain);
                            payload.setFirst(Boolean.TRUE);
                            return payload;
                        }
                    }
                }
            }
            payload.setThird("Data Error");
        } else {
            payload.setThird(apiResult.message);
        }
        payload.setFirst(Boolean.FALSE);
        return payload;
    }

}
