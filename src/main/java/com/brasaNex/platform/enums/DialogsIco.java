/*
 * Lists six dialog icon kinds, with None as an explicit constant.
 */
package com.brasaNex.platform.enums;

public enum DialogsIco {
    Error,
    General,
    Warning,
    LoadIng,
    Logo,
    None

}
