package com.freshchat.consumer.sdk;

/**
 * Stand-in for the support-chat SDK's image request, which the app's image loader receives; the
 * stand-in shows no images, so it makes none.
 */
public class FreshchatImageLoaderRequest {
}
