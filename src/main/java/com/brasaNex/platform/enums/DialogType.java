/*
 * Lists four dialog kinds; ok_cancel pairs the first two and None is its own constant.
 */
package com.brasaNex.platform.enums;

public enum DialogType {

    ok,
    cancel,
    ok_cancel,
    None
}
