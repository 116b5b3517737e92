/*
 * Holds the state of one verification code request: phone, attempt counts, an image code flag and
 * the code model.
 */
package app.verify;

import com.brasaNex.core.model.param.VerificationCodeModelEnum;

public class VerificationRequest {
    public String phone = null;
    public int attempts = 0;
    public int maxAttempts = 0;
    public boolean imageCode = false;
    public VerificationCodeModelEnum codeModel;
}
