package com.freshchat.consumer.sdk;

/**
 * Stand-in for the support-chat SDK's message: a text and a tag.
 */
public class FreshchatMessage {

    public String message;
    public String tag;

    public FreshchatMessage setMessage(String message) {
        this.message = message;
        return this;
    }

    public FreshchatMessage setTag(String tag) {
        this.tag = tag;
        return this;
    }
}
