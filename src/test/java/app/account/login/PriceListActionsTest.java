/*
 * Checks that loading the price list returns success, the server's price gain as the second value
 * and the products as chart configs. It traces the first product's fields through the mapping.
 */
package app.account.login;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import app.chart.settings.ChartConfig;
import app.event.Payload;
import app.server.LocalServers;

@RunWith(RobolectricTestRunner.class)
public class PriceListActionsTest {
    @Rule
    public LocalServers servers = new LocalServers();

    @Test
    public void productListArrivesAsChartConfigs() {
        Payload payload = PriceListActions.loadPriceList(null);

        assertEquals(Boolean.TRUE, payload.getFirst());
        assertEquals(servers.server.state.priceGain, payload.getSecond());
        // The cast is unchecked; the payload's third slot is an Object holding the list.
        List<ChartConfig> products = (List<ChartConfig>) payload.getThird();
        // Three products, as the local server's state lists them.
        assertEquals(3, products.size());
        ChartConfig first = products.get(0);
        assertEquals("EURUSD", first.title);
        assertEquals("EUR/USD", first.unit);
        assertEquals(1, first.padding);
        assertEquals(60, first.minValue);
        // Lists are compared element by element, so order counts as well as values.
        assertEquals(Arrays.asList(1.0, 2.0, 5.0), first.values);
        assertEquals(Arrays.asList(80, 82, 85), first.colors);
        assertEquals(100, first.gap);
        assertEquals(5000, first.margin);
    }
}
