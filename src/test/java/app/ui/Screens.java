package app.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.brasaNex.core.uiBase.ViewType;
import com.brasaNex.core.uiBase.activity.BaseActivity;
import com.brasaNex.core.uiBase.activity.EntityActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import app.account.login.LoginActions;
import app.core.base.AppContext;
import app.core.base.util.BaseTable;
import app.server.LocalServers;
import app.dialog.ToastHelper;
import app.session.UserSession;
import app.ui.splash.PageRouter;
import app.verify.AppLinkConfig;

/** Opens pages the way PageRouter does and waits for the app's background calls. */
public class Screens {

    /**
     * Counts logins across the tests in this JVM, so each login gets its own block of user ids.
     */
    static int logins;

    /**
     * Logs in as the Google account id, the way LoginPage does after the sign-in; the user id. Each
     * test gets an empty local table and user ids of its own (LocalServers gives it a bus of its
     * own), so nothing of an earlier test (pages, late writes of its background tasks) can reach it.
     */
    public static long login(LocalServers servers, String id) {
        // ++ runs first, so the first login starts at 11001 and the second at 12001, each block
        // 1000 wide.
        servers.server.state.nextUid = 10001 + 1000 * ++logins;
        return login(id);
    }

    public static long login(String id) {
        // Every login gets a fresh local table, so rows of an earlier user are never read.
        BaseTable.database = null;
        AppLinkConfig link = new AppLinkConfig();
        link.setOpenAppAction();
        link.setGoogleProvider();
        link.openId = id;
        link.token = "token-" + id;
        link.nickName = id;
        LoginActions.loginWithThirdParty(link);
        return UserSession.userId;
    }

    /** A plain activity for the tab pages, as MainTabUI hosts them. */
    public static BaseActivity host() {
        // The app context is set before the activity is built, as the pages read it while they are
        // created.
        AppContext.init(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    public static EntityActivity open(ViewType type, Intent extras) {
        AppContext.init(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(EntityActivity.class,
                PageRouter.buildIntent(type, RuntimeEnvironment.getApplication(), extras)).setup().get();
    }

    /** Runs the main looper until the condition holds (background calls post their results to it). */
    public static void until(BooleanSupplier condition) {
        // At most 1000 rounds with a 10 ms sleep, about 10 seconds. Each round runs what
        // background threads posted to the main looper.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
        // The condition is asked once more, so a timeout fails the test instead of returning
        // quietly.
        assertTrue(condition.getAsBoolean());
    }

    /** The text of the last toast shown, or null. */
    public static String lastToast() {
        // Toasts are ToastHelper dialogs among others, so the search runs back from the newest
        // shown dialog.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog d = ShadowDialog.getShownDialogs().get(i);
            if (d instanceof ToastHelper) {
                return ((ToastHelper) d).textView.getText().toString();
            }
        }
        return null;
    }

    public static Dialog lastDialog() {
        // Throws if no dialog was shown.
        return ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
    }

    /** The ViewType of the next page the activity started, or null. */
    public static String nextPage(android.app.Activity activity) {
        // Robolectric removes the intent it returns, so a second call sees the next started page.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getStringExtra("ViewType");
    }
}
