package com.brasaNex.core.tools;

import app.imageloader.ImageSizeHolder;
import app.ui.platform.BaseService;

public class ImageLoader {

    /**
     * 用户头像的尺寸: type 0 keeps the url, type n asks the server for a square of 1/n of the
     * largest display size (the url's "_WxH" size suffix).
     */
    public static class UserHeaderImageSize extends ImageSizeHolder<String> {

        public String buildUrl(int type, String url) {
            if (type <= 0 || url == null || url.length() == 0) {
                return url;
            }
            // Uses integer division: with a largest size of 300, type 2 asks for 150 and type 7
            // asks for 42.
            return BaseService.appendSquareSize(url, getMaxSize() / type);
        }
    }
}
