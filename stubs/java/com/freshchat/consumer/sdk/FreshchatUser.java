package com.freshchat.consumer.sdk;

/**
 * Stand-in for the support-chat SDK's user: it keeps the name it is given.
 */
public class FreshchatUser {

    public String firstName;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
}
