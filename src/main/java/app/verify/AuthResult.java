package app.verify;

import app.model.data.ResultCodes;

/**
 * Verification outcome; each check compares state against a single ResultCodes constant.
 */
public class AuthResult {
    public int state;
    public String code;
    public String message, reason;

    /**
     * The three checks are independent, so an unmatched state answers false to all.
     */
    public boolean isPending() {
        return state == ResultCodes.resultPay;
    }

    public boolean isFailed() {
        return state == ResultCodes.resultShare;
    }

    public boolean isPassed() {
        return state == ResultCodes.resultLogin;
    }
}
