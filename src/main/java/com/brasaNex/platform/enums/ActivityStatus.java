/*
 * Enumerates seven status constants; their declaration order fixes each ordinal.
 */
package com.brasaNex.platform.enums;

public enum ActivityStatus {
    Runing,
    Paused,
    Stoped,
    Finish,
    Killed,
    Create,
    Hidden,
}
