/*
 * Maps each element of a product array onto a new ChartConfig, in input order, copying scalar
 * fields with fallbacks and turning three nested number arrays into lists through toList.
 */
package app.config.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.chart.settings.ChartConfig;
import app.util.JsonUtils;

/**
 * Turns the server's product list into ChartConfig items.
 */
public class ListParser {

    /**
     * The array must not be null, since size() is called on it; a null element is skipped, so the
     * result can be shorter than the input.
     */
    public static List<ChartConfig> parseList(JSONArray array) {
        List<ChartConfig> list = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            JSONObject o = array.getJSONObject(i);
            if (o == null) {
                continue;
            }
            ChartConfig item = new ChartConfig();
            item.mode = JsonUtils.getInt(o, "id", 0);
            item.title = JsonUtils.getString(o, "symbol");
            item.unit = JsonUtils.getString(o, "name");
            item.xLabel = JsonUtils.getString(o, "icon");
            item.padding = JsonUtils.getInt(o, "status", 0);
            item.offset = JsonUtils.getInt(o, "tradeDelay", 0);
            // Unlike the other ints, a missing min keeps the value ChartConfig already holds
            // instead of 0.
            item.minValue = JsonUtils.getInt(o, "min", item.minValue);
            item.gap = JsonUtils.getInt(o, "minAmount", 0);
            item.margin = JsonUtils.getInt(o, "maxAmount", 0);
            item.values = toList(JsonUtils.getJsonArray(o, "times"), Double.class);
            item.xValues = toList(JsonUtils.getJsonArray(o, "amounts"), Integer.class);
            item.colors = toList(JsonUtils.getJsonArray(o, "profits"), Integer.class);
            list.add(item);
        }
        return list;
    }

    public static <T> List<T> toList(JSONArray array, Class<T> type) {
        // A missing key yields an empty list rather than null.
        return array == null ? new ArrayList<T>() : array.toJavaList(type);
    }
}
