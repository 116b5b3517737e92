package com.freshchat.consumer.sdk;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Stand-in for the support-chat SDK's image-loader interface, which the app implements.
 */
public interface FreshchatImageLoader {

    void fetch(FreshchatImageLoaderRequest request);

    Bitmap get(FreshchatImageLoaderRequest request);

    void load(FreshchatImageLoaderRequest request, ImageView imageView);
}
