package com.brasaNex.core.model.param;

/**
 * What a verification code is asked for; bindCp binds the phone number.
 */
public enum VerificationCodeModelEnum {
    bindCp
}
