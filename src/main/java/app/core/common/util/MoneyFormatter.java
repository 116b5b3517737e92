package app.core.common.util;

import java.text.DecimalFormat;

public class MoneyFormatter {

    /**
     * An amount with at most two decimals, e.g. 1234.567 gives "1,234.57".
     */
    public static String formatAmount(double amount) {
        DecimalFormat format = new DecimalFormat();
        format.setMaximumFractionDigits(2);
        // Uses the default locale, so the separators can differ from "1,234.57".
        return format.format(amount);
    }

    /**
     * A quoted price with its decimals (up to six) and no grouping, e.g. 1.08543.
     */
    public static String formatPrice(double price) {
        // Rounds past six decimals and drops trailing zeros, so 1.50 gives "1.5".
        return new DecimalFormat("0.######").format(price);
    }
}
