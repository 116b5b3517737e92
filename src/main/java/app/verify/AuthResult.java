package app.verify;

import app.model.data.ResultCodes;

/**
 * A payout account to bind: its type (a ResultCodes value), the Paytm number, UPI id or bank
 * account number (accountId), and for a bank its IFSC code and bank name. Each check compares type
 * against a single ResultCodes constant.
 */
public class AuthResult {
    public int type;
    public String bankName;
    public String accountId, ifsc;

    /**
     * The three checks are independent, so an unmatched type answers false to all.
     */
    public boolean isUpi() {
        return type == ResultCodes.resultPay;
    }

    public boolean isBank() {
        return type == ResultCodes.resultShare;
    }

    public boolean isPaytm() {
        return type == ResultCodes.resultLogin;
    }
}
