/*
 * Hosts the trade screen and the card-history screen side by side in one BaseActivity and feeds
 * them through the same event bus and static price maps the websocket uses. The Before method
 * builds both screens, installs two products and selects the first. The After method destroys the
 * activity unless a test already did. Helpers post candle lists as event 174 and put one price
 * item into both static price maps. Tests then check chart data, payout text, amount and duration
 * bounds, demo orders with their marks, balance and history, and that closing the screen clears
 * its pending messages.
 */
package app.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.app.client.ui.widget.ExpProgressBar;
import com.braretro.charting.data.Entry;
import com.braretro.charting.data.LineDataSet;
import com.braretro.charting.interfaces.datasets.ILineDataSet;
import com.brasaNex.core.uiBase.activity.BaseActivity;
import com.brasaNex.core.websocket.JWebSocketClientService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.chart.settings.ChartConfig;
import app.core.base.AppContext;
import app.core.biz.store.local.AccountStore;
import app.event.bus.EventBus;
import app.market.data.model.kline.KLineItem;
import app.market.data.model.kline.KLineResponse;
import app.session.UserSession;
import app.util.JsonUtils;
import app.util.TimeUtils;

/** The trade tab and the history tab in one activity, fed the way the socket feeds them. */
@RunWith(RobolectricTestRunner.class)
public class MainTradeUITest {
    /**
     * Kept so close() and individual tests can drive the activity's lifecycle.
     */
    ActivityController<BaseActivity> controller;
    BaseActivity activity;
    MainTradeUI trade;
    CardTabPage history;
    /**
     * Products are fields so a test can change one, such as gold.minValue or gold.xValues, and
     * select again.
     */
    ChartConfig gold = product(1, "XAU", "Gold", 85);
    ChartConfig oil = product(2, "OIL", "Oil", 90);

    /**
     * values hold the duration options and colors the payout for each, as the duration test reads
     * them. xValues are amount presets, and gap and margin are 100 and 5000. With payout 85 the
     * selected product shows 85% (₹185).
     */
    static ChartConfig product(int id, String symbol, String name, int payout) {
        ChartConfig c = new ChartConfig();
        c.mode = id;
        c.title = symbol;
        c.unit = name;
        c.padding = 1;
        c.values = Arrays.asList(1.0, 5.0);
        c.colors = Arrays.asList(payout, payout + 2);
        c.xValues = Arrays.asList(100, 500, 1000);
        c.gap = 100;
        c.margin = 5000;
        return c;
    }

    /**
     * Runs what is queued on the main looper at the current time without advancing the clock.
     */
    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void open() {
        // Account mode 2 is set for every test; the real-mode test switches to 1 and restores 2
        // before it ends.
        AppContext.init(RuntimeEnvironment.getApplication());
        UserSession.setAccountMode(2);
        controller = Robolectric.buildActivity(BaseActivity.class).setup();
        activity = controller.get();
        trade = new MainTradeUI(activity);
        history = new CardTabPage(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // Each screen gets zero height and weight 1, splitting the root vertically so both screens
        // have laid-out views.
        root.addView(trade.getContainer(), new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(history.getContainer(), new LinearLayout.LayoutParams(-1, 0, 1));
        activity.setContentView(root);
        trade.applyParams(null);
        // The list is set after applyParams and before selectProduct, which picks from it; gold
        // comes first and is the product the tests start on.
        trade.products = new ArrayList<>(Arrays.asList(gold, oil));
        trade.selectProduct();
        history.applyParams(null);
        idle();
    }

    /** The screens of one test leave with it, as the app's do with their activity. */
    @After
    public void close() {
        // Skipped when a test has already destroyed the activity itself.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Posts candles for symbol the way the socket does (event 174, nofince 169) and a tick. */
    void feed(String symbol, double tick) {
        // 61 candles, the count most chart tests expect.
        feed(symbol, tick, 61);
    }

    void feed(String symbol, double tick, int count) {
        List<KLineItem> items = new ArrayList<>();
        // Candles are 5 s apart and start count × 5 s before now, so the last is 5 s ago; for 61
        // they run from 305 s back to 5 s back.
        long t0 = TimeUtils.currentTimeMillis() / 1000 - count * 5;
        for (int i = 0; i < count; i++) {
            // Values cycle 100, 100.1, 100.2, keeping every candle between 100 and 100.2.
            items.add(item(symbol, t0 + i * 5, 100 + (i % 3) * 0.1));
        }
        post(5, items);
        // The price takes the time of item 59, the second-last of 61; get(59) needs at least 60
        // items.
        KLineItem price = item(symbol, items.get(59).getTime(), tick);
        price.id = "p1";
        // The same object goes into both maps, so a later change to its value or symbol shows in
        // both.
        JWebSocketClientService.tradePrices.put(symbol, price);
        JWebSocketClientService.tickPrices.put(symbol, price);
    }

    /** Posts candles of one chart (type 5, 15, 30 or 60) as the socket does. */
    void post(int type, List<KLineItem> items) {
        // The candles travel as JSON in the data extra with nofince 169 and the chart type, posted
        // as event 174; idle then delivers the event.
        KLineResponse response = new KLineResponse();
        response.items = items;
        Intent intent = new Intent();
        intent.putExtra("nofince", 169);
        intent.putExtra("type", type);
        intent.putExtra("data", JsonUtils.toJsonString(response));
        EventBus.getDefault().postEvent(174, intent);
        idle();
    }

    static KLineItem item(String symbol, long time, double value) {
        KLineItem item = new KLineItem();
        item.symbol = symbol;
        item.setTime(time);
        item.setValue(value);
        return item;
    }

    @Test
    public void choosingAnotherProductSwitchesTheChartAndThePayout() {
        // With payout 85 the starting text is 85% (₹185); picking the second row switches to oil
        // at 90% and ₹190.
        assertEquals("85% (₹185)", trade.profitText.getText().toString());
        trade.productSelectLayout.performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(com.app.client.R.id.product_list_trade);
        // The dialog's list is measured and laid out by hand so view holders exist to be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 600, 800);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals("Oil", trade.titleText.getText().toString());
        assertEquals("90% (₹190)", trade.profitText.getText().toString());
        assertEquals("OIL", trade.fiveMinTab.stockInfo.title);
        assertEquals(3, trade.tabPager.getCurrentItem());
    }

    @Test
    public void candlesAreDrawnAndATickMovesTheLastPoint() {
        feed("XAU", 100.5);
        // All 61 fed candles are kept, and the chart holds 3 data sets.
        assertEquals(61, trade.fiveMinTab.chartData.getItems().size());
        assertEquals(3, trade.fiveMinTab.chartData.getDataSets().size());
        // A second of looper time lets the tick be applied, after which the penultimate point
        // carries the tick price 100.5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(100.5, trade.fiveMinTab.chartData.getPenultimate().getDisplayPrice(), 1e-6);
    }

    @Test
    public void aCandleListOneShortOfALongerProductLeavesTheChartRunning() {
        feed("XAU", 100.5);
        gold.minValue = 61; // the product now shows 61 points: a list of 61 is one short
        trade.selectProduct();
        // First a list of 61 arrives, one short of the new minimum, then 62; the chart still takes
        // the tick afterwards.
        feed("XAU", 100.5, 61);
        feed("XAU", 100.5, 62);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(100.5, trade.fiveMinTab.chartData.getPenultimate().getDisplayPrice(), 1e-6);
    }

    @Test
    public void aTickUnderAnotherSymbolPassesAChartWithTooFewCandles() {
        feed("XAU", 100.5);
        trade.tabPager.setCurrentItem(2, false);
        idle();
        post(15, Arrays.asList(item("XAU", 0, 100))); // one 15m candle: the chart keeps none
        JWebSocketClientService.tradePrices.get("XAU").symbol = "OIL"; // the price is not gold's
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds give a tickCount of 2 even with a 15m chart holding too few candles and a
        // price under another symbol.
        assertEquals(2, trade.tickCount);
    }

    @Test
    public void aDemoOrderMarkedOnThePreviousCandleLeavesTheLineAtTheCandles() {
        // The price is 110, so the order is marked at 110 while the candles sit at 100.
        feed("XAU", 110);
        trade.buyButtonLayout.performClick();
        trade.tabPager.setCurrentItem(2, false);
        idle();
        // The new demo order's createTime anchors the candle times below.
        long ordered = history.demoHistoryPage.adapter.getData().get(0).createTime;
        List<KLineItem> items = new ArrayList<>();
        for (int i = 0; i < 61; i++) { // 2 s apart: the order is 16 s after candle 59, 18 s after 58
            // Candle i is at ordered − 134 + 2i: candle 58 is 18 s before the order and candle 59
            // 16 s before.
            items.add(item("XAU", ordered - 134 + i * 2, 100));
        }
        post(15, items);
        List<Entry> marks = new ArrayList<>();
        // The ma set's point at index 59 stays at the candle value, and each xtext set carries one
        // order mark.
        for (ILineDataSet set : trade.quarterHourTab.chartData.getDataSets()) {
            LineDataSet line = (LineDataSet) set;
            if ("ma".equals(line.label)) {
                assertEquals(100, line.entries.get(59).y, 1e-4); // the line stays at the candles
            }
            if ("xtext".equals(line.label)) {
                marks.add(line.entries.get(0));
            }
        }
        assertEquals(1, marks.size()); // the order, at its price on candle 58
        // The mark lands on x 58 rather than 59, at the order price of 110.
        assertEquals(58, marks.get(0).x, 1e-4);
        assertEquals(110, marks.get(0).y, 1e-4);
    }

    @Test
    public void theAmountAndTheDurationStayWithinTheProduct() {
        gold.xValues = null; // steps of (5000 - 100) / 5 without presets
        trade.amount = 150;
        trade.amountDownLayout.performClick();
        // With steps of 980, one step down from 150 passes below 100, and the text shows ₹100.
        assertEquals("₹100", trade.amountText.getText().toString());

        // The duration is raised before the reload, so the reload has to bring it back to an
        // option the new list has.
        trade.durationUpButton.performClick();
        ChartConfig goldNow = product(1, "XAU", "Gold", 85); // a reload: 5 min is now the first option
        goldNow.values = Arrays.asList(5.0, 10.0);
        goldNow.colors = Arrays.asList(87, 90);
        trade.products = Arrays.asList(goldNow);
        trade.selectProduct();
        assertEquals("5 min", trade.durationText.getText().toString());
        // 87 is the payout paired with 5.0 in goldNow.colors, giving 87% and ₹187.
        assertEquals("87% (₹187)", trade.profitText.getText().toString());

        trade.durationUpButton.performClick();
        ChartConfig goldOff = product(1, "XAU", "Gold", 85); // a reload: gold is off, silver has one option
        goldOff.padding = 0;
        ChartConfig silver = product(3, "XAG", "Silver", 80);
        silver.values = Arrays.asList(2.0);
        silver.colors = Arrays.asList(80);
        trade.products = Arrays.asList(goldOff, silver);
        // With gold off, selection moves to silver and its single option, 2 with payout 80, giving
        // 2 min and ₹180.
        trade.selectProduct();
        assertEquals("Silver", trade.titleText.getText().toString());
        assertEquals("2 min", trade.durationText.getText().toString());
        assertEquals("80% (₹180)", trade.profitText.getText().toString());
    }

    @Test
    public void theTradeScreenOpensInRealModeBeforeTheProfileIsStored() {
        // The session is cleared so no profile is stored, and the screen is built in mode 1.
        UserSession.clearSession(false);
        UserSession.setAccountMode(1);
        MainTradeUI real = new MainTradeUI(activity);
        real.applyParams(null);
        assertEquals(activity.getString(2131821053), real.modeText.getText().toString());
        // Mode 2 is restored because the account mode is shared with the other tests.
        UserSession.setAccountMode(2);
    }

    @Test
    public void closingTheScreenStopsItsClocksRetriesAndRedraws() {
        feed("XAU", 100.5);
        trade.tabPager.setCurrentItem(2, false); // 15m: its candles never come, it keeps asking
        idle();
        trade.tabPager.setCurrentItem(0, false);
        trade.tabPager.setCurrentItem(3, false);
        idle();
        // Before closing, a chart refresh message and the 15m tab's timer message are both
        // pending, so the checks after destroy mean something.
        assertEquals(true, trade.fiveMinTab.chart.refreshHandler.hasMessages(0));
        assertEquals(true, trade.quarterHourTab.timerHandler.hasMessages(1));

        // Destroy has to clear the trade timer's messages 1 and 3, the 15m timer's message 1 and
        // both charts' refresh message 0.
        controller.pause().stop().destroy();
        assertEquals(false, trade.timerHandler.hasMessages(1) || trade.timerHandler.hasMessages(3));
        assertEquals(false, trade.quarterHourTab.timerHandler.hasMessages(1));
        assertEquals(false, trade.fiveMinTab.chart.refreshHandler.hasMessages(0)
                || trade.quarterHourTab.chart.refreshHandler.hasMessages(0));
    }

    @Test
    public void aDemoBuyTakesTheStakeShowsItsCountdownAndSettles() {
        feed("XAU", 100.5);
        trade.buyButtonLayout.performClick();
        idle();
        // The buy takes a stake of 100 from the demo balance of 10000.
        assertEquals(9900, AccountStore.getAccount("demo").balance, 1e-6);
        assertEquals("₹9,900", trade.balanceText.getText().toString());
        RecyclerView rows = history.demoHistoryPage.recyclerView;
        rows.measure(0, 0);
        rows.layout(0, 0, 600, 800);
        assertEquals(1, rows.getAdapter().getItemCount());
        ExpProgressBar bar = rows.findViewHolderForAdapterPosition(0).itemView
                .findViewById(com.app.client.R.id.m_prog_remain_time);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(1, bar.getChildCount()); // its layout, inflated once

        // Raising the shared price to 101, above the 100.5 entry, makes the buy win; 61 seconds
        // covers gold's first duration of 1 minute.
        JWebSocketClientService.tradePrices.get("XAU").setValue(101);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, trade.tradeResultLayout.resultView.getVisibility());
        // 10085 is 9900 plus 185, the stake returned with the 85% payout.
        assertEquals(10085, AccountStore.getAccount("demo").balance, 1e-6);
        assertEquals("₹10,085", trade.balanceText.getText().toString());
        assertEquals(1, history.demoHistoryPage.historyPage.items.get(0).pageSize);
    }

    @Test
    public void openDemoOrdersAreMarkedAtTheirEntryPriceWithTheirDirection() {
        feed("XAU", 100.5);
        AppContext.serverTimeOffset = -10000; // the candles end now, as the server sends them
        trade.buyButtonLayout.performClick();
        idle();
        trade.sellButtonLayout.performClick();
        // Six seconds of looper time let the sell open and the chart redraw with both marks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        List<Integer> colors = new ArrayList<>();
        for (ILineDataSet set : trade.fiveMinTab.chartData.getDataSets()) {
            LineDataSet line = (LineDataSet) set;
            for (Entry entry : line.entries) {
                // Every point lies within 0.31 of 100.2, which covers candles from 100 to 100.2
                // and the entry price 100.5.
                assertEquals(100.2, entry.y, 0.31); // candles 100 to 100.2, the entry price 100.5
            }
            if ("xtext".equals(line.label)) {
                assertEquals(100.5, line.entries.get(0).y, 1e-4);
                colors.add(line.signalColor);
            }
        }
        // the sell and the buy, in either order: they fall on one candle or on two, as the clock goes
        colors.sort(null);
        // One colour per direction; both lists are sorted so the order of the marks does not
        // matter.
        List<Integer> expected = new ArrayList<>(Arrays.asList(activity.getColor(2131099795), activity.getColor(2131100056)));
        expected.sort(null);
        assertEquals(expected, colors);
        // The offset is static, so it is reset for the other tests.
        AppContext.serverTimeOffset = 0;
    }

    @Test
    public void theDemoResetRestoresTheDemoBalanceAndEmptiesTheDemoHistory() {
        feed("XAU", 100.5);
        trade.buyButtonLayout.performClick();
        idle();
        assertEquals(9900, AccountStore.getAccount("demo").balance, 1e-6);
        // The demo button resets the demo account to 10000 and empties its history.
        trade.accountSelector.demoButton.performClick();
        idle();
        assertEquals(10000, AccountStore.getAccount("demo").balance, 1e-6);
        assertEquals("₹10,000", trade.balanceText.getText().toString());
        assertEquals(0, history.demoHistoryPage.adapter.getData().size());

        // A buy after the reset fills the list again and makes it visible.
        trade.buyButtonLayout.performClick();
        idle();
        assertEquals(1, history.demoHistoryPage.adapter.getData().size());
        assertEquals(View.VISIBLE, history.demoHistoryPage.recyclerView.getVisibility());
    }
}
