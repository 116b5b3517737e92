package app.market.data.model.kline;

import java.util.List;

/**
 * Candles of one product and period, as the socket hands them to the trade screen (JSON "data").
 */
public class KLineResponse {
    /**
     * Stays null when the JSON has no list to fill it.
     */
    public List<KLineItem> items;
}
