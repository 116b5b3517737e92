/*
 * Drives the real main tab screen and follows scheme links through DeepLinkUtil.handleUrl. One
 * link switches to the trade tab and another starts the login screen. A web-page link opens the
 * read page, but only for a page on the app's own host. A browser link starts a VIEW intent, and
 * an unknown tag is accepted while starting nothing and leaving the callback uncalled.
 */
package app.deeplink.span;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.app.client.ui.AppSteps;
import com.app.client.ui.MainTabUI;
import com.app.client.ui.activity.UiRegisiterGroup;
import com.brasaNex.core.tools.TextTagContext.ServerTag;
import com.brasaNex.core.uiBase.ViewType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import app.server.LocalServers;
import app.ui.wallet.MainTradeUI;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkUtilTest {
    @Rule
    public LocalServers servers = new LocalServers();

    @Test
    public void linkOpensTheTabLoginReadPageOrBrowserItsTagNamesAndOtherTagsAreIgnored() {
        // Serves the socket service the main screen starts against, so setup can finish.
        AppSteps.serveSocketService();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainTabUI main = Robolectric.buildActivity(MainTabUI.class, launcher).setup().get();
        // The tab pages build asynchronously; links are followed only once every tab exists.
        AppSteps.waitUntil(() -> main.m_tabHost.pages.size() == MainTabUI.g_tabCount);
        // Leaves the start tab first, so the switch the link makes is what the assert sees.
        main.m_tabBar.historyTab.performClick();

        assertTrue(DeepLinkUtil.handleUrl(main, DeepLinkUtil.getSchemePrefix() + "open_main_trade", true, true, null));
        assertEquals(1, main.m_tabBar.currentTab);
        assertTrue(main.m_tabHost.pages.get(main.getTabHostCurrent()).getPage() instanceof MainTradeUI);

        ShadowActivity shadow = shadowOf(main);
        // Clears earlier starts, so each getNextStartedActivity below returns the intent of the
        // link just followed.
        shadow.clearNextStartedActivities();
        DeepLinkUtil.handleUrl(main, DeepLinkUtil.getSchemePrefix() + "open_login", true, true, null);
        assertEquals(UiRegisiterGroup.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // the read page's place (10) has no tag name of its own; it opens the pages of the app's host only
        String page = "http://" + servers.server.host + "/rules.html";
        DeepLinkUtil.handleUrl(main, DeepLinkUtil.getSchemePrefix() + ServerTag.open_web_page + "?title=Rules&url=" + Uri.encode(page), true, true, null);
        Intent read = shadow.getNextStartedActivity();
        assertEquals(ViewType.VReadData.name(), read.getStringExtra("ViewType"));
        assertEquals(page, read.getStringExtra("url"));
        assertEquals("Rules", read.getStringExtra("urlTitle"));
        DeepLinkUtil.handleUrl(main, DeepLinkUtil.getSchemePrefix() + ServerTag.open_web_page + "?url=" + Uri.encode("https://example.com/rules.html"), true, true, null);
        // A page on any other host starts nothing.
        assertNull(shadow.getNextStartedActivity());

        DeepLinkUtil.handleUrl(main, DeepLinkUtil.getSchemePrefix() + "open_browser?url=" + Uri.encode("https://example.com/help"), true, true, null);
        Intent browser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/help", browser.getDataString());

        List<Object> told = new ArrayList<>();
        // Returns true although the tag is unknown, and the callback is not called.
        assertTrue(DeepLinkUtil.handleUrl(main, DeepLinkUtil.getSchemePrefix() + "no_such_tag?url=x", true, true, (code, tag) -> told.add(tag)));
        assertNull(shadow.getNextStartedActivity());
        assertTrue(told.isEmpty());
    }
}
