package market.kline.model;

/**
 * Quote handed with a placed order's callback; the callers read nothing from it.
 */
public class KLineQuote {
}
