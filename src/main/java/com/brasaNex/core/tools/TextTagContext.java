package com.brasaNex.core.tools;

/**
 * Tags of the app's links (the host part of tradingking://tag?...).
 */
public class TextTagContext {

    /**
     * DeepLinkUtil.dispatch switches on the ordinal, so the order is fixed: open_photo 2,
     * open_login 6, open_browser 11, the main tabs 16 to 19. The unused_N constants only hold
     * those places.
     */
    public enum ServerTag {
        NONE,
        unused_1,
        open_photo,
        unused_3,
        unused_4,
        unused_5,
        open_login,
        unused_7,
        unused_8,
        unused_9,
        unused_10,
        open_browser,
        unused_12,
        unused_13,
        unused_14,
        unused_15,
        open_main_index,
        open_main_trade,
        open_main_money,
        open_main_me,
        callback_recharge,
        callback_rechargesubmit,
    }
}
