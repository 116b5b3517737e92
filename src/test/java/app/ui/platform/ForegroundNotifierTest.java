/*
 * Checks that putting a service in the foreground shows a notification whose small icon is the
 * application's own icon, as recorded by Robolectric's service shadow.
 */
package app.ui.platform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.base.AppContext;

@RunWith(RobolectricTestRunner.class)
public class ForegroundNotifierTest {

    /**
     * A bare unbound service, present only so Robolectric can build a real Service to put in the
     * foreground.
     */
    public static class Worker extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    @Test
    public void foregroundNotificationHasTheIconTheSystemAsksFor() {
        Service service = Robolectric.buildService(Worker.class).create().get();
        // AppContext is initialised from the service's application before startForeground is
        // called.
        AppContext.init(service.getApplication());

        ForegroundNotifier.startForeground(7, service);

        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals(service.getApplicationInfo().icon, shown.getSmallIcon().getResId());
    }
}
