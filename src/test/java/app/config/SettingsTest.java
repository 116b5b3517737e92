/*
 * Checks that app-wide settings written through AppConfig read back, and that the first-run flag
 * clears for good. It also checks that UserConfig keeps a separate value for each session uid.
 * With no user logged in (uid 0), UserConfig readers return their defaults even after a write.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.base.AppContext;
import app.session.UserSession;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        AppContext.getInstance().context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Puts the session back to logged out, so no later test starts as user 7 or 8.
        UserSession.userId = 0L;
    }

    @Test
    public void settingWrittenIsReadBackPerUserWhereUserConfigKeysItByUser() {
        // A fresh Robolectric application has empty preferences, so the first-run flag starts
        // true.
        assertTrue(AppConfig.isFirstAppRun());
        AppConfig.clearFirstAppRun();
        assertFalse(AppConfig.isFirstAppRun());
        AppConfig.setHelpUrlWhatsapp("https://wa.example/help");
        assertEquals("https://wa.example/help", AppConfig.getHelpUrlWhatsapp());

        UserSession.userId = 7L;
        UserConfig.setDirectTrade(true);
        UserConfig.setShareLink("https://share.example/u7");
        // Switching uid alone must hide user 7's values, which shows that the key contains the
        // uid.
        UserSession.userId = 8L;
        assertFalse(UserConfig.isDirectTrade());
        assertNotEquals("https://share.example/u7", UserConfig.getShareLink());
        UserSession.userId = 7L;
        assertTrue(UserConfig.isDirectTrade());
        assertEquals("https://share.example/u7", UserConfig.getShareLink());

        // logged out, the per-user readers give their defaults
        UserSession.userId = 0L;
        UserConfig.setDirectTrade(true);
        assertFalse(UserConfig.isDirectTrade());
    }
}
