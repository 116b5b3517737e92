/*
 * Drives a trading screen: it loads a product list, shows four price charts with periods 60, 30,
 * 15 and 5 in a pager, and places buy or sell orders for a stake and an expiry chosen with stepper
 * buttons. A single Handler, timerHandler, carries all timing by message number: product reloads,
 * a one-second clock that feeds the charts from socket prices, a socket send loop, delayed order
 * execution and click throttling. Event-bus subscriptions deliver chart data, config changes,
 * account switches and trade results. Shared flags such as tradePending, stopped and the per-tab
 * stale flags decide when charts reload and when trading is allowed.
 */
package app.ui.wallet;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.app.client.R;
import com.app.client.ui.adapter.viewGroupPaper.TabCardPaperAdapter;
import com.app.client.ui.widget.layout.AccountSelectLayout;
import com.app.client.ui.widget.layout.BadgedTabLayout;
import com.app.client.ui.widget.layout.TradeResultLayout;
import com.app.client.ui.widget.viewpager.NoTouchScrollViewpager;
import com.brasaNex.core.uiBase.ViewType;
import com.brasaNex.core.uiBase.activity.BaseActivity;
import com.brasaNex.core.websocket.JWebSocketClientService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.net.http.NetworkUtils;
import app.ui.util.ResourceUtils;
import app.event.EventDispatcher;
import app.event.ObjectCallback;
import app.event.Payload;
import app.event.PayloadListener;
import app.event.QuadCallback;
import app.event.bus.EventBus;
import app.event.bus.EventSubscriber;
import app.event.bus.SubscriptionRegistry;
import app.util.JsonUtils;
import app.util.StringUtils;
import app.util.TimeUtils;
import app.model.data.Measurements;
import app.model.detail.DetailInfo;
import app.chart.settings.ChartConfig;
import app.verify.UserAccount;
import app.media.item.DraftItem;
import app.media.item.KycStatus;
import app.lifecycle.ActivityTracker;
import app.account.login.PriceListActions;
import app.core.biz.notify.order.OrderNotifier;
import app.config.AppConfig;
import app.config.UserConfig;
import app.session.CacheConfig;
import app.session.UserSession;
import app.socket.SocketManager;
import app.core.biz.store.local.AccountStore;
import app.core.biz.store.local.DetailStore;
import app.bootstrap.store.ImSettings;
import app.bootstrap.store.LoginTracker;
import app.bootstrap.store.PriceStore;
import app.bootstrap.store.SessionHelper;
import app.ui.platform.DialogUtils;
import app.analytics.events.AnalyticsEvents;
import app.analytics.events.AnalyticsTracker;
import app.imageloader.GlideImageLoader;
import app.market.data.format.RequestParams;
import app.market.data.model.kline.KLineItem;
import app.market.data.model.kline.KLineResponse;
import app.startup.AppStarter;
import app.ui.AdController;
import app.trade.client.logic.ProfitTextAnimator;
import app.ui.RecordFactory;
import app.ui.splash.PageRouter;
import app.ui.splash.SplashBaseActivity;
import stockchart.panel.StockChartPanel;
import app.trade.client.ui.page.dialog.AmountPickerDialog;
import app.dialogs.DemoBalanceDialog;
import app.dialogs.OrderDialog;
import app.trade.client.ui.page.dialog.ProductSelectDialog;

/**
 * applyParams must run before anything else, since it inflates the layout and then sets up views,
 * data and handlers in the order the later methods rely on. All state lives in public fields that
 * are shared by the handler, the click listeners and the event subscribers.
 */
public class MainTradeUI extends SplashBaseActivity {

    public TextView profitText;
    public LinearLayout bottomBarLayout;
    public AccountSelectLayout accountSelector;
    public TradeResultLayout tradeResultLayout;
    public ImageView initialIcon;
    public ImageView demoSwitchButton;
    public RelativeLayout productSelectLayout;
    public ImageView productIcon;
    public TextView titleText;
    public TextView balanceText;
    public TextView depositButton;
    public RelativeLayout amountDownLayout;
    public ImageView amountUpButton;
    public TextView amountText;
    public RelativeLayout durationDownLayout;
    public TextView durationText;
    public ImageView durationUpButton;
    public LinearLayout buyButtonLayout;
    public LinearLayout sellButtonLayout;
    public ImageView buyIcon;
    public ImageView sellIcon;
    public ProgressBar buyProgress;
    public ProgressBar sellProgress;
    public TextView modeText;
    public BadgedTabLayout tabLayout;
    public NoTouchScrollViewpager tabPager;
    public RelativeLayout hintLayout;
    public ImageView pageCardIcon;
    public RelativeLayout overlayLayout;
    public View chartView;

    /**
     * One chart panel per pager page: hourTab at page 0, halfHourTab at 1, quarterHourTab at 2 and
     * fiveMinTab at 3, all built in setupTabs. They stay null until the pager has been laid out,
     * which is why most code checks them before use.
     */
    public StockChartPanel fiveMinTab;
    public StockChartPanel quarterHourTab;
    public StockChartPanel halfHourTab;
    public StockChartPanel hourTab;

    /**
     * Kept after buyOrder or sellOrder opens it, so that runPriceTick can repopulate it with the
     * latest matching trade price on every tick.
     */
    public OrderDialog tradeDialog;

    public TabCardPaperAdapter tabAdapter;

    public Vibrator vibrator;

    /**
     * Created in initData; bindClickListeners sets its callback, so initData must run first. Its
     * locked state follows clickRate > 0, and it switches the buy and sell buttons from the
     * buttonEnabled guard to time-based throttling.
     */
    public AdController tradeCalculator;
    /**
     * Current product list, from the price cache or the latest load; selectProduct assumes it is
     * not empty, and its callers check the size first.
     */
    public List<ChartConfig> products;
    /**
     * realAccount is reloaded through UserSession and may be null; demoAccount is read from
     * AccountStore under the key "demo".
     */
    public Measurements realAccount;
    public Measurements demoAccount;
    public ChartConfig selectedProduct;
    /**
     * Balance format with at most two fraction digits, e.g. 1234.567 shows as 1,234.57 under an
     * English default locale.
     */
    public DecimalFormat priceFormat;

    /**
     * Stays null until setupTabs builds the four panels; onPageSelected ignores page changes until
     * then.
     */
    public List<ViewGroup> tabViews = null;

    /**
     * Passes the host activity to the base class; the views and data exist only after applyParams
     * has run.
     */
    public MainTradeUI(BaseActivity activity) {
        super(activity);
    }
    /**
     * Guards setupTabs so that the panels are built only once, even if the layout callback fires
     * again.
     */
    public boolean tabsInitialized = false;
    /**
     * 下注价格
     */
    public int amount = 0;
    /**
     * Expiry of the selected duration in minutes, read from selectedProduct.values at
     * durationIndex; fractions are shown in seconds.
     */
    public double selectedMinutes;
    /**
     * Position in selectedProduct.values and also in selectedProduct.colors, which the profit
     * methods read with the same index, so both lists need an entry for each index.
     */
    public int durationIndex = 0;
    /**
     * ratePercent is the base payout rate taken from colors. pageMode is 1 for the real account
     * and 2 for demo, set by the selector callback and by event 170.
     */
    public int ratePercent, pageMode;

    /**
     * Stale flags, one per chart: true means the panel must reload its data the next time its page
     * is shown or is current. The five-minute flag starts false because its first load goes
     * through setupTabs and message 2.
     */
    public boolean hourTabEnabled = true;
    public boolean halfHourTabEnabled = true;
    public boolean quarterTabEnabled = true;
    public boolean fiveMinTabEnabled = false;

    /**
     * Wall-clock time of the last onPause in milliseconds; it stays zero until the screen has been
     * paused once.
     */
    public long lastActiveTime = 0L;

    public KLineItem activeRecord;
    /**
     * tickCount counts clock ticks since the last five-minute data load and is handed to the
     * panels. elapsedTime is the local estimate of server time, set from kline data and advanced
     * by one on each clock tick.
     */
    public int tickCount = 0;
    public long elapsedTime = 0L;
    /**
     * Set while a chart reload has been requested and its data has not arrived yet; it blocks
     * price ticks, trade clicks and further reloads until event 169 data clears it.
     */
    public boolean tradePending = false;
    /**
     * loading is true from the start of a product request until its posted result arrives;
     * firstLoad stays true until a load returns a non-empty list.
     */
    public boolean loading = false;
    public boolean firstLoad = true;
    /**
     * True until chart data for the selected product arrives, and again after each resetTabs; buy
     * and sell are refused while it holds.
     */
    public boolean stopped = true;
    /**
     * buttonEnabled blocks overlapping trade clicks while trading is unlocked. clickThrottled does
     * the same while it is locked, and message 6 clears it after 1000 / clickRate ms.
     */
    public boolean buttonEnabled = true;
    public boolean clickThrottled = false;
    public float clickRate = 0.0f;
    /**
     * True until the first demo trade is placed; it picks which analytics event a demo trade
     * sends.
     */
    public boolean firstTrade = true;

    /**
     * Set once the first chart data has arrived, so checkPendingOrders runs only once; nothing in
     * this class clears it again.
     */
    public boolean refreshing = false;

    /**
     * Listener for OrderDialog. With what 1, v1 carries the quoted price item and v2 the
     * direction, and the order is submitted; without a price item a toast is shown instead. With
     * what 2, both trade buttons return to their idle look unless v1 is Boolean TRUE.
     */
    public QuadCallback tradeListener = new QuadCallback() {
        @Override
        public void invoke(int what, Object v1, Object v2, Object v3) {
            if (what == 1) {
                if (v1 instanceof KLineItem) {
                    int action = (Integer) v2;
                    submitOrder(action, (KLineItem) v1);
                } else {
                    DialogUtils.showToast(getContext(),
                            ResourceUtils.getString2(R.string.price_unavailable_trade));
                }
            } else if (what == 2) {
                if (v1 instanceof Boolean && (Boolean) v1) {
                    return;
                }
                buyIcon.setVisibility(View.VISIBLE);
                sellIcon.setVisibility(View.VISIBLE);
                buyProgress.setVisibility(View.GONE);
                sellProgress.setVisibility(View.GONE);

                buyButtonLayout
                        .setBackground(ResourceUtils.getDrawable2(R.drawable.buy_idle_trade));
                sellButtonLayout
                        .setBackground(ResourceUtils.getDrawable2(R.drawable.sell_idle_trade));
            }
        }
    };

    /**
     * Handles the product-list request in two phases, keyed by posted. The unposted phase loads
     * the list and queues the result on the owning dispatcher. The posted phase applies that
     * result to the screen or schedules a retry.
     */
    public PayloadListener resultCallback = new PayloadListener() {
        @Override
        public void onPayload(Payload load) {
            if (!load.posted) {

                // The third slot of the loaded payload holds the result; a payload is queued for
                // the posted phase only when that slot is set.
                Payload payload = PriceListActions.loadPriceList(null);
                if (payload.getThird() != null) {
                    load.getOwnerDispatcher().addPrimary(payload);
                    load.getOwnerDispatcher().scheduleHandlerMessage();
                }
            } else {
                // Clearing loading lets the next loadProducts call start. A queued retry (message
                // 5) is dropped because a result has now arrived.
                loading = false;
                timerHandler.removeMessages(5);
                if (load.getFirst() != null) {
                    // first FALSE means an error whose text is in third; after the toast, the code
                    // falls through and schedules a retry.
                    if (load.getFirst().equals(Boolean.FALSE)) {
                        DialogUtils.showToast(getActivity2(), load.getThird().toString());
                    } else if (load.getFirst().equals(Boolean.TRUE)) {
                        // first TRUE means success: third holds the product list, and second may
                        // hold a config string for tradeCalculator.
                        products = (List<ChartConfig>) load.getThird();
                        if (products != null && products.size() > 0) {
                            selectProduct();
                            // Only the first successful load posts message 2, which shows the
                            // current tab and loads its chart.
                            if (firstLoad) {
                                timerHandler.sendEmptyMessage(2);
                                firstLoad = false;
                            }
                        }
                        if (load.getSecond() != null && load.getSecond() instanceof String) {
                            String s = (String) load.getSecond();
                            if (tradeCalculator != null) {
                                tradeCalculator.parseConfig(s);
                            }
                        }
                        // Success returns before the retry below, so no further reload is
                        // scheduled; an empty list also ends here without a retry.
                        return;
                    }
                }

                // A failure, or a result with no status, retries: every 20 s until a first list
                // arrives, then every 45 s.
                if (firstLoad) {
                    timerHandler.sendEmptyMessageDelayed(5, 20000L);
                } else {
                    timerHandler.sendEmptyMessageDelayed(5, 45000L);
                }

            }
        }
    };

    /**
     * Starts one asynchronous product-list request and uses resultCallback for both of the
     * dispatcher's callbacks. The loading flag is cleared only in the posted phase of
     * resultCallback, so calls made while a request is open return at once. synchronized keeps two
     * threads from passing the check together.
     */
    public final synchronized void loadProducts() {
        if (loading) {
            return;
        }
        loading = true;
        EventDispatcher dispatcher = new EventDispatcher();
        dispatcher.setCallbacks(resultCallback, resultCallback);
        dispatcher.dispatchAsync();
    }

    /**
     * Dispatches work by message number: 5 reloads products, 1 resends the product title every 998
     * ms, 3 is the one-second clock, 4 runs a price tick, 7 and 8 run the delayed buy and sell, 2
     * shows and loads the current tab, and 6 ends click throttling. Each case runs before the
     * default handling in super.dispatchMessage.
     */
    public Handler timerHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    loadProducts();
                    break;
                case 1:
                    // Sends the selected product's title through SocketManager.sendRaw with -1 and
                    // then reschedules itself. Removing queued 1 messages first keeps a single
                    // loop running.
                    if (selectedProduct != null && !StringUtils.isEmpty(selectedProduct.title)) {
                        SocketManager.getInstance();
                        SocketManager.sendRaw(selectedProduct.title, -1);
                    }
                    timerHandler.removeMessages(1);
                    timerHandler.sendEmptyMessageDelayed(1, 998L);
                    break;
                case 4:
                    runPriceTick();
                    break;
                case 7:
                    buyOrder();
                    break;
                case 8:
                    sellOrder();
                    break;
                case 3:
                    // Each second this advances the tick count and the local clock by one, asks
                    // for a price tick now and queues the next second. Removing earlier 3 messages
                    // keeps a single clock chain.
                    tickCount++;
                    elapsedTime++;
                    timerHandler.sendEmptyMessage(4);
                    timerHandler.removeMessages(3);
                    timerHandler.sendEmptyMessageDelayed(3, 1000L);
                    break;
                case 2:
                    // Posted once after the first product load. It shows the page that is current,
                    // hides the other three, loads its data and clears its stale flag.
                    int tabIndex = tabPager.getCurrentItem();

                    switch (tabIndex) {
                        case 0:
                            if (hourTab != null) {
                                hourTab.show();
                                if (fiveMinTab != null) {
                                    fiveMinTab.chartVisible = false;
                                }
                                if (quarterHourTab != null) {
                                    quarterHourTab.chartVisible = false;
                                }
                                if (halfHourTab != null) {
                                    halfHourTab.chartVisible = false;
                                }

                                hourTab.updateStockInfo(selectedProduct, false);
                                hourTabEnabled = false;
                            }
                            break;
                        case 1:
                            if (halfHourTab != null) {
                                halfHourTab.show();
                                if (hourTab != null) {
                                    hourTab.chartVisible = false;
                                }
                                if (quarterHourTab != null) {
                                    quarterHourTab.chartVisible = false;
                                }
                                if (fiveMinTab != null) {
                                    fiveMinTab.chartVisible = false;
                                }
                                halfHourTab.updateStockInfo(selectedProduct, false);
                                halfHourTabEnabled = false;
                            }
                            break;
                        case 2:
                            if (quarterHourTab != null) {
                                quarterHourTab.show();
                                if (hourTab != null) {
                                    hourTab.chartVisible = false;
                                }
                                if (fiveMinTab != null) {
                                    fiveMinTab.chartVisible = false;
                                }
                                if (halfHourTab != null) {
                                    halfHourTab.chartVisible = false;
                                }
                                quarterHourTab.updateStockInfo(selectedProduct, false);
                                quarterTabEnabled = false;
                            }
                            break;
                        case 3:
                            if (fiveMinTab != null) {
                                fiveMinTab.show();
                                if (hourTab != null) {
                                    hourTab.chartVisible = false;
                                }
                                if (quarterHourTab != null) {
                                    quarterHourTab.chartVisible = false;
                                }
                                if (halfHourTab != null) {
                                    halfHourTab.chartVisible = false;
                                }
                                fiveMinTab.updateStockInfo(selectedProduct, false);
                                fiveMinTabEnabled = false;
                            }
                            break;
                    }
                    break;
                case 6:
                    clickThrottled = false;
                    break;
                default:
                    break;
            }
            super.dispatchMessage(msg);
        }
    };

    /**
     * Builds the four chart panels with periods 60, 30, 15 and 5 and the measured pager height, in
     * the page order that every tab switch relies on. It then shows the five-minute panel and
     * selects page 3.
     */
    public final void setupTabs(int tabHeight) {

        if (tabsInitialized) {
            return;
        }
        // Set before the panels are built, so a second call returns at once.
        tabsInitialized = true;
        if (tabViews == null) {
            tabViews = new ArrayList<>();

            hourTab = new StockChartPanel(getActivity2(), 60, tabHeight);
            tabViews.add(hourTab.getContainer());

            halfHourTab = new StockChartPanel(getActivity2(), 30, tabHeight);
            tabViews.add(halfHourTab.getContainer());

            quarterHourTab = new StockChartPanel(getActivity2(), 15, tabHeight);
            tabViews.add(quarterHourTab.getContainer());

            fiveMinTab = new StockChartPanel(getActivity2(), 5, tabHeight);
            tabViews.add(fiveMinTab.getContainer());

            // The adapter gets the containers in pager order, so index 0 is the hour chart and
            // index 3 the five-minute chart.
            tabAdapter.setItems(tabViews);

            tabsInitialized = true;
        }

        if (tabsInitialized) {
            // The five-minute stale flag is cleared here because its first data comes through
            // message 2.
            fiveMinTab.show();
            tabPager.setCurrentItem(3);
            fiveMinTabEnabled = false;
        }
    }

    /**
     * Marks the market as not ready by setting stopped, so buy and sell are refused, and has each
     * built panel refresh its chart. stopped is cleared again when new chart data for the selected
     * product arrives through event 169.
     */
    public final void resetTabs() {
        stopped = true;

        if (fiveMinTab != null) {
            fiveMinTab.refreshChart();
        }
        if (quarterHourTab != null) {
            quarterHourTab.refreshChart();
        }
        if (halfHourTab != null) {
            halfHourTab.refreshChart();
        }
        if (hourTab != null) {
            hourTab.refreshChart();
        }
    }

    /**
     * Runs once per clock tick (message 4). Without a product or network, it only advances each
     * panel by tickCount. Otherwise it reads the trade price and the tick price for the product.
     * It reloads the current chart when the local clock has drifted, and otherwise moves the last
     * chart point or starts a new one.
     */
    public final void runPriceTick() {
        if (tradePending) {
            return;
        }
        if (selectedProduct == null
                || !NetworkUtils.isNetworkAvailable()) {
            if (fiveMinTab != null) {
                fiveMinTab.countTick(tickCount);
            }
            if (quarterHourTab != null) {
                quarterHourTab.countTick(tickCount);
            }
            if (halfHourTab != null) {
                halfHourTab.countTick(tickCount);
            }
            if (hourTab != null) {
                hourTab.countTick(tickCount);
            }
        } else {
            // lastTime is the trade price and price is the tick price; both are looked up by
            // product title in the socket service.
            KLineItem lastTime = JWebSocketClientService.getTradePrice(selectedProduct.title);
            KLineItem price = JWebSocketClientService.getTickPrice(selectedProduct.title);

            // The drift check needs a started clock, a tick price and the app in the foreground.
            // Example: elapsedTime 1000 against a tick at 1025 differs by 25, which is more than
            // 19. All tabs are then marked stale, the current one reloads, and tradePending stops
            // further ticks until the data arrives.
            if (elapsedTime > 0L && price != null && ActivityTracker.isAppInForeground()) {
                if (tradePending) {
                    return;
                }
                // Local clock drifted too far from the server tick: reload the visible chart
                if (Math.abs(elapsedTime - price.getTime()) > 19L) {
                    hourTabEnabled = true;
                    halfHourTabEnabled = true;
                    quarterTabEnabled = true;
                    fiveMinTabEnabled = true;

                    int tabIndex = tabPager.getCurrentItem();
                    switch (tabIndex) {
                        case 0:
                            if (hourTab != null) {
                                hourTab.updateStockInfo(selectedProduct, true);
                                hourTabEnabled = false;
                            }
                            break;
                        case 1:
                            if (halfHourTab != null) {
                                halfHourTab.updateStockInfo(selectedProduct, true);
                                halfHourTabEnabled = false;
                            }
                            break;
                        case 2:
                            if (quarterHourTab != null) {
                                quarterHourTab.updateStockInfo(selectedProduct, true);
                                quarterTabEnabled = false;
                            }
                            break;
                        case 3:
                            if (fiveMinTab != null) {
                                fiveMinTab.updateStockInfo(selectedProduct, true);
                                fiveMinTabEnabled = false;
                            }
                            break;
                    }
                    tradePending = true;
                    return;
                }
            }
            // Both prices must belong to the selected product, so a leftover price from an earlier
            // product is never drawn.
            if (price != null && lastTime != null
                    && price.symbol.equals(selectedProduct.title)
                    && lastTime.symbol.equals(selectedProduct.title)) {

                // activeRecord keeps the last matching trade price, and an open order dialog is
                // refreshed with it along with the current stake, rate and duration.
                activeRecord = lastTime;
                if (tradeDialog != null && lastTime != null && selectedProduct != null) {
                    tradeDialog.populate(amount, ratePercent, selectedProduct,
                            lastTime, selectedMinutes);
                }

                if (fiveMinTab != null && price != null && lastTime != null) {
                    fiveMinTab.updateLastPoint(lastTime, price, tickCount);
                }
                if (quarterHourTab != null && price != null && lastTime != null) {
                    quarterHourTab.updateLastPoint(lastTime, price, tickCount);
                }
                if (halfHourTab != null && price != null && lastTime != null) {
                    halfHourTab.updateLastPoint(lastTime, price, tickCount);
                }
                if (hourTab != null && price != null && lastTime != null) {
                    hourTab.updateLastPoint(lastTime, price, tickCount);
                }
            } else {
                // Reached when a price is missing or belongs to another product. A new point is
                // added only when both prices exist, so a missing price changes nothing.
                if (fiveMinTab != null && price != null && lastTime != null) {
                    fiveMinTab.addNewPoint(tickCount);
                }
                if (quarterHourTab != null && price != null && lastTime != null) {
                    quarterHourTab.addNewPoint(tickCount);
                }
                if (halfHourTab != null && price != null && lastTime != null) {
                    halfHourTab.addNewPoint(tickCount);
                }
                if (hourTab != null && price != null && lastTime != null) {
                    hourTab.addNewPoint(tickCount);
                }
            }

        }
    }

    /**
     * Prepares the screen's data before the pager is laid out: the first-trade flag, the vibrator,
     * the balance format, tradeCalculator, the cached product list and both balances. The chart
     * panels cannot be built yet, so their creation and the first product load wait for the
     * pager's first layout.
     */
    public final void initData() {

        firstTrade = AppConfig.isDemouserFristTradeCount();

        depositButton.setVisibility(View.VISIBLE);
        initialIcon.setVisibility(View.VISIBLE);
        demoSwitchButton.setVisibility(View.GONE);
        bottomBarLayout.setEnabled(true);

        // Every stepper and trade click vibrates for 30 ms through this service.
        vibrator = (Vibrator) getSystemServiceByName("vibrator");
        priceFormat = new DecimalFormat();
        priceFormat.setMaximumFractionDigits(2);

        tradeCalculator = new AdController();
        tradeCalculator.setContext(getContext());
        // The required count and the click rate both come from ImSettings. A rate above zero puts
        // tradeCalculator in locked mode, where clicks are throttled by time instead of by
        // buttonEnabled.
        tradeCalculator.setRequiredCount(ImSettings.getRequiredCount());

        clickRate = ImSettings.getRange();
        tradeCalculator.setLocked(clickRate > 0.0F);

        // Cached products are applied at once, so the screen has a product before the network load
        // finishes.
        products = PriceStore.getPriceList();
        if (products != null && products.size() > 0) {
            selectProduct();
        }

        realAccount = UserSession.loadUserProfile(false);
        demoAccount = AccountStore.getAccount("demo");
        updateBalanceDisplay();

        tabAdapter = new TabCardPaperAdapter(
                getActivity2(),
                1);
        tabPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(tabPager);

        // The pager has no height until it is laid out. This listener waits for that layout and
        // removes itself so it runs once. It then fixes the pager's minimum height and builds the
        // tabs with that height.
        tabPager.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        tabPager
                                .getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                        tabPager.setMinimumHeight(tabPager.getHeight());
                        setupTabs(tabPager.getHeight());

                        // When SessionHelper returns an item that is not visible, the first
                        // product load waits 5 s through message 5; otherwise it starts now.
                        DraftItem vercode = SessionHelper.getItem(null);
                        if (vercode != null && !vercode.visible) {
                            timerHandler.sendEmptyMessageDelayed(5, 5000L);
                        } else {
                            loadProducts();
                        }
                    }
                });

    }

    /**
     * Wires one click listener for all controls, plus the pager's page-change listener, the
     * account selector callback and tradeCalculator's callback. It reads tradeCalculator, so
     * initData must run before it.
     */
    public final void bindClickListeners() {

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rl_amount_down_trade:
                        vibrator.vibrate(30L);
                        adjustAmount(0);
                        break;
                    case R.id.tv_amount_trade:
                        // When a product is selected, the picker is limited to its gap-to-margin
                        // range, and it starts from the amount shown. A picked Integer becomes the
                        // new stake and redraws the profit line.
                        AmountPickerDialog amountPicker = new AmountPickerDialog(getContext());
                        if (selectedProduct != null) {
                            amountPicker.setRange(selectedProduct.gap, selectedProduct.margin);
                        }
                        amountPicker.setValueText(amountText.getText().toString());
                        amountPicker.setCallback(new ObjectCallback() {
                            @Override
                            public void invoke(int what, Object v) {
                                if (v instanceof Integer) {
                                    amountText.setText("₹" + v);
                                    amount = (Integer) v;
                                    updateProfitText();
                                }
                            }
                        });
                        amountPicker.show();
                        break;
                    case R.id.iv_amount_up_trade:
                        vibrator.vibrate(30L);
                        adjustAmount(1);
                        break;
                    case R.id.rl_duration_down_trade:
                        vibrator.vibrate(30L);
                        adjustDuration(0);
                        break;
                    case R.id.iv_duration_up_trade:
                        vibrator.vibrate(30L);
                        adjustDuration(1);
                        break;
                    case R.id.tv_deposit_trade:
                        AnalyticsTracker.trackEvent(getContext(), "Btn_Deposit_MainTrade");
                        AnalyticsTracker.logDonate();
                        // Deposit goes on only when UserSession.exitToLogin returns true. A KYC
                        // status that needs verification opens the deposit page, and any other
                        // status, or none, opens phone binding.
                        if (UserSession.exitToLogin(AppStarter.mainTab, true, true, 3)) {
                            KycStatus status = LoginTracker.loadKycStatus(UserSession.userId);
                            if (status != null && status.isVerificationNeeded()) {
                                PageRouter.open(ViewType.VDeposit, getContext(), null);
                            } else {
                                PageRouter.open(ViewType.VUserBindPhone, getContext(), null);
                            }
                        }
                        break;
                    case R.id.rl_product_trade:
                        ProductSelectDialog selectDialog = new ProductSelectDialog(getActivity2());
                        selectDialog.setCallback(new ObjectCallback() {
                            @Override
                            public void invoke(int what, Object v) {
                                // Choosing the product that is already selected does nothing; the
                                // product analytics event is logged only outside demo mode.
                                if (what == 1 && v != null && v instanceof ChartConfig) {
                                    if (selectedProduct != null) {
                                        if (selectedProduct.title.equals(((ChartConfig) v).title)) {
                                            return;
                                        }
                                    }
                                    if (!UserSession.isDemoMode()) {
                                        AnalyticsTracker.logCustomizeProduct();
                                    }
                                    selectedProduct = (ChartConfig) v;
                                    // The five-minute chart holds min points of 300 / min seconds, e.g.
                                    // min 5 gives 60. A product with min 0 would throw on the
                                    // division.
                                    CacheConfig.fiveMinutePoints = selectedProduct.minValue;
                                    CacheConfig.fiveMinuteStepSeconds = 300 / selectedProduct.minValue;
                                    // A new product starts at its first duration and its first
                                    // preset amount, or at gap when it has no presets.
                                    durationIndex = 0;
                                    if (selectedProduct.xValues != null && selectedProduct.xValues.size() > 0) {
                                        amount = selectedProduct.xValues.get(0);
                                    } else {
                                        amount = selectedProduct.gap;
                                    }

                                    selectedMinutes = selectedProduct.values
                                            .get(durationIndex).doubleValue();
                                    // Fractional minutes are shown in seconds, e.g. 0.5 gives 30
                                    // s, and whole minutes as minutes, e.g. 2.0 gives 2 min.
                                    if ((selectedMinutes % 1.0) > 0) {
                                        durationText.setText(
                                                (int) (selectedMinutes * 60) + " s");
                                    } else {
                                        durationText.setText((int) selectedMinutes + " min");
                                    }
                                    amountText.setText("₹" + amount);
                                    updateProfitText();

                                    hintLayout.setVisibility(View.GONE);
                                    GlideImageLoader.loadWithPlaceholder(
                                            getContext(),
                                            productIcon,
                                            selectedProduct.xLabel,
                                            R.mipmap.product_placeholder_trade);
                                    titleText.setText(selectedProduct.unit);

                                    // All charts are stale for the new product. The pager jumps to
                                    // the five-minute page, resetTabs sets stopped until new data
                                    // arrives, and only the current page reloads, which is page 3
                                    // after setCurrentItem.
                                    hourTabEnabled = true;
                                    halfHourTabEnabled = true;
                                    quarterTabEnabled = true;
                                    fiveMinTabEnabled = true;
                                    tabPager.setCurrentItem(3);
                                    resetTabs();
                                    int tabIndex = tabPager.getCurrentItem();
                                    switch (tabIndex) {
                                        case 0:
                                            if (hourTab != null) {
                                                hourTab.updateStockInfo(selectedProduct, false);
                                                hourTabEnabled = false;
                                            }
                                            break;
                                        case 1:
                                            if (halfHourTab != null) {
                                                halfHourTab.updateStockInfo(selectedProduct, false);
                                                halfHourTabEnabled = false;
                                            }
                                            break;
                                        case 2:
                                            if (quarterHourTab != null) {
                                                quarterHourTab.updateStockInfo(selectedProduct,
                                                        false);
                                                quarterTabEnabled = false;
                                            }
                                            break;
                                        case 3:
                                            if (fiveMinTab != null) {
                                                fiveMinTab.updateStockInfo(selectedProduct,
                                                        false);
                                                fiveMinTabEnabled = false;
                                            }
                                            break;
                                    }
                                }
                            }
                        });
                        selectDialog.setProducts(products);
                        selectDialog.show();

                        break;
                    case R.id.ll_buy_trade:
                        // No trade starts while a chart reload is awaited.
                        if (tradePending) {
                            return;
                        }
                        // While trading is locked, clicks are throttled by message 6
                        if (tradeCalculator.isLocked()) {
                            if (clickThrottled) {
                                return;
                            }
                            clickThrottled = true;
                            timerHandler.removeMessages(6);
                            // The throttle window is 1000 / clickRate ms, e.g. a rate of 2 gives
                            // 500 ms and a rate of 0.5 gives 2000 ms.
                            timerHandler.sendEmptyMessageDelayed(6,
                                    (int) (1000.0 / clickRate));
                        } else {
                            if (!buttonEnabled) {
                                return;
                            }
                        }

                        // The button stays disabled from here until buyOrder ends, and each early
                        // exit below re-enables it.
                        buttonEnabled = false;
                        if (!NetworkUtils.isNetworkAvailable()) {
                            DialogUtils.createNetworkSettingsDialog(getActivity2());
                            buttonEnabled = true;
                            return;
                        }
                        if (selectedProduct == null || stopped) {
                            DialogUtils.showToast(
                                    getContext(),
                                    ResourceUtils.getString2(
                                            R.string.market_not_ready_trade));
                            buttonEnabled = true;
                            return;
                        }
                        if (amount < 1) {
                            DialogUtils.showToast(
                                    getContext(),
                                    ResourceUtils.getString2(
                                            R.string.amount_too_small_trade));
                            buttonEnabled = true;
                            return;
                        }
                        // Delay before the order runs, from the product's offset in ms. Up to 1000
                        // gives none. Between 1000 and 2000 it is a random value below offset,
                        // raised to at least 1000, so offset 1500 gives 1000 to 1499. Above 2000
                        // it falls from offset/2 up to offset, so 3000 gives 1500 to 2999. An
                        // offset of exactly 2000 matches no branch and leaves 0.
                        int interval = 0;
                        if (selectedProduct.offset < 1000) {
                            interval = 0;
                        } else if (selectedProduct.offset == 1000) {
                            interval = 0;
                        } else if (selectedProduct.offset > 1000
                                && selectedProduct.offset < 2000) {
                            interval = (int) (Math.random() * selectedProduct.offset);
                            if (interval < 1000) {
                                interval = 1000;
                            }
                        } else if (selectedProduct.offset > 2000) {
                            interval = (int) (Math.random() * (selectedProduct.offset / 2))
                                    + selectedProduct.offset / 2;
                        }
                        // buyOrder runs after the delay through message 7 and reads the trade
                        // price at that moment, not the price at the click.
                        timerHandler.sendEmptyMessageDelayed(7, interval);

                        break;
                    case R.id.ll_sell_trade:
                        // Mirrors the buy branch with the same checks and delay rules, then runs
                        // sellOrder through message 8.
                        if (tradePending) {
                            return;
                        }
                        if (tradeCalculator.isLocked()) {
                            if (clickThrottled) {
                                return;
                            }
                            clickThrottled = true;
                            timerHandler.removeMessages(6);
                            timerHandler.sendEmptyMessageDelayed(6,
                                    (int) (1000.0 / clickRate));
                        } else {
                            if (!buttonEnabled) {
                                return;
                            }
                        }
                        buttonEnabled = false;
                        if (!NetworkUtils.isNetworkAvailable()) {
                            DialogUtils.createNetworkSettingsDialog(getActivity2());
                            buttonEnabled = true;
                            return;
                        }
                        if (selectedProduct == null || stopped) {
                            DialogUtils.showToast(
                                    getContext(),
                                    ResourceUtils.getString2(
                                            R.string.market_not_ready_trade));
                            buttonEnabled = true;
                            return;
                        }
                        if (amount < 1) {
                            DialogUtils.showToast(
                                    getContext(),
                                    ResourceUtils.getString2(
                                            R.string.amount_too_small_trade));
                            buttonEnabled = true;
                            return;
                        }
                        interval = 0;
                        if (selectedProduct.offset < 1000) {
                            interval = 0;
                        } else if (selectedProduct.offset == 1000) {
                            interval = 0;
                        } else if (selectedProduct.offset > 1000
                                && selectedProduct.offset < 2000) {
                            interval = (int) (Math.random() * selectedProduct.offset);
                            if (interval < 1000) {
                                interval = 1000;
                            }
                        } else if (selectedProduct.offset > 2000) {
                            interval = (int) (Math.random() * (selectedProduct.offset / 2))
                                    + selectedProduct.offset / 2;
                        }
                        timerHandler.sendEmptyMessageDelayed(8, interval);

                        break;

                    case R.id.ll_account_bar_trade:
                        if (accountSelector.getVisibility() == View.VISIBLE) {
                            accountSelector.setVisibility(View.GONE);
                        } else {
                            accountSelector.setVisibility(View.VISIBLE);
                        }
                        break;

                    case R.id.iv_demo_reset_trade:
                        // Resets the demo account: both local stores are cleared, the demo account
                        // is read again and shown, and event 175 is posted with nofince 173.
                        AccountStore.clear();
                        DetailStore.clear();
                        demoAccount = AccountStore.getAccount("demo");
                        modeText.setText(
                                ResourceUtils.getString2(R.string.demo_account_trade));
                        updateBalance(demoAccount.balance);
                        bottomBarLayout.setBackground(null);

                        Intent intent = new Intent();
                        intent.putExtra("nofince", 173);
                        EventBus.getDefault().postEvent(175, intent);
                        break;
                    default:
                        break;
                }
            }
        };
        productSelectLayout.setOnClickListener(listener);
        demoSwitchButton.setOnClickListener(listener);
        bottomBarLayout.setOnClickListener(listener);
        depositButton.setOnClickListener(listener);
        amountDownLayout.setOnClickListener(listener);
        amountUpButton.setOnClickListener(listener);
        durationDownLayout.setOnClickListener(listener);
        durationUpButton.setOnClickListener(listener);
        buyButtonLayout.setOnClickListener(listener);
        sellButtonLayout.setOnClickListener(listener);
        amountText.setOnClickListener(listener);
        pageCardIcon.setOnClickListener(listener);

        // On a page change, hides the other three charts, shows the chosen one and reloads it only
        // if its stale flag is set. Nothing happens before setupTabs has built tabViews.
        tabPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (tabViews == null) {
                    return;
                }
                switch (position) {
                    case 3:
                        AnalyticsTracker.logViewItem(getContext(),
                                "VTrade_5m");
                        if (hourTab != null) {
                            hourTab.chartVisible = false;
                        }
                        if (quarterHourTab != null) {
                            quarterHourTab.chartVisible = false;
                        }
                        if (halfHourTab != null) {
                            halfHourTab.chartVisible = false;
                        }
                        fiveMinTab.show();
                        if (fiveMinTabEnabled) {
                            fiveMinTab.updateStockInfo(selectedProduct, false);
                            fiveMinTabEnabled = false;
                        }
                        break;
                    case 2:
                        AnalyticsTracker.logViewItem(getContext(), "VTrade_15m");
                        if (hourTab != null) {
                            hourTab.chartVisible = false;
                        }
                        if (fiveMinTab != null) {
                            fiveMinTab.chartVisible = false;
                        }
                        if (halfHourTab != null) {
                            halfHourTab.chartVisible = false;
                        }
                        quarterHourTab.show();
                        if (quarterTabEnabled) {
                            quarterHourTab.updateStockInfo(selectedProduct, false);
                            quarterTabEnabled = false;
                        }
                        break;
                    case 1:
                        AnalyticsTracker.logViewItem(getContext(), "VTrade_30m");
                        if (hourTab != null) {
                            hourTab.chartVisible = false;
                        }
                        if (quarterHourTab != null) {
                            quarterHourTab.chartVisible = false;
                        }
                        if (fiveMinTab != null) {
                            fiveMinTab.chartVisible = false;
                        }
                        halfHourTab.show();
                        if (halfHourTabEnabled) {
                            halfHourTab.updateStockInfo(selectedProduct, false);
                            halfHourTabEnabled = false;
                        }
                        break;
                    case 0:
                        AnalyticsTracker.logViewItem(getContext(), "VTrade_1H");
                        if (fiveMinTab != null) {
                            fiveMinTab.chartVisible = false;
                        }
                        if (quarterHourTab != null) {
                            quarterHourTab.chartVisible = false;
                        }
                        if (halfHourTab != null) {
                            halfHourTab.chartVisible = false;
                        }
                        hourTab.show();
                        if (hourTabEnabled) {
                            hourTab.updateStockInfo(selectedProduct, false);
                            hourTabEnabled = false;
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Selector value 1 switches the headline to the real account once its profile loads, and 2
        // switches it to the demo account; the value is kept in pageMode.
        accountSelector.setCallBack(new ObjectCallback() {
            @Override
            public void invoke(int what, Object v) {
                if (what == 1 && v != null && v instanceof Integer) {
                    pageMode = (Integer) v;
                    switch (pageMode) {
                        case 1:
                            realAccount = UserSession.loadUserProfile(
                                    false);
                            if (realAccount != null) {
                                modeText.setText(
                                        ResourceUtils.getString2(R.string.real_account_trade));
                                updateBalance(realAccount.balance);
                                bottomBarLayout.setBackground(null);
                            }
                            break;
                        case 2:
                            demoAccount = AccountStore.getAccount("demo");
                            modeText.setText(
                                    ResourceUtils.getString2(R.string.demo_account_trade));
                            updateBalance(demoAccount.balance);
                            bottomBarLayout.setBackground(null);
                            break;
                        default:
                            break;
                    }

                }
            }
        });
        accountSelector.setupFormat();
        // tradeCalculator reports back here. what 1 reloads the real profile and passes the payout
        // time from v3, a Long, to every chart before refreshing the current one. what 2 returns
        // both buttons to idle.
        tradeCalculator.setCallback(new QuadCallback() {
            @Override
            public void invoke(int what, Object v1, Object v2, Object v3) {
                switch (what) {
                    case 1:
                        realAccount = UserSession.loadUserProfile(false);
                        long payoutTime = (Long) v3;
                        updateTabTime(payoutTime);
                        refreshCurrentTab();
                        break;
                    case 2:
                        buyIcon.setVisibility(View.VISIBLE);
                        sellIcon.setVisibility(View.VISIBLE);
                        buyProgress.setVisibility(View.GONE);
                        sellProgress.setVisibility(View.GONE);
                        buyButtonLayout
                                .setBackground(ResourceUtils.getDrawable2(R.drawable.buy_idle_trade));
                        sellButtonLayout
                                .setBackground(
                                        ResourceUtils.getDrawable2(R.drawable.sell_idle_trade));
                        break;
                    default:
                        break;
                }
            }
        });


    }

    /**
     * Passes the same time to every built chart panel; checkPendingOrders passes 0.
     */
    public final void updateTabTime(long timestamp) {
        if (fiveMinTab != null) {
            fiveMinTab.onTimer(timestamp);
        }
        if (quarterHourTab != null) {
            quarterHourTab.onTimer(timestamp);
        }
        if (halfHourTab != null) {
            halfHourTab.onTimer(timestamp);
        }
        if (hourTab != null) {
            hourTab.onTimer(timestamp);
        }
    }

    /**
     * Refreshes only the panel for the current page, through its refreshIfVisible.
     */
    public final void refreshCurrentTab() {
        int tabIndex = tabPager.getCurrentItem();
        switch (tabIndex) {
            case 0:
                if (hourTab != null) {
                    hourTab.refreshIfVisible();
                }
                break;
            case 1:
                if (halfHourTab != null) {
                    halfHourTab.refreshIfVisible();
                }
                break;
            case 2:
                if (quarterHourTab != null) {
                    quarterHourTab.refreshIfVisible();
                }
                break;
            case 3:
                if (fiveMinTab != null) {
                    fiveMinTab.refreshIfVisible();
                }
                break;
        }
    }

    /**
     * Runs after the buy delay (message 7). The demo-mode path debits the local demo balance. The
     * other path first requires login, a usable calculator and a price id, and then either submits
     * directly or opens OrderDialog. buttonEnabled is always re-enabled on exit.
     */
    public final void buyOrder() {
        // The trade price is read when the delay ends; a missing price, or one for another
        // product, stops the order with a toast.
        KLineItem price = JWebSocketClientService.getTradePrice(selectedProduct.title);
        if (price == null || !price.symbol.equals(selectedProduct.title)) {

            DialogUtils.showToast(
                    getContext(),
                    ResourceUtils.getString2(R.string.price_unavailable_trade));
            buttonEnabled = true;
            return;
        }
        // Demo trades are recorded locally through RecordFactory and debited from the local demo
        // balance, without calling submitOrder.
        if (UserSession.isDemoMode()) {
            if (price != null
                    && selectedProduct != null
                    && price.symbol.equals(selectedProduct.title)) {

                vibrator.vibrate(30L);
                // tradeCalculator.canShow gates demo trades; when it is false the order is dropped
                // with no message.
                if (!tradeCalculator.canShow()) {
                    buttonEnabled = true;
                    return;
                }

                // Example: a balance of 1000 with a stake of 500 records the trade and leaves 500;
                // a stake of 1500 opens DemoBalanceDialog in mode 2 and debits nothing.
                if (demoAccount.balance >= amount) {
                    if (firstTrade) {
                        AnalyticsTracker.trackEvent(getContext(),
                                AnalyticsEvents.practiceFirstClick);
                        AppConfig.clearDemouserFristTradeCount();
                        firstTrade = false;
                    } else {
                        AnalyticsTracker.trackEvent(getContext(),
                                AnalyticsEvents.practiceTradeClick);
                    }
                    // The charts get the trade price time before the record is created, and the
                    // current chart is refreshed after the debit.
                    updateTabTime(price.getTime());

                    // Direction 1 is recorded here and 2 in sellOrder, the same codes that
                    // submitOrder receives.
                    RecordFactory.createRecord(
                            1, amount, ratePercent, selectedProduct,
                            price, selectedMinutes);

                    demoAccount.balance -= amount;
                    updateBalance(demoAccount.balance);
                    accountSelector.setDemoUserAccount(demoAccount);
                    refreshCurrentTab();
                } else {
                    DemoBalanceDialog demoDialog = new DemoBalanceDialog(
                            getContext());
                    demoDialog.setMode(2);
                    demoDialog.show();
                }
            }
        } else {
            // Real trades need a logged-in session; a false result from exitToLogin ends the order
            // here.
            if (!UserSession.exitToLogin(AppStarter.mainTab, true, true, 3)) {
                buttonEnabled = true;
                return;
            }

            // These two checks from tradeCalculator end the order without a message when it
            // reports an exhausted state or not enough points.
            if (tradeCalculator.isExhausted()) {
                buttonEnabled = true;
                return;
            }

            if (!tradeCalculator.hasEnoughPoints()) {
                buttonEnabled = true;
                return;
            }

            // A price without an id cannot be ordered. The toast appears only when the id is
            // present, and with an empty id the method ends without a message.
            if (price == null
                    || selectedProduct == null
                    || !price.symbol.equals(selectedProduct.title)
                    || StringUtils.isEmpty(price.getId())) {

                if (!StringUtils.isEmpty(price.getId())) {
                    DialogUtils.showToast(
                            getContext(),
                            ResourceUtils.getString2(R.string.price_unavailable_trade));
                }
            } else if (realAccount == null
                    || realAccount.balance < amount) {

                // An unknown real balance, or one below the stake, opens DemoBalanceDialog in its
                // default mode.
                new DemoBalanceDialog(getContext()).show();
            } else {

                vibrator.vibrate(30L);
                AnalyticsTracker.trackEvent(getContext(),
                        AnalyticsEvents.realTradeClick);

                // The busy look is shown only while unlocked. Both buttons change, and
                // tradeListener or the calculator callback with what 2 restores them.
                if (!tradeCalculator.isLocked()) {
                    buyIcon.setVisibility(View.GONE);
                    buyProgress.setVisibility(View.VISIBLE);

                    buyButtonLayout.setBackground(ResourceUtils
                            .getDrawable2(R.drawable.buy_busy_trade));
                    sellButtonLayout.setBackground(ResourceUtils
                            .getDrawable2(R.drawable.sell_busy_trade));
                }

                // With direct trading on, the order goes straight to submitOrder. Otherwise
                // OrderDialog confirms it and calls tradeListener, and it is kept in tradeDialog
                // for live price updates.
                if (UserConfig.isDirectTrade()) {
                    submitOrder(1, price);
                } else {
                    tradeDialog = new OrderDialog(getContext());
                    tradeDialog.setMode(1);
                    tradeDialog.populate(amount, ratePercent, selectedProduct,
                            price, selectedMinutes);
                    tradeDialog.setListener(tradeListener);
                    tradeDialog.show();
                }
            }
        }

        // Re-enabled on every path that reaches the end, including after a dialog opens.
        buttonEnabled = true;
    }

    /**
     * Same flow as buyOrder for direction 2. It runs after the delay of message 8; a demo sale is
     * recorded and debited locally, and a real sale goes through submitOrder or OrderDialog in
     * mode 2.
     */
    public final void sellOrder() {
        KLineItem price = JWebSocketClientService.getTradePrice(selectedProduct.title);
        if (price == null || !price.symbol.equals(selectedProduct.title)) {

            DialogUtils.showToast(getContext(),
                    ResourceUtils.getString2(R.string.price_unavailable_trade));
            buttonEnabled = true;
            return;
        }
        if (UserSession.isDemoMode()) {
            if (price != null && selectedProduct != null
                    && price.symbol.equals(selectedProduct.title)) {
                vibrator.vibrate(30L);

                if (!tradeCalculator.canShow()) {
                    buttonEnabled = true;
                    return;
                }

                if (demoAccount.balance >= amount) {
                    if (firstTrade) {
                        AnalyticsTracker.trackEvent(getContext(),
                                AnalyticsEvents.practiceFirstClick);
                        AppConfig.clearDemouserFristTradeCount();
                        firstTrade = false;
                    } else {
                        AnalyticsTracker.trackEvent(getContext(),
                                AnalyticsEvents.practiceTradeClick);
                    }
                    updateTabTime(price.getTime());
                    RecordFactory.createRecord(
                            2, amount, ratePercent,
                            selectedProduct, price, selectedMinutes);
                    demoAccount.balance -= amount;
                    updateBalance(demoAccount.balance);
                    accountSelector.setDemoUserAccount(demoAccount);
                    refreshCurrentTab();
                } else {
                    DemoBalanceDialog demoDialog = new DemoBalanceDialog(
                            getContext());
                    demoDialog.setMode(2);
                    demoDialog.show();
                }
            }
        } else {
            if (!UserSession.exitToLogin(AppStarter.mainTab, true, true, 3)) {
                buttonEnabled = true;
                return;
            }

            if (tradeCalculator.isExhausted()) {
                buttonEnabled = true;
                return;
            }

            if (!tradeCalculator.hasEnoughPoints()) {
                buttonEnabled = true;
                return;
            }

            if (price == null
                    || selectedProduct == null
                    || !price.symbol.equals(selectedProduct.title)
                    || StringUtils.isEmpty(price.getId())) {
                if (!StringUtils.isEmpty(price.getId())) {
                    DialogUtils.showToast(getContext(),
                            ResourceUtils.getString2(R.string.price_unavailable_trade));
                }
            } else if (realAccount == null
                    || realAccount.balance < amount) {

                new DemoBalanceDialog(getContext()).show();
            } else {
                vibrator.vibrate(30L);
                AnalyticsTracker.trackEvent(getContext(),
                        AnalyticsEvents.realTradeClick);

                if (!tradeCalculator.isLocked()) {
                    // Only the sell button shows its progress indicator here, while both
                    // backgrounds switch to busy.
                    sellIcon.setVisibility(View.GONE);
                    sellProgress.setVisibility(View.VISIBLE);

                    buyButtonLayout.setBackground(ResourceUtils
                            .getDrawable2(R.drawable.buy_busy_trade));
                    sellButtonLayout.setBackground(ResourceUtils
                            .getDrawable2(R.drawable.sell_busy_trade));
                }
                if (UserConfig.isDirectTrade()) {
                    submitOrder(2, price);
                } else {
                    tradeDialog = new OrderDialog(getContext());
                    tradeDialog.setMode(2);
                    tradeDialog.populate(amount, ratePercent, selectedProduct,
                            price, selectedMinutes);
                    tradeDialog.setListener(tradeListener);
                    tradeDialog.show();
                }

            }
        }

        buttonEnabled = true;
    }

    /**
     * Re-arms notifications for stored orders that have not expired yet. duration (the expiry) is
     * in seconds, so it is compared with the current milliseconds divided by 1000. Real orders are checked
     * only when a user id is set.
     */
    public final void checkPendingOrders() {
        // Demo orders are read with tradeCalculator's demo key and scheduled with type 2; real
        // orders use the real key and type 1.
        List<DetailInfo> demoOrders = DetailStore.getDemoOrders(tradeCalculator.getDemoOrderKey());
        if (demoOrders != null && demoOrders.size() > 0) {
            for (int index = 0; index < demoOrders.size(); index++) {
                if (demoOrders.get(index).duration > TimeUtils.currentTimeMillis() / 1000L) {
                    OrderNotifier.schedule(demoOrders.get(index), 2);
                    // Each live order also sends updateTabTime(0) to every chart.
                    updateTabTime(0L);
                }
            }
        }
        if (UserSession.userId > 0L) {
            List<DetailInfo> realOrders = DetailStore.getRealOrders(tradeCalculator.getRealOrderKey());
            if (realOrders != null && realOrders.size() > 0) {
                for (int index = 0; index < realOrders.size(); index++) {
                    if (realOrders.get(index).duration > TimeUtils.currentTimeMillis() / 1000L) {
                        OrderNotifier.schedule(realOrders.get(index), 1);
                        updateTabTime(0L);
                    }
                }
            }
        }
    }

    /**
     * Subscribes four event keys on one registry and registers it at the end, so nothing is
     * delivered before register. Each handler expects an Intent whose nofince extra picks the
     * action. Key 174 carries market data and control, 171 balance refreshes, 170 account mode
     * switches and 175 trade results.
     */
    public final void registerEventHandlers() {

        SubscriptionRegistry registry = new SubscriptionRegistry();
        registry.subscribe(174, new EventSubscriber() {
            @Override
            public void onEvent(Integer key, Object first, Object second) {
                if (first instanceof Intent) {
                    Intent intent = (Intent) first;
                    int notify = intent.getIntExtra("nofince", -1);
                    switch (notify) {
                        case 169: {
                            // type is the chart period (5, 15, 30 or 60) of the kline JSON carried
                            // in data; a negative type is ignored.
                            int type = intent.getIntExtra("type", -1);
                            if (type >= 0) {
                                String data = intent.getStringExtra("data");
                                if (!StringUtils.isEmpty(data)) {
                                    KLineResponse response = JsonUtils.parseObject(data, KLineResponse.class);
                                    // Data is applied only when it parsed, holds items and its
                                    // first item's symbol matches the selected product. Stale
                                    // responses from an earlier product are dropped.
                                    if (selectedProduct != null
                                            && !StringUtils.isEmpty(selectedProduct.title)
                                            && response != null && response.items != null && response.items.size() > 0
                                            && response.items.get(0).symbol.equals(selectedProduct.title)) {
                                        // Matching data clears stopped, so trading is allowed
                                        // again.
                                        stopped = false;
                                        switch (type) {
                                            case 5:
                                                if (fiveMinTab != null && response != null) {
                                                    List<KLineItem> values = response.items;
                                                    if (values != null) {
                                                        fiveMinTab.setData(values);
                                                        tickCount = 0;
                                                        // The clock restarts from the server time of item
                                                        // fiveMinutePoints - 1. The 5-minute response
                                                        // must hold at least that many items.
                                                        elapsedTime = response.items
                                                                .get(CacheConfig.fiveMinutePoints - 1)
                                                                .getTime();
                                                        // The clock restarts a full second after the data,
                                                        // with the tick count starting from zero.
                                                        timerHandler.removeMessages(3);
                                                        timerHandler.sendEmptyMessageDelayed(3, 1000L);
                                                    }
                                                }
                                                break;
                                            case 15:
                                                if (quarterHourTab != null && response != null) {
                                                    List<KLineItem> values = response.items;
                                                    if (values != null) {
                                                        quarterHourTab.setData(values);
                                                    }
                                                }
                                                break;
                                            case 30:
                                                if (halfHourTab != null && response != null) {
                                                    List<KLineItem> values = response.items;
                                                    if (values != null) {
                                                        halfHourTab.setData(values);
                                                    }
                                                }
                                                break;
                                            case 60:
                                                if (hourTab != null && response != null) {
                                                    List<KLineItem> values = response.items;
                                                    if (values != null) {
                                                        hourTab.setData(values);
                                                    }
                                                }
                                                break;
                                        }
                                        // Any matching data ends the wait that a reload started,
                                        // and restarts the send loop of message 1 at once.
                                        tradePending = false;
                                        timerHandler.removeMessages(1);
                                        timerHandler.sendEmptyMessage(1);
                                    }
                                    // Runs on the first event whose data string is not empty, even
                                    // one for another product.
                                    if (!refreshing) {
                                        refreshing = true;
                                        checkPendingOrders();
                                    }
                                }
                            }
                        }
                        break;

                        case 170:
                            // nofince 170 reloads the product list, subject to the loading guard.
                            loadProducts();
                            break;

                        case 171: {
                            // nofince 171 applies new settings. It ends throttling and re-enables
                            // the buttons, sets the required count when configdata1 is present and
                            // the rate when configdata2 is present, then shows both buttons as
                            // idle. A rate of 0 unlocks trading.
                            clickThrottled = false;
                            buttonEnabled = true;

                            int rateOfReturn = intent.getIntExtra("configdata1", -1);
                            if (rateOfReturn >= 0) {
                                tradeCalculator.setRequiredCount(rateOfReturn);
                            }
                            float refreshPayoff = intent.getFloatExtra("configdata2", -1.0F);
                            if (refreshPayoff >= 0.0F) {
                                clickRate = refreshPayoff;
                                tradeCalculator.setLocked(clickRate > 0.0F);
                            }
                            buyIcon.setVisibility(View.VISIBLE);
                            sellIcon.setVisibility(View.VISIBLE);
                            buyProgress.setVisibility(View.GONE);
                            sellProgress.setVisibility(View.GONE);
                            buyButtonLayout
                                    .setBackground(
                                            ResourceUtils.getDrawable2(R.drawable.buy_idle_trade));
                            sellButtonLayout
                                    .setBackground(
                                            ResourceUtils
                                                    .getDrawable2(R.drawable.sell_idle_trade));
                        }
                        break;

                        case 172: {

                            // nofince 172 forces a reload of the current chart unless one is
                            // already awaited; all tabs become stale, and stopped holds until the
                            // data returns.
                            if (tradePending) {
                                break;
                            }
                            hourTabEnabled = true;
                            halfHourTabEnabled = true;
                            quarterTabEnabled = true;
                            fiveMinTabEnabled = true;
                            resetTabs();
                            int currentTab = tabPager.getCurrentItem();
                            switch (currentTab) {
                                case 0:
                                    if (hourTab != null) {
                                        hourTab.updateStockInfo(selectedProduct, true);
                                        hourTabEnabled = false;
                                    }
                                    break;
                                case 1:
                                    if (halfHourTab != null) {
                                        halfHourTab.updateStockInfo(selectedProduct, true);
                                        halfHourTabEnabled = false;
                                    }
                                    break;
                                case 2:
                                    if (quarterHourTab != null) {
                                        quarterHourTab.updateStockInfo(selectedProduct, true);
                                        quarterTabEnabled = false;
                                    }
                                    break;
                                case 3:
                                    if (fiveMinTab != null) {
                                        fiveMinTab.updateStockInfo(selectedProduct, true);
                                        fiveMinTabEnabled = false;
                                    }
                                    break;
                            }
                            tradePending = true;
                        }
                        break;

                        case 173: {
                            int addmoney =
                                    intent.getIntExtra("promote_P", 0);
                            String addname =
                                    intent.getStringExtra("promote_type");
                            // A promoted amount is applied only to the product it names and only
                            // strictly between gap and margin, e.g. with gap 100 and margin 5000,
                            // 500 is taken but 100 or 5000 is not.
                            if (addmoney > 0 && selectedProduct != null
                                    && selectedProduct.title.equals(addname)
                                    && selectedProduct.gap < addmoney
                                    && addmoney < selectedProduct.margin) {
                                amountText.setText("₹" + addmoney);
                                amount = addmoney;
                                updateProfitText();
                            }
                        }
                        break;

                        default:
                            break;
                    }
                }
            }
        });
        registry.subscribe(171, new EventSubscriber() {
            @Override
            public void onEvent(Integer key, Object first, Object second) {
                if (first instanceof Intent) {
                    Intent intent = (Intent) first;
                    // Balance refresh: 173 reloads the demo account, 170 and 171 reload the real
                    // profile, and then both balances are redrawn.
                    switch (intent.getIntExtra("nofince", -1)) {
                        case 173:
                            demoAccount = AccountStore.getAccount("demo");
                            updateBalanceDisplay();
                            break;
                        case 170:
                        case 171:
                            realAccount = UserSession.loadUserProfile(false);
                            updateBalanceDisplay();
                            break;
                    }
                }
            }
        });
        registry.subscribe(170, new EventSubscriber() {
            @Override
            public void onEvent(Integer key, Object first, Object second) {
                if (first instanceof Intent) {
                    Intent intent = (Intent) first;
                    switch (intent.getIntExtra("nofince", -1)) {
                        //切换到真实账户
                        case 168:
                            // Only pageMode and the selector's mode change here.
                            pageMode = 1;
                            accountSelector.setMode(1);
                        break;
                        //切换到模拟账户
                        case 170:
                            pageMode = 2;
                            accountSelector.setMode(2);
                            break;
                    }
                }
            }
        });

        registry.subscribe(175, new EventSubscriber() {
            @Override
            public void onEvent(Integer key, Object first, Object second) {
                if (first instanceof Intent) {
                    Intent intent = (Intent) first;
                    switch (intent.getIntExtra("nofince", -1)) {
                        case 169:
                        case 170: {
                            // A trade result arrives as JSON in data. Balances are reloaded, then
                            // the parsed DetailInfo is shown in tradeResultLayout, and an empty
                            // data string does nothing.
                            String data = intent.getStringExtra("data");
                            if (!StringUtils.isEmpty(data)) {
                                realAccount = UserSession.loadUserProfile(false);
                                demoAccount = AccountStore.getAccount("demo");
                                updateBalanceDisplay();
                            } else {
                                break;
                            }

                            //显示交易结果
                            DetailInfo reward = JsonUtils.parseObject(data, DetailInfo.class);
                            if (reward != null) {
                                tradeResultLayout.setData(reward);
                            }
                            break;
                        }
                    }
                }
            }
        });

        register(registry);
    }


    /**
     * Builds the order from the current product, stake, duration and rate plus the given price
     * item, and hands it to tradeCalculator.trigger. action is 1 for buy and 2 for sell, as passed
     * by buyOrder, sellOrder and tradeListener, and selectedProduct must be set.
     */
    public final void submitOrder(int action, KLineItem priceItem) {
        //下单信息
        UserAccount request = new UserAccount();
        // The product id is the product's mode number as a string; region and ticket take unit and
        // xLabel.
        request.setProductId(String.valueOf(selectedProduct.mode));
        request.setDirection(action);
        request.setAmount(amount);
        request.setPriceId(priceItem.getId());
        request.setSymbol(selectedProduct.title);
        request.setMinutes(selectedMinutes);
        request.setTimestamp(priceItem.getTime());
        request.setPrice(priceItem.getValue());
        request.percent = ratePercent;
        request.region = selectedProduct.unit;
        request.ticket = selectedProduct.xLabel;

        tradeCalculator.trigger(request);
    }

    /**
     * Fills both balances in the selector. The headline shows the demo balance when isDemoMode()
     * is true, and the real balance otherwise, once the real profile is stored.
     */
    public final void updateBalanceDisplay() {
        accountSelector.setBalances(realAccount, demoAccount);
        if (UserSession.isDemoMode()) {
            modeText
                    .setText(
                            ResourceUtils.getString2(R.string.demo_account_trade));
            updateBalance(demoAccount.balance);
        } else {
            modeText
                    .setText(
                            ResourceUtils.getString2(R.string.real_account_trade));
            if (realAccount != null) {
                updateBalance(realAccount.balance);
            }
        }
    }


    /**
     * Steps the stake down (action 0) or up (action 1). With presets it moves between the xValues
     * entries, and without them it moves by a fifth of the gap-to-margin range. The new stake is
     * shown, and the profit line is redrawn, animated when profit comparison is on in real mode.
     */
    public final void adjustAmount(int action) {

        if (selectedProduct == null) {
            return;
        }
        List<Integer> presetAmounts = selectedProduct.xValues;
        if (presetAmounts != null && presetAmounts.size() > 0) {
            // Down with presets [100, 500, 1000]: above 1000 snaps to 1000, and below 100 returns
            // with nothing changed. Otherwise it takes the preset before the first one at or above
            // the stake, so 500 or 300 give 100, and 100 stays 100.
            if (action == 0) {
                if (amount <= presetAmounts.get(presetAmounts.size() - 1)) {
                    if (amount >= selectedProduct.xValues.get(0)) {
                        for (int p = 0; p < selectedProduct.xValues.size(); p++) {
                            if (amount <= selectedProduct.xValues.get(p)) {
                                if (p > 0) {
                                    amount = selectedProduct.xValues.get(p - 1);
                                    break;
                                }
                            }
                        }
                    } else {
                        return;
                    }
                } else {
                    amount = selectedProduct.xValues.get(selectedProduct.xValues.size() - 1);
                }
            } else if (action == 1) {
                // Up with the same presets: below 100 snaps to 100, and above 1000 returns
                // unchanged. Otherwise it takes the preset after the last one at or below the
                // stake, so 500 or 700 give 1000, and 1000 stays.
                if (amount >= selectedProduct.xValues.get(0)) {
                    if (amount <= selectedProduct.xValues.get(selectedProduct.xValues.size() - 1)) {
                        for (int p = selectedProduct.xValues.size() - 1; p >= 0; p--) {
                            if (amount >= selectedProduct.xValues.get(p)) {
                                if (p < selectedProduct.xValues.size() - 1) {
                                    amount = selectedProduct.xValues.get(p + 1);
                                    break;
                                }
                            }
                        }
                    } else {
                        return;
                    }
                } else {
                    amount = selectedProduct.xValues.get(0);
                }
            }
        } else {
            // Example: gap 100 and margin 5000 give a step of 980; a range under 5 still steps by
            // 1.
            int step = (selectedProduct.margin - selectedProduct.gap) / 5;
            if (step < 1) {
                step = 1;
            }
            if (action == 0) {
                // The amount is lowered only when it is more than 10 above gap. Otherwise it snaps
                // to gap, and a step that would land below gap stops at gap, e.g. 150 minus 200
                // gives 100 with gap 100.
                if (amount > selectedProduct.gap
                        && amount - 10 > selectedProduct.gap) {
                    amount -= step;
                    if (amount < selectedProduct.gap) {
                        amount = selectedProduct.gap;
                    }
                } else {
                    amount = selectedProduct.gap;
                }
            } else if (action == 1) {
                // A margin of zero or less means no upper bound; otherwise the step stops at
                // margin, e.g. 4500 plus 980 gives 5000.
                if (selectedProduct.margin > 0) {
                    if (amount < selectedProduct.margin) {
                        amount += step;
                        if (amount > selectedProduct.margin) {
                            amount = selectedProduct.margin;
                        }
                    }
                } else {
                    amount += step;
                }
            }
        }
        // The two early returns in the preset path skip this, leaving the text and profit line as
        // they were.
        amountText.setText("₹" + amount);
        if (UserConfig.isProfitCompareEnabled() && pageMode == 1) {
            updateProfitTextBounded();
        } else {
            updateProfitText();
        }

    }

    /**
     * Moves durationIndex one place within selectedProduct.values, clamped at both ends, and shows
     * the new expiry. The profit line is always redrawn because the rate is read at the same
     * index.
     */
    public final void adjustDuration(int action) {
        if (selectedProduct != null) {
            if (selectedProduct.values != null && selectedProduct.values.size() > 0) {
                if (action == 0) {
                    if (durationIndex > 0) {
                        durationIndex -= 1;
                    }
                    selectedMinutes = selectedProduct.values.get(durationIndex);
                    if ((selectedMinutes % 1.0) > 0) {
                        durationText.setText((int) (selectedMinutes * 60) + " s");
                    } else {
                        durationText.setText((int) selectedMinutes + " min");
                    }

                } else if (action == 1) {
                    if (durationIndex < selectedProduct.values.size() - 1) {
                        durationIndex += 1;
                    }
                    selectedMinutes = selectedProduct.values
                            .get(durationIndex);
                    if ((selectedMinutes % 1.0) > 0) {
                        durationText.setText((int) (selectedMinutes * 60) + " s");
                    } else {
                        durationText.setText((int) selectedMinutes + " min");
                    }

                }

            }
        }
        updateProfitText();
    }

    /**
     * Sets ratePercent from colors at durationIndex and shows the rate with the total payout,
     * amount plus amount × rate / 100. With tradeCalculator present, the rate first goes through
     * adjustByRange. Example: a stake of 500 at 85 gives 925 before RequestParams.format, and
     * nothing is shown when colors is empty.
     */
    public final void updateProfitText() {
        if (selectedProduct == null) {
            return;
        }
        if (selectedProduct.colors != null && selectedProduct.colors.size() > 0) {
            ratePercent = selectedProduct.colors
                    .get(durationIndex);
            if (tradeCalculator != null) {
                profitText.setText(
                        tradeCalculator.adjustByRange(amount, ratePercent)
                                + "% (" + "₹"
                                + RequestParams.format(amount + amount
                                * (tradeCalculator.adjustByRange(
                                amount, ratePercent) / 100.0))
                                + ")");
            } else {
                profitText.setText(ratePercent
                        + "% (" + "₹"
                        + RequestParams.format(amount + amount
                        * (ratePercent / 100.0))
                        + ")");
            }
        }
    }

    /**
     * Like updateProfitText, but when adjustByRange raises the rate, the line animates from the
     * base figure to the raised one. Example: stake 500, base 80 and adjusted 85 animate from 80%
     * with 900 to 85% with 925; an equal or lower adjusted rate is set directly.
     */
    public final void updateProfitTextBounded() {
        if (selectedProduct == null) {
            return;
        }
        if (selectedProduct.colors != null && selectedProduct.colors.size() > 0) {
            ratePercent = selectedProduct.colors
                    .get(durationIndex);
            if (tradeCalculator != null) {
                if (ratePercent < tradeCalculator.adjustByRange(
                        amount, ratePercent)) {
                    updateProfitDisplay(
                            ratePercent
                                    + "% (" + "₹"
                                    + RequestParams.format(amount + amount
                                    * (ratePercent / 100.0))
                                    + ")",
                            tradeCalculator.adjustByRange(amount,
                                    ratePercent)
                                    + "% (" + "₹"
                                    + RequestParams.format(amount + amount
                                    * (tradeCalculator.adjustByRange(
                                    amount,
                                    ratePercent) / 100.0))
                                    + ")");
                } else {
                    profitText.setText(
                            tradeCalculator.adjustByRange(amount,
                                    ratePercent)
                                    + "% (" + "₹"
                                    + RequestParams.format(amount + amount
                                    * (tradeCalculator.adjustByRange(
                                    amount,
                                    ratePercent) / 100.0))
                                    + ")");
                }
            } else {
                profitText.setText(ratePercent
                        + "% (" + "₹"
                        + RequestParams.format(amount + amount
                        * (ratePercent / 100.0))
                        + ")");
            }
        }

    }

    /**
     * Hands both texts to ProfitTextAnimator along with the chart area, the overlay layout and the
     * profit text view.
     */
    public final void updateProfitDisplay(String from, String to) {
        ProfitTextAnimator.show(chartView, overlayLayout, getContext(), profitText, from, to);
    }

    /**
     * Binds every field view from the inflated page_main_trade layout, so it must follow
     * inflateLayout. The tab strip shows a selected background instead of an indicator.
     */
    public final void findViews() {
        modeText = findView(R.id.tv_mode_trade);
        bottomBarLayout = findView(R.id.ll_account_bar_trade);
        accountSelector = findView(R.id.account_select_trade);
        tradeResultLayout = findView(R.id.trade_result_trade);
        initialIcon = findView(R.id.iv_initial_trade);
        demoSwitchButton = findView(R.id.iv_demo_reset_trade);
        productSelectLayout = findView(R.id.rl_product_trade);
        productIcon = findView(R.id.iv_product_trade);
        titleText = findView(R.id.tv_product_trade);
        balanceText = findView(R.id.tv_balance_trade);
        depositButton = findView(R.id.tv_deposit_trade);
        amountDownLayout = findView(R.id.rl_amount_down_trade);
        ImageView amountDownIcon = findView(R.id.iv_amount_down_trade);
        amountUpButton = findView(R.id.iv_amount_up_trade);
        amountText = findView(R.id.tv_amount_trade);
        durationDownLayout = findView(R.id.rl_duration_down_trade);
        ImageView durationDownIcon = findView(R.id.iv_duration_down_trade);
        durationText = findView(R.id.tv_duration_trade);
        durationUpButton = findView(R.id.iv_duration_up_trade);
        buyButtonLayout = findView(R.id.ll_buy_trade);
        sellButtonLayout = findView(R.id.ll_sell_trade);
        buyIcon = findView(R.id.iv_buy_trade);
        sellIcon = findView(R.id.iv_sell_trade);
        buyProgress = findView(R.id.pb_buy_trade);
        sellProgress = findView(R.id.pb_sell_trade);
        profitText = findView(R.id.tv_payout_trade);

        tabLayout = findView(R.id.tab_period_trade);
        tabLayout.setIndicator(false);
        tabLayout.setShowSelectBg(true);

        tabPager = findView(R.id.vp_chart_trade);
        hintLayout = findView(R.id.rl_hint_trade);
        pageCardIcon = findView(R.id.iv_page_card_trade);
        overlayLayout = findView(R.id.rl_overlay_trade);
        chartView = findView(R.id.v_chart_area_trade);
    }

    /**
     * The parameter amount is a balance, not the stake field it hides within this method; it is
     * shown with ₹ and at most two decimals.
     */
    public final void updateBalance(double amount) {
        balanceText
                .setText("₹" + priceFormat.format(amount));
    }

    /**
     * Keeps the current product if it is still listed with type 1. It drops it when it is listed
     * with type 0, and then falls back to the first type-1 product at its first preset, keeping
     * the duration index while it fits, or to the first product while showing the hint. For a kept
     * product, the amount and duration are reset when they fall outside its new ranges.
     */
    public final void selectProduct() {
        boolean found;
        if (selectedProduct != null) {

            // A product listed with padding 0 is withdrawn, so it is dropped here and replaced
            // below.
            for (int current = 0; current < products.size(); current++) {
                if ((products.get(current).title)
                        .equals(selectedProduct.title)
                        && products.get(current).padding == 0) {
                    selectedProduct = null;
                    break;
                }
            }
            // found is true whenever a product was selected on entry, even one just dropped, so
            // the fallback to the first product applies only when nothing was selected.
            found = true;
        } else {
            found = false;
        }

        // Runs when nothing was selected or the old product was dropped, and takes the first
        // product with padding 1. With no such product, selectedProduct stays null and the method
        // returns after the fallback check.
        if (selectedProduct == null) {
            for (int current = 0; current < products.size(); current++) {
                if (products.get(current).padding == 1) {
                    selectedProduct = products.get(current);
                    CacheConfig.fiveMinutePoints = selectedProduct.minValue;
                    CacheConfig.fiveMinuteStepSeconds = 300 / selectedProduct.minValue;
                    // durationIndex is reused here; past the new product's values it starts again
                    // at the first.
                    if (durationIndex >= selectedProduct.values.size())
                        durationIndex = 0;
                    selectedMinutes = selectedProduct.values.get(durationIndex);

                    if (selectedProduct.xValues != null && selectedProduct.xValues.size() > 0) {
                        amount = selectedProduct.xValues.get(0);
                    } else {
                        amount = selectedProduct.gap;
                    }

                    amountText.setText("₹" + amount);
                    if ((selectedMinutes % 1.0) > 0) {
                        durationText.setText((int) (selectedMinutes * 60) + " s");
                    } else {
                        durationText.setText((int) selectedMinutes + " min");
                    }

                    found = true;
                    break;
                }
            }
        } else {
            // A product no longer in the list at all is kept as it was, since neither loop
            // replaces it.
            for (int current = 0; current < products.size(); current++) {
                if ((products.get(current).title)
                        .equals(selectedProduct.title)
                        && products.get(current).padding == 1) {
                    selectedProduct = products.get(current);
                    CacheConfig.fiveMinutePoints = selectedProduct.minValue;
                    CacheConfig.fiveMinuteStepSeconds = 300 / selectedProduct.minValue;

                    // Example: a range of 100 to 5000 with a stake of 6000 resets the stake to
                    // 100.
                    if (amount > selectedProduct.margin
                            || amount < selectedProduct.gap) {
                        amount = selectedProduct.gap;
                        amountText.setText("₹" + amount);
                    }

                    if (!selectedProduct.values.contains(
                            selectedMinutes)) {
                        durationIndex = 0;
                        selectedMinutes = selectedProduct.values.get(0);
                        if ((selectedMinutes % 1.0) > 0) {
                            durationText.setText((int) (selectedMinutes * 60) + " s");
                        } else {
                            durationText.setText((int) selectedMinutes + " min");
                        }
                    } else {
                        // The kept duration may sit at another place in the reloaded list.
                        durationIndex = selectedProduct.values.indexOf(selectedMinutes);
                    }

                    break;
                }
            }
        }
        // Reached only with no product on entry and no padding-1 product: the first product is
        // shown with the hint visible, and the profit line is left as it was.
        if (!found) {
            selectedProduct = products.get(0);
        }
        if (selectedProduct == null) {
            return;
        }
        GlideImageLoader.loadWithPlaceholder(
                getContext(), productIcon, selectedProduct.xLabel, R.mipmap.product_placeholder_trade);

        titleText.setText(selectedProduct.unit);

        if (found) {
            updateProfitText();
            hintLayout.setVisibility(View.GONE);
        } else {
            hintLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the screen in a fixed order: the layout, then the views, then the data (which creates
     * tradeCalculator), then the listeners (which set its callback) and finally the event
     * subscriptions.
     */
    @Override
    public void applyParams(Object data) {
        inflateLayout(R.layout.page_main_trade);

        findViews();

        initData();

        bindClickListeners();
        registerEventHandlers();
    }

    @Override
    public void destroy() {
        Log.e("trade", "MainTabUI onDestroy ");
        super.destroy();
        // The clock, the subscription loop and the product reload retries end with the screen.
        timerHandler.removeMessages(1);
        timerHandler.removeMessages(3);
        timerHandler.removeMessages(5);
        // The vibrator is cancelled and released, and any exception from it is swallowed.
        try {
            if (vibrator != null) {
                try {
                    vibrator.cancel();
                } catch (Exception e) {
                }
                vibrator = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * After more than five minutes away (300000 ms since onPause), the product list is reloaded.
     * Then, unless no product is set or the first load is still pending, the current chart reloads
     * when the clock has drifted as in runPriceTick or the socket has failed more than four times.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (lastActiveTime > 0
                && (TimeUtils.currentTimeMillis() - lastActiveTime) > (5 * 60 * 1000)) {
            loadProducts();
        }

        if (selectedProduct == null || firstLoad) {
            return;
        }
        KLineItem price = JWebSocketClientService.getTickPrice(selectedProduct.title);
        if (ActivityTracker.isAppInForeground()) {
            // && binds tighter than ||, so a failCount above 4 triggers the reload on its own,
            // even while tradePending is set or before the clock starts.
            if (elapsedTime > 0 && price != null && !tradePending
                    && Math.abs(elapsedTime - price.getTime()) > 19
                    || JWebSocketClientService.failCount > 4) {
                hourTabEnabled = true;
                halfHourTabEnabled = true;
                quarterTabEnabled = true;
                fiveMinTabEnabled = true;
                resetTabs();
                int tabIndex = tabPager.getCurrentItem();
                switch (tabIndex) {
                    case 0:
                        if (hourTab != null) {
                            hourTab.updateStockInfo(selectedProduct, true);
                            hourTabEnabled = false;
                        }
                        break;
                    case 1:
                        if (halfHourTab != null) {
                            halfHourTab.updateStockInfo(selectedProduct, true);
                            halfHourTabEnabled = false;
                        }
                        break;
                    case 2:
                        if (quarterHourTab != null) {
                            quarterHourTab
                                    .updateStockInfo(selectedProduct, true);
                            quarterTabEnabled = false;
                        }
                        break;
                    case 3:
                        if (fiveMinTab != null) {
                            fiveMinTab.updateStockInfo(selectedProduct, true);
                            fiveMinTabEnabled = false;
                        }
                        break;
                }
                tradePending = true;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pause time feeds the five-minute check in onResume.
        lastActiveTime = TimeUtils.currentTimeMillis();
    }

}
