/*
 * Checks that the install referrer is stored once. A fake store referrer service answers with
 * whatever the test puts in the referrer field, the main activity is started, and the stored value
 * is read back and decoded. A referrer with no key=value pair stores nothing. A parsed one is
 * stored as JSON, and a later start keeps that first value.
 */
package app.ui.referrer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.app.client.ui.AppSteps;
import com.app.client.ui.MainTabUI;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.AppConfig;
import app.server.LocalServers;

@RunWith(RobolectricTestRunner.class)
public class ReferrerManagerTest {
    /**
     * The JSON that utm_source=google-play&utm_medium=organic is expected to become, in this key
     * order.
     */
    static final String JSON = "{\"utm_source\":\"google-play\",\"utm_medium\":\"organic\"}";
    @Rule
    public LocalServers servers = new LocalServers();
    /**
     * Read by the fake service on each request, so a test changes it between starts to change the
     * answer.
     */
    String referrer;

    /** The Play Store's referrer service, answering with the referrer field. */
    @Before
    public void playStore() throws Exception {
        // Installing the store package, its referrer service and an intent filter for the bind
        // action lets the package manager resolve the bind intent.
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(store);
        ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        String bind = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(bind));
        // Binding with this intent hands back the stub below as the service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(bind).setComponent(service), service,
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle request) {
                        Bundle answer = new Bundle();
                        answer.putString("install_referrer", referrer);
                        return answer;
                    }
                });
        // The socket service is served before any start of the main activity.
        AppSteps.serveSocketService();
    }

    /**
     * Launches the app's launcher activity and drains the main looper so the referrer lookup and
     * storage finish. It then returns the stored referrer decoded from Base64, or an empty string
     * when nothing is stored.
     */
    static String startApp() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Robolectric.buildActivity(MainTabUI.class, launcher).create();
        shadowOf(Looper.getMainLooper()).idle();
        String stored = AppConfig.getInstallReferrerApp();
        // An empty stored value is returned as is rather than decoded; otherwise it is Base64
        // without line wraps.
        return stored.isEmpty() ? "" : new String(Base64.decode(stored, Base64.NO_WRAP));
    }

    @Test
    public void installReferrerIsStoredOnce() {
        // a referrer with no key=value pair is no source: the next start asks again
        referrer = "organic";
        assertEquals("", startApp());
        referrer = "utm_source=google-play&utm_medium=organic";
        assertEquals(JSON, startApp());
        // A different referrer on the third start still yields the first JSON, so a stored value
        // is not overwritten.
        referrer = "utm_source=other";
        assertEquals(JSON, startApp());
    }
}
