package com.freshchat.consumer.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the support-chat SDK, with the members the app calls. A plain stand-in: it keeps
 * the configuration, user, user properties, push token and messages it is given; showConversations
 * opens nothing outside the app and only counts that the conversations were asked for.
 */
public class Freshchat {

    private static Freshchat instance;
    public static FreshchatImageLoader imageLoader;

    public FreshchatConfig config;
    public FreshchatUser user = new FreshchatUser();
    public final Map<String, String> userProperties = new HashMap<>();
    public String externalId;
    public String restoreId;
    public String pushToken;
    public final List<FreshchatMessage> messages = new ArrayList<>();
    public int conversationsShown;

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) {
            instance = new Freshchat();
        }
        return instance;
    }

    public static void setImageLoader(FreshchatImageLoader loader) {
        imageLoader = loader;
    }

    public void init(FreshchatConfig config) {
        this.config = config;
    }

    public FreshchatUser getUser() {
        return user;
    }

    public void setUser(FreshchatUser user) {
        this.user = user;
    }

    public void setUserProperty(String key, String value) {
        userProperties.put(key, value);
    }

    public void identifyUser(String externalId, String restoreId) {
        this.externalId = externalId;
        this.restoreId = restoreId;
    }

    public void setPushRegistrationToken(String token) {
        pushToken = token;
    }

    public static void sendMessage(Context context, FreshchatMessage message) {
        getInstance(context).messages.add(message);
    }

    public static void showConversations(Context context) {
        getInstance(context).conversationsShown++;
    }

    /** Only a message of this stand-in's own is its notification. */
    public static boolean isFreshchatNotification(Object message) {
        // The SDK checks a push message's data; here only this stub's own message class counts.
        return message instanceof FreshchatMessage;
    }

    /** Keeps the notification's message with the others. */
    public static void handleFcmMessage(Context context, Object message) {
        getInstance(context).messages.add((FreshchatMessage) message);
    }
}
