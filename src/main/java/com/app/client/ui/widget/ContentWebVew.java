/*
 * Shows web content in a WebView stacked under an EmptyDataLayout that covers it until the page
 * loads. initView builds both children, links them so that hiding the empty layout reveals the
 * WebView, configures WebSettings, installs webClient and registers a JavaScript bridge. webClient
 * records failure in loadFailed, switches the empty layout to its error state on failure, hides it
 * when a page finishes and forwards each callback to an optional caller-supplied WebViewClient.
 * After each finished page the image list is fetched from the page script, parsed into imageUrls
 * by the bridge and reported to the ContentListener; handleUrl then uses those URLs to open a
 * photo viewer or another deep link.
 */
package com.app.client.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.brasaNex.core.tools.TextTagContext.ServerTag;
import com.brasaNex.platform.tools.AppLogs;

import java.util.ArrayList;
import java.util.List;

import app.load.callback.SizeReadyCallback;
import app.deeplink.span.DeepLinkUtil;
import app.ui.screen.IntentBuilder;
import app.ui.screen.ScreenUtil;
import app.base.ui.web.settings.WebSettingsHelper;
import app.event.ObjectCallback;
import app.util.JsonUtils;
import app.web.hybrid.js.bridge.JsBridge;
import app.module.content.web.listener.ContentListener;

/**
 * @description: 带空数据提示的WebView
 */
public class ContentWebVew extends FrameLayout {
    /**
     * Created in initView and left GONE; the empty layout's overridden setVisibility makes it
     * visible when the empty layout is hidden.
     */
    public WebVewAutoLayout webView;
    /**
     * Invoked with (1, null) each time a page finishes without an error.
     */
    public ObjectCallback simpleCallBack = null;
    public ContentListener listener = null;
    public EmptyDataLayout emptyLayout = null;
    public JsBridge jsInterface = null;
    public WebViewClient webViewClient = null;
    /**
     * Replaced only by a non-empty parsed list, so an empty or unparseable result keeps the
     * previous list (or null), and that is what the listener receives.
     */
    public ArrayList<String> imageUrls;
    /**
     * When true, photo links open the built-in viewer at the matching index; when false they go to
     * listener.onPhotoClick.
     */
    public boolean autoImageShow = true;
    public String url = "";
    /**
     * Set by onReceivedError and cleared when a page starts loading. While it is set,
     * onPageFinished leaves the error layout showing.
     */
    public boolean loadFailed = false;
    /**
     * Picks the viewer intent in handleUrl: a value above 0 builds a typed intent carrying this
     * id, otherwise a plain URL-list intent is used.
     */
    public long id = 0;
    /**
     * When true, every link not consumed by handleUrl goes to the external browser instead of
     * loading in place.
     */
    public boolean openUrl = false;

    public ContentWebVew(Context context) {
        super(context);
        initView();
    }

    public ContentWebVew(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Clears loadFailed first so that onPageFinished for this load is not suppressed by an error
     * from an earlier one.
     */
    public void loadUrl(String url) {
        loadFailed = false;
        this.url = url;
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Builds the bridge whose jsCallBack acts only on the getImageList code and ignores any other.
     * Page script can reach it through addJavascriptInterface, and requestImageList passes
     * evaluateJavascript results to it directly.
     */
    public final JsBridge createJsInterface() {
        return new JsBridge() {
            @Override
            @JavascriptInterface
            public void jsCallBack(String code, String result) {
                switch (code) {
                    case "getImageList":
                        if (listener != null) {
                            List<String> list = null;
                            if (result != null) {
                                try {
                                    // A JSON array of strings such as ["a.jpg","b.jpg"] yields a
                                    // two-entry list; a parse failure is logged and leaves list
                                    // null.
                                    list = JsonUtils.fromJsonList(result, String.class);
                                }catch (Exception e){
                                    AppLogs.logException(e);
                                }
                            }
                            if (list != null && list.size() > 0) {
                                imageUrls = new ArrayList<>(list.size());
                                imageUrls.addAll(list);
                            }
                            listener.onImageListLoaded(imageUrls);
                        }
                        break;
                }

            }
        };
    }

    /**
     * Returns the index of the first stored image URL that occurs inside url, so a clicked link
     * with extra query text still matches: with ["x/a.jpg", "x/b.jpg"] and url "x/b.jpg?w=1" the
     * result is 1. Returns -1 when there is no list or no match.
     */
    public final int indexOfImageUrl(String url) {
        if (imageUrls != null) {
            for (int i = 0; i < imageUrls.size(); i++) {
                if (url.contains(imageUrls.get(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns true when the link is consumed, which makes shouldOverrideUrlLoading stop the
     * WebView from loading it; nothing is consumed while no listener is set. parseTag classifies
     * the URL and fills the intent extras read below.
     */
    public final boolean handleUrl(String url) {
        if (listener != null) {
            Intent intent = new Intent();
            ServerTag tag = DeepLinkUtil.parseTag(url, intent);
            if (tag.equals(ServerTag.open_photo)) {
                if (autoImageShow) {
                    int index = indexOfImageUrl(intent.getStringExtra("url"));
                    // A photo link with no matching index is still consumed, so the tap opens
                    // nothing.
                    if (index > -1) {
                        if (id > 0) {
                            DeepLinkUtil.open(getContext(), ServerTag.open_photo,
                                    IntentBuilder.buildTypedIntent(imageUrls, index, id, 3, 0L));
                        } else {
                            DeepLinkUtil.open(getContext(), ServerTag.open_photo, IntentBuilder.buildUrlsIntent(imageUrls, index, 0L));
                        }
                    }
                } else {
                    listener.onPhotoClick(intent.getStringExtra("url"));
                }
                return true;
            } else if (!tag.name().equals("NONE")) {
                DeepLinkUtil.handleUrl(getContext(), url, true, true, null);
                return true;
            }
        }
        return false;
    }

    /**
     * 用户获取图片URL集合
     */
    public final void requestImageList() {
        // The 500 ms delay runs after onPageFinished has triggered this. On KitKat and later the
        // script result is routed through jsInterface.jsCallBack, so it follows the same parsing
        // path as a call from the page; on older versions the page function is only invoked and no
        // result is read here.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript("javascript:getImageList()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String result) {
                            if (jsInterface != null) {
                                jsInterface.jsCallBack("getImageList", result);
                            }
                        }
                    });
                } else {
                    webView.loadUrl("javascript:passiveGetImageList()");
                }
            }
        }, 500);
    }

    /**
     * Every constructor calls this before any other method can touch webView or emptyLayout, which
     * are null until it runs.
     */
    public void initView() {
        webView = new WebVewAutoLayout(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        webView.setVisibility(View.GONE);
        addView(webView);

        emptyLayout = new EmptyDataLayout(getContext());
        ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        emptyLayout.setMinimumHeight(ScreenUtil.dpToPxInt(150));
        emptyLayout.setLayoutParams(params1);
        // Linking makes each visibility change of the empty layout set the WebView to the opposite
        // state.
        emptyLayout.setLinkedView(webView);
        // Moves emptyType from -1 to 0, the loading spinner state; the following
        // setVisibility(VISIBLE) returns early because the layout is already visible, so the
        // WebView stays GONE.
        emptyLayout.showContent();
        emptyLayout.setVisibility(View.VISIBLE);

        // Added after the WebView so it draws above it in this FrameLayout.
        addView(emptyLayout);

        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setSupportMultipleWindows(false);
        settings.setBlockNetworkImage(false);
        settings.setBuiltInZoomControls(true);// 启用内置缩放装置
        settings.setJavaScriptCanOpenWindowsAutomatically(true);// 允许js自动打开窗口
        settings.setLoadsImagesAutomatically(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 允许访问文件
        settings.setAllowFileAccess(true);
        //自适应手机屏幕
        settings.setUseWideViewPort(true);

        // The options set below run after the shared helper, so they are applied after its own
        // settings.
        WebSettingsHelper.getInstance().applySettings(webView, getContext());

        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        // This call comes last, so SINGLE_COLUMN is the layout algorithm in effect whichever
        // API-level branch ran above.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);

        // webClient is assigned by its field initializer, which runs before the constructor body
        // calls initView, so it is not null here.
        webView.setWebViewClient(webClient);

        //支持javascript
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        jsInterface = createJsInterface();
        // Exposes jsInterface to page script under a fixed name.
        webView.addJavascriptInterface(jsInterface, "tradekingHelper");

        // Loads only when a URL is already set; loadFailed is cleared so the first finish is not
        // suppressed.
        if (!TextUtils.isEmpty(url)) {
            loadFailed = false;
            webView.loadUrl(url);
        }
        // EmptyDataLayout stores this listener and calls it only for taps on its icon, messages or
        // retry button, and not while it shows the loading state, so a reload starts only from the
        // error or empty state.
        emptyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFailed = false;
                webView.reload();
            }
        });
    }

    public void setAutoImageShow(boolean autoImageShow) {
        this.autoImageShow = autoImageShow;
    }

    /**
     * Overloads View.setId(int) rather than overriding it; the long value only feeds handleUrl.
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * The size callback is installed only while no listener is set. It reads the field at call
     * time, so a later replacement listener still receives size changes without being installed
     * again.
     */
    public void setListener(ContentListener listener) {
        if (this.listener == null) {
            webView.setSizeListener(new SizeReadyCallback() {
                @Override
                public void onSizeReady(int width, int height, int oldWidth, int oldHeight) {
                    if (ContentWebVew.this.listener != null) {
                        ContentWebVew.this.listener.onSizeReady(width, height, oldWidth, oldHeight);
                    }
                }
            });
        }
        this.listener = listener;
    }

    public void setOpenUrl(boolean openUrl) {
        this.openUrl = openUrl;
    }

    public void setSimpleCallBack(ObjectCallback simpleCallBack) {
        this.simpleCallBack = simpleCallBack;
    }

    public void setWebViewClient(WebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }

    /**
     * Wraps the caller's webViewClient: each override does its own work first and then forwards to
     * that client, falling back to the default behaviour when none is set.
     */
    public WebViewClient webClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            if (loadFailed) {
                return;
            }
            // Runs after each successful page, so imageUrls follows the latest page.
            requestImageList();
            // Hiding the empty layout makes the linked WebView visible.
            emptyLayout.setVisibility(View.GONE);
            if (simpleCallBack != null) {
                simpleCallBack.invoke(1, null);
            }
            if (webViewClient != null) {
                webViewClient.onPageFinished(view, url);
            } else {
                super.onPageFinished(view, url);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Order matters: deep links are checked first, then openUrl diverts all remaining
            // links to the browser, and only then is the caller's client asked.
            if (handleUrl(url)) {
                return true;
            } else if (openUrl) {
                DeepLinkUtil.open(getContext(), ServerTag.open_browser, IntentBuilder.buildUrlIntent(url, ""));
                return true;
            } else if (webViewClient != null) {
                return webViewClient.shouldOverrideUrlLoading(view, url);
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loadFailed = false;
            if (webViewClient != null) {
                webViewClient.onPageStarted(view, url, favicon);
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The load is cancelled before delegating, so a caller's client receives a handler
            // that has already been cancelled.
            handler.cancel();
            if (webViewClient != null) {
                webViewClient.onReceivedSslError(view, handler, error);
            } else {
                super.onReceivedSslError(view, handler, error);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The error state appears only if the empty layout is still visible, because
            // setEmptyType ignores calls while it is hidden.
            loadFailed = true;
            if (webViewClient != null) {
                webViewClient.onReceivedError(view, errorCode, description, failingUrl);
            }
            emptyLayout.setEmptyType(1, true);
        }
    };

    /**
     * Asks the page script to stop, then tears down the WebView; after destroy the WebView can no
     * longer be used, so no other method of this class should be called afterwards.
     */
    public void destroyWebView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("javascript:stopLoad()", null);
        } else {
            webView.loadUrl("javascript:stopLoad()");
        }
        webView.removeAllViews();
        webView.destroy();
    }
}
