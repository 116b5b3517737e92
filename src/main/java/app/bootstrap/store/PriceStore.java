package app.bootstrap.store;

import com.alibaba.fastjson.JSONArray;

import java.util.List;

import app.chart.settings.ChartConfig;
import app.config.AppConfig;
import app.config.parse.ListParser;
import app.util.JsonUtils;

/**
 * The last product list from the server (raw JSON array) and its price gain.
 */
public class PriceStore {

    public static void savePriceList(String json, String gain) {
        // Both values are written on every call, so the gain always belongs to the stored list.
        AppConfig.setStringSetting("price_list", json);
        AppConfig.setStringSetting("price_gain", gain);
    }

    /**
     * The stored list parsed again; null when none is stored.
     */
    public static List<ChartConfig> getPriceList() {
        // Parsed again on every call, so each caller gets its own list.
        JSONArray array = JsonUtils.parseArray(AppConfig.getStringSetting("price_list", ""));
        return array == null ? null : ListParser.parseList(array);
    }
}
