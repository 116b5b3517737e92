/*
 * Holds the support-chat settings; its setters only store the values they are given.
 */
package com.freshchat.consumer.sdk;

/**
 * Stand-in for the support-chat SDK's configuration: it keeps what it is given.
 */
public class FreshchatConfig {

    public final String appId;
    public final String appKey;
    public String domain;
    public boolean cameraCaptureEnabled;
    public boolean gallerySelectionEnabled;
    public boolean responseExpectationEnabled;

    public FreshchatConfig(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setCameraCaptureEnabled(boolean enabled) {
        cameraCaptureEnabled = enabled;
    }

    public void setGallerySelectionEnabled(boolean enabled) {
        gallerySelectionEnabled = enabled;
    }

    public void setResponseExpectationEnabled(boolean enabled) {
        responseExpectationEnabled = enabled;
    }
}
