package com.brasaNex.platform.events.piping;

/**
 * Thread in which an event handler method is called.
 */
public enum ThreadMode {

    POSTING,

    MAIN,

    BACKGROUND,

    ASYNC

}
