package com.app.client.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.brasaNex.core.websocket.JWebSocketClientService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.dialog.MessageDialog;

/**
 * What the tests and the runner do as the phone would: let the main thread run (its clock moving
 * on) while the background work comes back, and read what a screen shows.
 */
public class AppSteps {

    /**
     * The system's part of binding the app's websocket service: it is created and its binder
     * handed to whoever binds it.
     */
    public static void serveSocketService() {
        // Registered on the application's shadow so that a later bindService to this component is
        // handed this service's binder.
        Application app = RuntimeEnvironment.getApplication();
        JWebSocketClientService service = Robolectric.buildService(JWebSocketClientService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, JWebSocketClientService.class), service.onBind(new Intent()));
    }

    /**
     * Polls the condition. Each round moves the paused main looper's clock on 50 ms and runs what
     * falls due, then sleeps 10 ms so background threads can answer. The 30 s limit is real time,
     * not looper time.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("the app did not get there in 30 s");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The message of the dialog on top, once one shows that was not there before.
     */
    public static MessageDialog nextDialog(final Dialog before) {
        // Compared by identity, so a dialog that was already on top and is shown again does not
        // count.
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        // Throws ClassCastException if the newest dialog is not a MessageDialog.
        return (MessageDialog) ShadowDialog.getLatestDialog();
    }

    public static String message(MessageDialog dialog) {
        return dialog.messageView.getText().toString();
    }
}
