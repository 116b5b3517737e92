package com.brasaNex.core.tools;

/**
 * Tags of the app's links (the host part of <scheme>://tag?...).
 */
public class TextTagContext {

    /**
     * DeepLinkUtil.dispatch switches on the ordinal, so the order is fixed: each constant stands at
     * the place of the dispatch case that serves it. The unused_N constants only hold places.
     */
    public enum ServerTag {
        /**
         * Insert or remove nothing here, because every later constant would shift its ordinal and
         * reach another dispatch case. A new tag goes at the end.
         */
        NONE,
        unused_1,
        open_photo,
        close_page,
        unused_4,
        unused_5,
        open_login,
        open_register,
        open_read_page,
        open_gallery,
        open_web_page,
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
        unused_22,
        unused_23,
        unused_24,
        unused_25,
        open_read_rules,
        unused_27,
        unused_28,
        open_help,
    }
}
