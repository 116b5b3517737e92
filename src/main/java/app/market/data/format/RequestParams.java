package app.market.data.format;

import java.text.DecimalFormat;

/**
 * Money text for the payout line: at most two decimals, e.g. 185.0 gives "185", 92.5 gives "92.5".
 */
public class RequestParams {
    public static String format(double value) {
        // Uses the default locale's decimal separator. A new formatter is made on each call
        // because DecimalFormat is not thread-safe.
        return new DecimalFormat("0.##").format(value);
    }
}
