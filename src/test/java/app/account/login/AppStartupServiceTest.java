/*
 * Checks, against the server the LocalServers rule runs, that a startup config sync stores the
 * server's host list, socket host, both shield flags and a feature switch in the app config. It
 * then checks that the newer version the server reports yields an upgrade record whose download
 * link sits under the server's files path.
 */
package app.account.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brasaNex.core.model.overt.ClientUpgrateInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.AppConfig;
import app.core.base.AppContext;
import app.event.Payload;
import app.server.LocalServers;

@RunWith(RobolectricTestRunner.class)
public class AppStartupServiceTest {
    @Rule
    public LocalServers servers = new LocalServers();

    @Test
    public void configSyncStoresHostsShieldAndUpgrade() {
        // Both shield values set to 1 and version 9.0 are what the asserts below expect back, as
        // two true flags and an upgrade state of 1.
        servers.server.state.shieldMain = 1;
        servers.server.state.shieldVersion = 1;
        servers.server.state.version = "9.0";

        Payload payload = AppStartupService.syncAppConfig(false);

        assertEquals(Boolean.TRUE, payload.getFirst());
        assertEquals("[\"" + servers.server.host + "\"]", AppConfig.getAphostsAppDomain());
        assertEquals(servers.server.state.wsHosts.get(0), AppConfig.getDynamiclinkAppWs());
        assertTrue(AppContext.getConfig().m_mainShield);
        assertTrue(AppContext.getConfig().m_versionShield);
        assertTrue(AppConfig.isConfigAppFbEnabled());
        // Runs after the sync because the upgrade record is built from the version that the sync
        // stored.
        ClientUpgrateInfo upgrade = AppStartupService.handleUpgrade(null, true);
        assertEquals(1, upgrade.m_updateState);
        assertEquals("9.0", upgrade.m_newVersion);
        assertTrue(upgrade.m_downUrl.startsWith("http://" + servers.server.host + "/files/"));
    }
}
