/*
 * Checks AdController's amount-range table and OrderNotifier's settlement into the demo account's
 * balance, with no server involved.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import com.brasaNex.core.websocket.JWebSocketClientService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.base.AppContext;
import app.core.biz.notify.order.OrderNotifier;
import app.core.biz.store.local.AccountStore;
import app.market.data.model.kline.KLineItem;
import app.model.detail.DetailInfo;

/** The rules a trade rests on: the server's payout offsets and the settlement of a demo order. */
@RunWith(RobolectricTestRunner.class)
public class TradeRulesTest {

    @Test
    public void payoutOffsetsApplyByAmountRange() {
        AdController controller = new AdController();
        // Worked: rules read from|to|offset, and the blank and bad lines change nothing. 99 lies
        // below every range, so 85 stays. 100 is in the first range, 85+2=87. 1000 and 50000 fall
        // in the range from 1000 with to 0, 85+4=89.
        controller.parseConfig("100|1000|2\n\nbad\n1000|0|4");
        assertEquals(85, controller.adjustByRange(99, 85));
        assertEquals(87, controller.adjustByRange(100, 85));
        assertEquals(89, controller.adjustByRange(1000, 85));
        assertEquals(89, controller.adjustByRange(50000, 85));
    }

    /**
     * Direction goes in status, 80 in rating, the stake 100 in width and the open price in
     * latitude; the close price is what tradePrices holds for the symbol.
     */
    static DetailInfo order(int direction, double open, double close) {
        DetailInfo order = new DetailInfo();
        order.summary = "s" + direction + open + close;
        order.name = "XAU";
        order.status = direction;
        order.rating = 80;
        order.width = 100;
        order.latitude = open;
        KLineItem price = new KLineItem();
        price.symbol = "XAU";
        price.setValue(close);
        JWebSocketClientService.tradePrices.put("XAU", price);
        return order;
    }

    @Test
    public void aDemoOrderSettlesAsWinTieOrLoss() {
        AppContext.init(RuntimeEnvironment.getApplication());
        // Worked: a sell (2) opened at 10 and closing at 9 wins with pageSize 1 and height 80, and
        // the balance gains stake plus 80, 10000+180.
        DetailInfo sellWins = order(2, 10, 9);
        OrderNotifier.settle(sellWins);
        assertEquals(1, sellWins.pageSize);
        assertEquals(80, sellWins.height, 1e-6);
        assertEquals(10000 + 180, AccountStore.getAccount("demo").balance, 1e-6);

        // An equal close gives pageSize 3 and returns only the 100 stake, 10280.
        DetailInfo tie = order(1, 10, 10);
        OrderNotifier.settle(tie);
        assertEquals(3, tie.pageSize);
        assertEquals(10000 + 180 + 100, AccountStore.getAccount("demo").balance, 1e-6);

        // A buy closing lower gives pageSize 2 and adds nothing, so the balance stays 10280.
        DetailInfo buyLoses = order(1, 10, 9);
        OrderNotifier.settle(buyLoses);
        assertEquals(2, buyLoses.pageSize);
        assertEquals(10000 + 280, AccountStore.getAccount("demo").balance, 1e-6);
    }
}
