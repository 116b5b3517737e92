package com.app.client.platform;

/**
 * The app's load state; 3 once a stored session has been restored.
 */
public class GloadReceiver {
    /**
     * Starts at 0 on every process start; it is not stored anywhere.
     */
    public static int receiverState = 0;
}
