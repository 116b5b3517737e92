/*
 * Hosts a JavaScript-enabled WebView that runs a recharge page and turns its callbacks into result
 * codes for a QuadCallback listener. startRecharge builds the submit URL, shows the loading layout
 * and loads it. The WebViewClient and handleMatchedUrl then map intercepted URLs to ServerTag
 * values: a submit callback yields the order number through parseOrderJson, and a recharge
 * callback is settled by handleRechargeResult. The page can also report through the JsBridge
 * registered as tradekingHelper, and a Handler moves that work onto the UI thread. orderSn,
 * currentUrl, resultHandled and canHandleResult are shared by these paths, and reset clears the
 * two flags before another attempt.
 */
package com.app.client.ui.view.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.client.R;
import com.app.client.ui.widget.MyProcessBar;
import com.brasaNex.core.tools.TextTagContext.ServerTag;
import com.brasaNex.platform.tools.AppLogs;

import app.api.ApiRequests;
import app.bootstrap.store.OrderTracker;
import app.bootstrap.store.RecordStore;
import app.base.client.device.web.DeviceWebHelper;
import app.model.data.ContentDraft;
import app.model.detail.DetailRecord;
import app.session.UserSession;
import app.task.schedule.TaskLauncher;
import app.ui.platform.DialogUtils;
import app.ui.platform.TradeTextFormatter;
import app.analytics.events.AnalyticsEvents;
import app.analytics.events.AnalyticsTracker;
import app.deeplink.span.DeepLinkUtil;
import app.event.ObjectCallback;
import app.event.QuadCallback;
import app.event.bus.EventBus;
import app.net.http.NetworkUtils;
import app.ui.util.ResourceUtils;
import app.util.JsonUtils;
import app.util.StringUtils;
import app.util.TimeUtils;
import app.web.hybrid.js.bridge.JsBridge;

/**
 * All three constructors call init, so every instance inflates its layout and builds its own
 * WebView when it is constructed.
 */
public class Widget_User_Deposit extends RelativeLayout
{

    //网页要回调的JsBridge
    public JsBridge jsBridge = null;

    /**
     * Created in code and added to webContainer instead of being declared in the layout.
     * destroyWebView sets it to null, and of the methods here only the retry click checks it for
     * null before use.
     */
    public WebView webView = null;
    /**
     * Optional; when it is null, handleMatchedUrl matches nothing. Its images, tags and files
     * lists hold URL substrings. They pair with content, title and author, which give the
     * deep-link host and query to run on a match.
     */
    public ContentDraft depositMatchConfig;
    /**
     * The first argument is a result code. It is 1 for an ok or Success result, 2 for fail or
     * Failed, and 3 for an unknown status, missing data or an order error. It is 4 whenever a
     * submit step is acknowledged and 5 for a process status. The second argument carries the
     * message when there is one.
     */
    public QuadCallback listener;
    /**
     * Set after an ok result in handleRechargeResult, or after a matching order in
     * handleResultIntent. While it is true, later recharge callbacks are dropped until reset
     * clears it.
     */
    public boolean resultHandled = false;  //是否已经处理过回调
    /**
     * Last URL given to openPayUrl; the retry button and handler message 4 reopen it.
     */
    public String currentUrl = null;
    public MyProcessBar progressBar;
    /**
     * Order number from the last successful parseOrderJson. handleResultIntent acts only on an
     * intent whose data equals it.
     */
    public String orderSn = "";
    /**
     * Re-entry guard for handleRechargeResult. It is false only while a result is being processed,
     * and every exit path sets it back to true, including after a swallowed exception.
     */
    public boolean canHandleResult = true; //接收支付成功或失败
    public int payStatus;
    /**
     * Pay type from startRecharge. It is stored with the order by parseOrderJson and passed to the
     * purchase log.
     */
    public int rechargeType = 0;

    public View inflatedView;
    public LinearLayout webContainer;
    public RelativeLayout loadingLayout;
    public LinearLayout resultLayout;
    public TextView rechargeButton;

    /**
     * Passed to DeepLinkUtil.dispatch for the tags this widget does not handle itself.
     */
    public ObjectCallback eventListener = new ObjectCallback()
    {
        @Override
        public void invoke(int what, Object object)
        {
            if(what == 0)
            {
                if(object == null || !(object instanceof ServerTag))
                    return;
            }
        }
    };

    /**
     * Settles a result that arrives as an Intent from outside the WebView. It acts only when the
     * type extra is 2 and the data extra equals orderSn. The integer status is turned into text by
     * TradeTextFormatter: "Success" gives code 1, "Failed" gives 2 and anything else gives 3.
     * resultHandled is then set, so a repeat of the same result is skipped.
     */
    public void handleResultIntent(Intent intent)
    {
        if(intent.getIntExtra("type", 0) == 2)
        {
            if(resultHandled) return;

            String orderNo = intent.getStringExtra("data");
            String statusText = intent.getStringExtra("resultMsg");
            int status = intent.getIntExtra("status", 0);

            if(!StringUtils.isEmpty(orderNo))
            {
                if(orderNo.equals(orderSn))
                {
                    String text = TradeTextFormatter.getTradeStatusText(status);
                    if(text.equals("Success"))
                    {
                        if(listener != null) listener.invoke(1, null, null, null);
                    }
                    else if(text.equals("Failed"))
                    {
                        if(listener != null) listener.invoke(2, null, null, null);
                    }
                    else
                    {
                        if(listener != null) listener.invoke(3, null, null, null);
                    }

                    resultHandled = true;
                }
            }
        }
    }

    public Widget_User_Deposit(Context context)
    {
        super(context);
        init();
    }

    public Widget_User_Deposit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public Widget_User_Deposit(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Order matters: initWebView creates webView and finds rechargeButton, and bindRechargeButton
     * and initWebViewClient use both right after.
     */
    public final void init()
    {
        initWebView();
        initExtra();
        bindRechargeButton();
        initWebViewClient();
    }

    public final void initExtra()
    {
    }

    public final void initWebView()
    {
        // Passing this as the root attaches the layout to the widget itself, so the findViewById
        // calls below search its inflated children.
        inflatedView = View.inflate(getContext(), R.layout.widget_user_deposit, this);
        webContainer = inflatedView.findViewById(R.id.webContainer);
        webView = new WebView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        webView.setLayoutParams(params);
        webContainer.addView(webView);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.LOW);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        DeviceWebHelper.getInstance().attachWebView(webView, getContext());
        settings.setLoadWithOverviewMode(true); //自适应屏幕

        settings.setDomStorageEnabled(true);  //开启DOM类型的存储功能
        settings.setSupportZoom(true);  //支持缩放
        settings.setBuiltInZoomControls(true);  //支持缩放
        settings.setDisplayZoomControls(false);  //隐藏缩放按钮
        settings.setJavaScriptCanOpenWindowsAutomatically(true);


        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.requestFocus(View.FOCUS_DOWN);  //寻找Down节点的焦点

        // Pages call tradekingHelper.jsCallBack(key, value). Only the paySubmitCallback key is
        // acted on.
        jsBridge = createJsBridge();
        //设置JS交互
        webView.addJavascriptInterface(jsBridge, "tradekingHelper");

        progressBar = inflatedView.findViewById(R.id.progress);
        progressBar.setTextColor(ResourceUtils.getColor(R.color.colorAccent));

        loadingLayout = inflatedView.findViewById(R.id.loadingLayout);
        resultLayout=inflatedView.findViewById(R.id.resultLayout);

        rechargeButton = inflatedView.findViewById(R.id.recharge);
    }

    /**
     * Returns false only when the JSON parses and its code is not 200, including when code is
     * missing and defaults to -1. In that case it shows msg as a toast if present and reports code
     * 3 with msg. Empty input, unparsable JSON, or code 200 without a result object all return
     * true and leave orderSn unchanged. Example: {"code":200,"result":{"orderSn":"A1"}} sets
     * orderSn to A1 and tracks it with rechargeType.
     */
    public final boolean parseOrderJson(String input)
    {
        if (!StringUtils.isEmpty(input))
        {
            JSONObject json = JsonUtils.parseObject(input);
            if (json != null)
            {
                int code = JsonUtils.getInt(json,"code",-1);
                if (code == 200)
                {
                    JSONObject result = JsonUtils.getJsonObject(json,"result");
                    if (result != null)
                    {
                        orderSn = JsonUtils.getString(result,"orderSn");
                        OrderTracker.trackOrder(orderSn, rechargeType);
                    }
                }
                else
                {
                    String msg = JsonUtils.getString(json,"msg");
                    if (!StringUtils.isEmpty(msg))
                        DialogUtils.showToast(getContext(), msg);
                    if(listener != null) listener.invoke(3, msg, null, null);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Bound to the looper of the thread that builds the widget, which for a view is the UI thread.
     * JsBridge calls arrive on a WebView background thread, so they post here instead of touching
     * views directly. what 1 loads msg.obj, 2 shows the web container, 3 reports code 4, 4 reopens
     * currentUrl and 10 reads the page's paySubmitCallback field.
     */
    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    webView.loadUrl(msg.obj.toString());
                    break;

                case 2:
                    showWebView();
                    break;

                case 3:
                    if(listener != null) listener.invoke(4, null, null, null);
                    break;

                case 4:
                    openPayUrl(currentUrl);
                    break;

                case 10:
                        evaluatePaySubmitScript();
                    break;
            }
        }
    };

    /**
     * Only makes resultLayout visible and hides nothing. Callers run showWebView first, so the
     * result view appears alongside the web container.
     */
    public final void showResult()
    {
        resultLayout.setVisibility(VISIBLE);
    }
    /**
     * Reads the string extras status, msg, addMoney and ord. The statuses ok, fail and process map
     * to codes 1, 2 and 5. A null intent, an empty status or any other value gives code 3. Being
     * synchronized and checking canHandleResult keeps a second call from running while one is
     * still in progress.
     */
    public final synchronized void handleRechargeResult(Intent intent)
    {
        if (!canHandleResult) {
            return;
        }
        canHandleResult = false;
        try
        {
            if (intent == null)
            {
                if(listener != null)
                    listener.invoke(3, null, null, null);
                canHandleResult = true;
                return;
            }


            String status = intent.getStringExtra("status");
            if (StringUtils.isEmpty(status))
            {
                if(listener != null)
                    listener.invoke(3, null, null, null);
                canHandleResult = true;
                return;
            }
            String msg = intent.getStringExtra("msg");
            String addMoney = intent.getStringExtra("addMoney");
            String ordSn = intent.getStringExtra("ord");

            if (status.equals("ok"))
            {
                // Analytics fire only when OrderTracker does not report orderSn as tracked.
                if (!OrderTracker.isTracked(orderSn))
                {
                    AnalyticsTracker.trackEvent(getContext(), AnalyticsEvents.depositUserSuccess);
                    AnalyticsTracker.logPurchase(rechargeType);
                }

                // A missing or non-numeric addMoney falls back to 0, which skips the balance
                // update and the first finance event. For example, "50.5" adds 50.5 to the session
                // balance and posts event 171 with nofince 170.
                double money = StringUtils.toDouble(addMoney, 0);
                if (money > 0)
                {
                    UserSession.addBalance(money);

                    Intent intentFinance = new Intent();
                    intentFinance.putExtra("nofince", (170));
                    EventBus.getDefault().postEvent(171, intentFinance);
                }
                TaskLauncher.launch(2, true);

                //增加计数
                RecordStore.incrementDepositCount();

                // A detail record is built only when ord is present. Its endTime is in seconds,
                // current millis divided by 1000, and it is serialized into the second finance
                // event.
                DetailRecord detail = null;
                if (!StringUtils.isEmpty(ordSn))
                {
                    detail = new DetailRecord();
                    detail.title = ordSn;
                    detail.likeCount = 2;
                    detail.ratio = money;
                    detail.endTime = TimeUtils.currentTimeMillis() / 1000;
                    detail.commentCount = 1;
                }
                // This second event 171, with nofince 172, is posted on every ok result, with or
                // without a detail record.
                Intent intentFinance = new Intent();
                intentFinance.putExtra("nofince", (172));
                if(detail != null)
                {
                    intentFinance.putExtra("dataStr", JsonUtils.toJsonString(detail));
                }
                EventBus.getDefault().postEvent(171, intentFinance);
                if(listener != null)
                    listener.invoke(1, msg, null, null);
                // Only an ok result marks the order as handled, so fail or process results still
                // let later recharge callbacks through.
                resultHandled = true;
            }
            else if (status.equals("fail"))
            {
                if(listener != null)
                    listener.invoke(2, msg, null, null);
            }
            else if (status.equals("process"))
            {
                if(listener != null)
                    listener.invoke(5, msg, null, null);
            }
            else
            {
                if(listener != null)
                    listener.invoke(3, msg, null, null);
            }
        }
        catch (Exception e)
        {

        }
        canHandleResult = true;
    }

    /**
     * For paySubmitCallback with a value, it resets payStatus and parses the value as order JSON,
     * then asks the UI thread to show the web container if parsing succeeded. Message 3 is sent in
     * every case, so the listener receives code 4 even when the value is empty.
     */
    public final JsBridge createJsBridge()
    {
        return new JsBridge()
        {

            @Override
            @JavascriptInterface
            public void jsCallBack(String jsKey, String jsValue)
            {
                switch (jsKey)
                {
                    case "paySubmitCallback":
                        if(!StringUtils.isEmpty(jsValue))
                        {
                            //有结果，就把待执行的重新加载去掉
                            handler.removeMessages(4);
                            payStatus = 0;
                            if(parseOrderJson(jsValue))
                                handler.sendEmptyMessage(2);
                        }
                        handler.sendEmptyMessage(3);
                        break;
                }
            }
        };
    }

    /**
     * Network up gives a message dialog; network down opens the network settings dialog.
     * getContext is cast to Activity, so the widget must be hosted directly in an Activity
     * context.
     */
    public void showConnectionError()
    {
        if (NetworkUtils.isNetworkAvailable())
            DialogUtils.showMessageRes(getContext(), R.string.can_connect_pc);
        else
            DialogUtils.createNetworkSettingsDialog((Activity) getContext());
    }

    /**
     * 销毁WebView
     */
    public void destroyWebView()
    {
        //清除WebView
        if (webView != null)
        {
            // Exceptions during teardown are swallowed. webView becomes null, and webContainer is
            // emptied, only if destroy returns normally.
            try
            {
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.clearHistory();
                webView.destroy();
                webView = null;

                webContainer.removeAllViews();
            }
            catch (Exception e)
            {

            }
        }
    }

    /**
     * 读取页面中 paySubmitCallback 的值，交给 JsBridge 处理
     */
    public final void evaluatePaySubmitScript()
    {
        // Reads the value of the page element with id paySubmitCallback. evaluateJavascript hands
        // back a JSON-encoded result, so JsonUtils.parseObject unwraps it into a plain String
        // before the bridge sees it. Below KitKat nothing happens.
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                webView.evaluateJavascript("javascript:document.getElementById('paySubmitCallback').value;",
                        new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String jsValue) {
                        if (jsBridge != null)
                            jsBridge.jsCallBack("paySubmitCallback", JsonUtils.parseObject(jsValue, String.class));
                    }
                });
            }
        }
        catch (Exception ex)
        {
            AppLogs.logException(ex);
        }
    }

    //隐藏连接错误及修复按钮
    public void reset()
    {
        // Prepares for a new attempt. It blanks the page, hides all three layouts and clears both
        // result flags so the next order's callbacks are processed. orderSn and currentUrl are
        // kept.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        webView.clearHistory();
        webContainer.setVisibility(GONE);
        loadingLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        resultHandled = false;
        canHandleResult = true;
    }

    public void showLoading()
    {
        // After this, or after showWebView, exactly one of loadingLayout and webContainer is
        // visible and resultLayout is hidden.
        resultLayout.setVisibility(GONE);
        webContainer.setVisibility(GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void showWebView()
    {
        resultLayout.setVisibility(GONE);
        webContainer.setVisibility(VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    public final void openPayUrl(String url)
    {
        // currentUrl is stored before the network check so the retry button can reopen it after an
        // offline failure. When offline, it shows the web and result layouts and the network
        // settings dialog instead of loading.
        currentUrl = url;
        if (!NetworkUtils.isNetworkConnected(false))
        {
            showWebView();
            showResult();
            DialogUtils.createNetworkSettingsDialog((Activity) getContext());
            return;
        }

        loadUri(Uri.parse(url));
    }

    /**
     * Starts a payment. It keeps payType for tracking, builds the submit URL from the four
     * arguments, switches to the loading layout and loads the URL. The web container appears only
     * later, through a submit callback, an error or the offline path.
     */
    public void startRecharge(long companyId, int payType, long amount, int payAids)
    {
        rechargeType = payType;
        String submitUrl = ApiRequests.rechargeSubmitUrl(companyId, payType, amount, payAids);
        showLoading();
        openPayUrl(submitUrl);
    }

    public final void loadUri(Uri uri)
    {
        if (uri == null) return;

        webView.loadUrl(uri.toString());
    }

    public void setDepositMatchUrl(ContentDraft depositMatchConfig)
    {
        this.depositMatchConfig = depositMatchConfig;
    }

    public void setListener(QuadCallback listener)
    {
        this.listener = listener;
    }

    public boolean isShowingWebView()
    {
        // False while loading and after reset. True once a submit callback, an error or an offline
        // open has shown the web container.
        return (webContainer.getVisibility() == VISIBLE);
    }

    public final void initWebViewClient()
    {
        // onPageStarted runs handleMatchedUrl on each page start, including navigations the client
        // lets through. Its return value is ignored, so loading always continues.
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap)
            {
                super.onPageStarted(webView, url, bitmap);
                handleMatchedUrl(url);
            }

            // Cancels a pending reopen (message 4), then shows the web and result layouts together
            // with the connection error dialog.
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl)
            {
                //显示webview
                handler.removeMessages(4);
                showWebView();
                showResult();
                showConnectionError();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Every navigation first cancels a pending reopen and reports code 4 through the
                // handler. The URL host is then mapped to a ServerTag. Submit callbacks parse the
                // raw extra as order JSON, and recharge callbacks go to handleRechargeResult
                // unless already handled. Other known tags go to DeepLinkUtil.dispatch, and when
                // offline the settings dialog opens. Each of these branches returns true and so
                // consumes the navigation.
                handler.removeMessages(4);
                payStatus = 0;
                handler.sendEmptyMessage(3);

                Uri uri = Uri.parse(url);
                Intent intent = DeepLinkUtil.buildExtrasIntent(uri);
                ServerTag serverTag = DeepLinkUtil.toServerTag(uri.getHost());
                if (serverTag.equals(ServerTag.callback_rechargesubmit))
                {
                    String orderJson = intent.getStringExtra("raw");
                    if (parseOrderJson(orderJson))
                    {
                        showWebView();
                    }
                    return true;
                }
                else if (serverTag.equals(ServerTag.callback_recharge))
                {
                    if(resultHandled) return true;

                    handleRechargeResult(intent);
                    return true;
                }
                else if (!serverTag.equals(ServerTag.NONE))
                {
                    DeepLinkUtil.dispatch(getContext(), serverTag, intent, eventListener);
                    return true;
                }
                else if (!NetworkUtils.isNetworkConnected(false))
                {
                    DialogUtils.createNetworkSettingsDialog((Activity) getContext());
                    return true;
                }

                // An ordinary URL is also passed to openPayUrl, which records it as currentUrl and
                // calls loadUrl. Returning false lets the WebView proceed with the navigation as
                // well.
                if (!StringUtils.isEmpty(url))
                {
                    try
                    {
                        openPayUrl(url);
                    }
                    catch (Exception e)
                    {
                    }
                }
                return false;
            }
        });
    }

    public final boolean handleMatchedUrl(String url)
    {
        if(depositMatchConfig == null) return false;

        if(depositMatchConfig.images != null && depositMatchConfig.images.size() > 0)
        {
            for(String s : depositMatchConfig.images)
            {
                if(url.toLowerCase().contains(s.toLowerCase()))
                {
                    //命中特征
                    if(!StringUtils.isEmpty(depositMatchConfig.content))
                    {
                        Uri uri = Uri.parse("tradingking://" + depositMatchConfig.content);
                        Intent intent = DeepLinkUtil.buildExtrasIntent(uri);
                        ServerTag serverTag = DeepLinkUtil.toServerTag(uri.getHost());
                        if(serverTag.equals(ServerTag.callback_rechargesubmit))
                        {
                            String orderJson = intent.getStringExtra("raw");
                            if (parseOrderJson(orderJson))
                            {
                                showWebView();
                            }
                            return true;
                        }
                        else if (serverTag.equals(ServerTag.callback_recharge))
                        {
                            if(resultHandled) return true;

                            handleRechargeResult(intent);
                            return true;
                        }
                    }
                    return true;
                }
            }
        }

        if(depositMatchConfig.tags != null && depositMatchConfig.tags.size() > 0)
        {
            for(String s : depositMatchConfig.tags)
            {
                if(url.toLowerCase().contains(s.toLowerCase()))
                {
                    //命中特征
                    if(!StringUtils.isEmpty(depositMatchConfig.title))
                    {
                        Uri uri = Uri.parse("tradingking://" + depositMatchConfig.title);
                        Intent intent = DeepLinkUtil.buildExtrasIntent(uri);
                        ServerTag serverTag = DeepLinkUtil.toServerTag(uri.getHost());
                        if(serverTag.equals(ServerTag.callback_rechargesubmit))
                        {
                            String orderJson = intent.getStringExtra("raw");
                            if (parseOrderJson(orderJson))
                            {
                                showWebView();
                            }
                            return true;
                        }
                        else if (serverTag.equals(ServerTag.callback_recharge))
                        {
                            if(resultHandled) return true;

                            handleRechargeResult(intent);
                        }
                    }
                    return true;
                }
            }
        }

        if(depositMatchConfig.files != null && depositMatchConfig.files.size() > 0)
        {
            for(String s : depositMatchConfig.files)
            {
                if(url.toLowerCase().contains(s.toLowerCase()))
                {
                    //命中特征
                    if(!StringUtils.isEmpty(depositMatchConfig.author))
                    {
                        Uri uri = Uri.parse("tradingking://" + depositMatchConfig.author);
                        Intent intent = DeepLinkUtil.buildExtrasIntent(uri);
                        ServerTag serverTag = DeepLinkUtil.toServerTag(uri.getHost());
                        if(serverTag.equals(ServerTag.callback_rechargesubmit))
                        {
                            String orderJson = intent.getStringExtra("raw");
                            if (parseOrderJson(orderJson))
                            {
                                showWebView();
                            }
                            return true;
                        }
                        else if (serverTag.equals(ServerTag.callback_recharge))
                        {
                            if(resultHandled) return true;

                            handleRechargeResult(intent);
                        }
                    }

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Retry button handler. It logs depositRetry, then, if webView still exists and the network is
     * up, reopens currentUrl and switches to the loading layout. When offline it only shows the
     * settings dialog. Exceptions are logged, not thrown.
     */
    public final void bindRechargeButton()
    {
        OnClickListener clickListener = new OnClickListener()
        {
            public void onClick(View v)
            {
                if (v.getId() == R.id.recharge)
                {
                    AnalyticsTracker.trackEvent(getContext(), AnalyticsEvents.depositRetry);
                    try
                    {
                        if (webView != null)
                        {
                            if (!NetworkUtils.isNetworkConnected(false))
                            {
                                DialogUtils.createNetworkSettingsDialog((Activity) getContext());
                                return;
                            }
                            openPayUrl(currentUrl);
                            showLoading();

                        }
                    }
                    catch (Exception e)
                    {
                        AppLogs.logException(e);
                    }
                }
            }
        };


        rechargeButton.setOnClickListener(clickListener);
    }

}
