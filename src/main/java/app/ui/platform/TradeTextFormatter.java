/*
 * Maps numeric trade and refund status codes to display text and result categories.
 * getTradeStatusText and getStatusCategory use the same code groups, so a change to one should be
 * mirrored in the other. getStatusText picks the trade table for 1 and the refund table for 2.
 */
package app.ui.platform;

public class TradeTextFormatter {

    public static String getTradeStatusText(int status) {
        switch (status) {

            case 1:
                return "Success";
            case 2:
            case 7:
            case 8:
            case 9:
                return "Failed";
            case 11:
            case 12:
            case 13:
                return "Success";
            case 14:
            case 15:
            case 16:
                return "Failed";
            // Codes 23 and 24 give a single space, not an empty string.
            case 23:
            case 24:
                return " ";
            default:
                return "Processing";
        }
    }

    /**
     * Uses the trade code groups: 12 gives CATEGORY_SUCCESS (1), 24 gives CATEGORY_NONE (3), and
     * an unlisted 5 gives CATEGORY_PROCESSING (2).
     */
    public static int getStatusCategory(int status) {
        switch (status) {

            case 1:
                return CATEGORY_SUCCESS;
            case 2:
            case 7:
            case 8:
            case 9:
                return CATEGORY_FAILED;
            case 11:
            case 12:
            case 13:
                return CATEGORY_SUCCESS;
            case 14:
            case 15:
            case 16:
                return CATEGORY_FAILED;
            case 23:
            case 24:
                return CATEGORY_NONE;
            default:
                return CATEGORY_PROCESSING;
        }
    }

    /**
     * Uses its own table: 22 is Refunded, 1 and 9 succeed, and unlisted codes read as Processing.
     */
    public static String getRefundStatusText(int status){
        switch (status) {
            case 1:
            case 9:
                return "Success";
            case 2:
            case 16:
            case 18:
            case 19:
            case 21:
                return "Failed";
            case 22:
                return "Refunded";
            default:
                return "Processing";
        }
    }

    public final static int CATEGORY_NONE = 3;

    public final static int CATEGORY_SUCCESS = 1;

    public final static int CATEGORY_PROCESSING = 2;

    public final static int CATEGORY_FAILED = 0;

    /**
     * The first argument selects a table, not a category constant: (2, 22) gives Refunded, and any
     * value other than 1 or 2 gives an empty string.
     */
    public static String getStatusText(int statusCategory, int status) {
        if (statusCategory == 1){
            return getTradeStatusText(status);
        }
        else if (statusCategory == 2){
            return getRefundStatusText(status);
        }
        return "";
    }

}
