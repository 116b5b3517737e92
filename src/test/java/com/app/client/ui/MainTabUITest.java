/*
 * Tests drive MainTabUI as a user would: launch() starts it from the launcher intent,
 * AppSteps.waitUntil lets the main looper run until all g_tabCount pages exist, and the checks
 * then read the tab host, the tab bar and the pages' fields. The LocalServers rule serves the
 * data, so a test can change the served products before launching and then look for that change on
 * screen.
 */
package com.app.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.server.LocalServers;
import app.server.ServerState;
import app.ui.Screens;
import app.ui.splash.SplashActivity;
import app.ui.wallet.CardTabPage;
import app.ui.wallet.MainTradeUI;
import app.ui.wallet.ProfilePage;
import app.ui.wallet.WalletPage;
import com.app.client.ui.activity.UiRegisiterGroup;
import stockchart.panel.StockChartPanel;

@RunWith(RobolectricTestRunner.class)
public class MainTabUITest {
    @Rule
    public LocalServers servers = new LocalServers();

    /**
     * Clears the static LastCurrtryIndex first, because a static keeps its value from an earlier
     * launch, and binds the socket service before setup() runs the activity's lifecycle.
     */
    public static MainTabUI launch() {
        MainTabUI.LastCurrtryIndex = -1;
        AppSteps.serveSocketService();
        // The same intent the phone's launcher sends, so the app's own start path (splash first)
        // is what runs.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(MainTabUI.class, launcher).setup().get();
    }

    /**
     * The page object behind the tab host's current index, compared by class because each tab
     * holds a different page type.
     */
    static Class<?> shownPage(MainTabUI main) {
        return main.m_tabHost.pages.get(main.getTabHostCurrent()).getPage().getClass();
    }

    @Test
    public void launcherStartsThroughSplashToTradeTabWithServerProducts() {
        // Renaming the first served product before launch means a product named "Nifty Test" can
        // only have come from this server.
        servers.server.state.products.getJSONObject(0).put("name", "Nifty Test");
        MainTabUI main = launch();
        AppSteps.waitUntil(() -> main.m_tabHost.pages.size() == MainTabUI.g_tabCount);
        // the pages built on the activity, in order: the splash came first
        assertTrue(main.baseViews.get(0) instanceof SplashActivity);
        assertEquals(MainTradeUI.class, shownPage(main));
        assertEquals(1, main.m_tabBar.currentTab);
        assertEquals(View.VISIBLE, main.m_tabBar.getVisibility());
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        MainTradeUI trade = (MainTradeUI) main.m_tabHost.pages.get(1).getPage();
        // The products arrive after the page exists, so the test waits for them rather than
        // checking at once.
        AppSteps.waitUntil(() -> trade.products != null && "Nifty Test".equals(trade.products.get(0).unit));
        assertEquals(servers.server.state.products.size(), trade.products.size());
        assertEquals(trade.selectedProduct.unit, trade.titleText.getText().toString());
    }

    @Test
    public void eachChartEndsWithTheCurrentCandleAndATickMovesIt() {
        MainTabUI main = launch();
        AppSteps.waitUntil(() -> main.m_tabHost.pages.size() == MainTabUI.g_tabCount);
        MainTradeUI trade = (MainTradeUI) main.m_tabHost.pages.get(1).getPage();
        // the five-minute chart, shown first, then the hour chart (tab 0)
        for (StockChartPanel chart : new StockChartPanel[]{trade.fiveMinTab, trade.hourTab}) {
            // Tab 0 holds the hour chart and tab 3 the five-minute one.
            trade.tabPager.setCurrentItem(chart == trade.hourTab ? 0 : 3);
            AppSteps.waitUntil(() -> chart.dataLoaded);
            // the newest of the forming candle and the live point
            long newest = Math.max(chart.chartData.getPenultimate().getTime(), chart.chartData.getLast().getTime());
            assertTrue(ServerState.now() - newest <= chart.period);
            double before = chart.chartData.getLast().getValue();
            // A server tick must change the last value; if none comes, waitUntil fails after 30 s.
            AppSteps.waitUntil(() -> chart.chartData.getLast().getValue() != before);
        }
    }

    @Test
    public void barShowsEachTabWalletAndMoreOnlyAfterLogin() {
        MainTabUI main = launch();
        AppSteps.waitUntil(() -> main.m_tabHost.pages.size() == MainTabUI.g_tabCount);

        // Needs no login: the history tab shows CardTabPage at bar index 0.
        main.m_tabBar.historyTab.performClick();
        assertEquals(CardTabPage.class, shownPage(main));
        assertEquals(0, main.m_tabBar.currentTab);

        // Clearing first means getNextStartedActivity sees only what the next tap starts.
        shadowOf(main).clearNextStartedActivities();
        // Logged out, the wallet tap leaves CardTabPage shown and starts the registration screen
        // instead.
        main.m_tabBar.walletTab.performClick();
        assertEquals(CardTabPage.class, shownPage(main));
        assertEquals(UiRegisiterGroup.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clearNextStartedActivities();
        main.m_tabBar.moreTab.performClick();
        assertEquals(0, main.m_tabBar.currentTab);
        assertEquals(UiRegisiterGroup.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Once logged in, the same taps switch pages, and the final null check proves that none of
        // them started an activity.
        Screens.login("asha");
        shadowOf(main).clearNextStartedActivities();
        main.m_tabBar.walletTab.performClick();
        assertEquals(WalletPage.class, shownPage(main));
        main.m_tabBar.moreTab.performClick();
        assertEquals(ProfilePage.class, shownPage(main));
        assertEquals(3, main.m_tabBar.currentTab);
        main.m_tabBar.tradeTab.performClick();
        assertEquals(MainTradeUI.class, shownPage(main));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
