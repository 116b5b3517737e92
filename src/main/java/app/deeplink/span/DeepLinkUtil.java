/*
 * Recognises in-app deep links and turns each one into a ServerTag, taken from the URI host, plus
 * an Intent whose extras are the URI's query parameters. A deep link starts with either a fixed
 * scheme prefix or the configured app scheme. handleUrl and parseTag take raw strings. dispatch is
 * reached directly, through open, or from handleUrl, and switches on the tag to start screens,
 * open external URLs, pop the activity stack or change the main tab. Main-tab tags go through
 * openMainTab, which either launches the tab screen or reselects a tab on the instance held in
 * AppStarter.mainTab.
 */
package app.deeplink.span;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.app.client.ui.MainTabUI;
import com.app.client.ui.activity.UiRegisiterGroup;
import com.brasaNex.core.tools.TextTagContext.ServerTag;
import com.brasaNex.core.uiBase.ViewClassType;
import com.brasaNex.core.uiBase.ViewType;
import com.brasaNex.platform.tools.AppLogs;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import app.event.ObjectCallback;
import app.analytics.events.AnalyticsEvents;
import app.analytics.events.AnalyticsTracker;
import app.config.AppConfig;
import app.net.host.HostManager;
import app.startup.ActivityStack;
import app.startup.AppStarter;
import app.ui.screen.IntentBuilder;
import app.ui.splash.PageRouter;
import app.core.base.AppContext;

/**
 * 应用的深链接
 */
public class DeepLinkUtil {

    public static String getAppScheme() {
        return AppContext.scheme;
    }

    public static String getSchemeName() {
        return "tradingking";
    }

    public static String getSchemePrefix() {
        return getSchemeName() + "://";
    }

    /**
     * True when s begins with the prefix from getSchemePrefix or with AppContext.scheme followed
     * by "://". startsWith is case-sensitive, so an upper-case scheme is not recognised.
     */
    public static boolean isDeepLink(String s) {
        if (s.startsWith(getSchemePrefix())) {
            return true;
        }
        if(s.startsWith(getAppScheme()+ "://")) {
            return true;
        }
        return false;
    }

    /**
     * 获取对应的TabIndex
     */
    public static int getTabIndex(ServerTag serverTag) {

        // Maps main-tab tags to tab positions: open_main_index and open_main_trade both give 1,
        // open_main_money gives 2 and open_main_me gives 3. NONE and every other tag fall through
        // to -1.
        if (!serverTag.equals(ServerTag.NONE)) {
            switch (serverTag) {
                case open_main_index://首页
                case open_main_trade://交易
                    return 1;
                case open_main_money://资金
                    return 2;
                case open_main_me://我的
                    return 3;
            }
        }

        return -1;
    }

    /**
     * 打开界面
     */
    public static boolean handleUrl(Context context, String s, boolean maintab, boolean invokout, ObjectCallback listener) {
        if (s == null) {
            return false;
        }
        // The result only says whether s looked like a deep link. It stays true when maintab is
        // false, when the host names no known tag, or when parsing or dispatching throws.
        boolean willinvok = isDeepLink(s);
        if (willinvok) {
            try {
                Uri uri = Uri.parse(s);
                Intent extras =buildExtrasIntent(uri);
                if(maintab){
                    // Nothing is dispatched unless maintab is set and the host maps to a real tag;
                    // the query extras travel along to dispatch.
                    ServerTag serverTag = toServerTag(uri.getHost());
                    if(!serverTag.equals(ServerTag.NONE)){
                        dispatch(context, serverTag, extras, listener);
                    }
                }
            } catch (Exception e) {
            }
        }
        return willinvok;
    }

    /**
     * The host must equal a ServerTag constant name exactly, since Enum.valueOf is case-sensitive.
     * For example, "open_help" gives open_help, while "OPEN_HELP", null, an empty host or any
     * unknown name gives NONE.
     */
    public static ServerTag toServerTag(String s) {
        ServerTag serverTag = ServerTag.NONE;
        if (s == null || "".equals(s)) {
            return serverTag;
        }
        try {
            serverTag = Enum.valueOf(ServerTag.class, s);
        } catch (IllegalArgumentException e) {
            serverTag = ServerTag.NONE;
        }
        return serverTag;
    }

    /**
     * 解析URL标记类型
     */
    public static ServerTag parseTag(String s, Intent extras) {
        ServerTag tag = ServerTag.NONE;
        if (s == null) {
            return tag;
        }
        try {
            // Anything that is not a deep link yields NONE and leaves the caller's extras
            // untouched.
            if (!isDeepLink(s)) {
                return tag;
            }
            Uri uri = Uri.parse(s);
            // Query parameters are merged into the caller's Intent only when one is supplied and
            // the URI has a query key, because buildExtrasIntent returns null otherwise.
            if (extras != null) {
                Intent queryExtras = buildExtrasIntent(uri);
                if (queryExtras != null) {
                    extras.putExtras(queryExtras);
                }
            }
            tag = toServerTag(uri.getHost());
        } catch (Exception e) {
        }
        return tag;
    }

    /**
     * Splits the still-encoded query on '&' and takes each name as the text before the pair's
     * first '=', or the whole pair if it has none. The name is decoded only after splitting, so
     * encoded separators inside it do not split it. For "a=1&b&a=2" the pieces give "a", "b" and
     * then "a" again, which the LinkedHashSet drops, so the result is [a, b] in first-seen order.
     */
    public static Set<String> getQueryKeys(Uri uri) {
        String query = uri.getEncodedQuery();
        if (query == null) {
            return Collections.emptySet();
        }
        Set<String> names = new LinkedHashSet<String>();
        int start = 0;
        do {
            int next = query.indexOf('&', start);
            int end = (next == -1) ? query.length() : next;
            int separator = query.indexOf('=', start);
            // An '=' found past this pair's '&' belongs to a later pair, so the name runs to the
            // end of the current pair instead.
            if (separator > end || separator == -1) {
                separator = end;
            }
            String name = query.substring(start, separator);
            names.add(Uri.decode(name));
            // Stepping past the '&' means a trailing '&', as in "a=1&", ends the loop without
            // adding an empty name.
            start = end + 1;
        } while (start < query.length());
        return Collections.unmodifiableSet(names);
    }

    /**
     * Returns null when the URI has no query keys; otherwise it returns a new Intent with one
     * String extra per key. getQueryParameter gives the first decoded value of a repeated key, so
     * "a=1&a=2" stores a as "1". A failure is logged, and whatever Intent was built so far, or
     * null, is returned.
     */
    public static Intent buildExtrasIntent(Uri uri) {
        Intent extras = null;
        try {
            Set<String> set = getQueryKeys(uri);
            if (set != null && set.size() > 0) {
                extras = new Intent();
                for (String s : set) {
                    extras.putExtra(s, uri.getQueryParameter(s));
                }
            }
        } catch (Exception e) {
            AppLogs.logException(e);
        }
        return extras;
    }

    /**
     * Whether the uri is an http(s) page of the app's own host.
     */
    public static boolean isAppPage(Uri uri) {
        // The app's host comes from the cached host URL. The uri qualifies only if its scheme is
        // http or https and its host equals that host, ignoring case.
        String host = Uri.parse(HostManager.getCachedHostUrl(false)).getHost();
        return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                && host != null && host.equalsIgnoreCase(uri.getHost());
    }

    public static void openMainTab(Context context, ServerTag serverTag) {
        int tab_index = DeepLinkUtil.getTabIndex(serverTag);
        // With no running tab screen, MainTabUI is started in a new task, with the tab index
        // passed as the "index" extra. Otherwise the existing tab bar switches in place, and its
        // tabSwitchListener, when set, receives the same index.
        if (AppStarter.mainTab == null) {
            Intent intent = new Intent();
            intent.setClass(context, MainTabUI.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("index", tab_index);
            context.startActivity(intent);
        } else if (AppStarter.mainTab != null && AppStarter.mainTab.getMainMainBar() != null) {
            AppStarter.mainTab.getMainMainBar().applyTabSelection(tab_index, true);
            if (AppStarter.mainTab.getMainMainBar().tabSwitchListener != null) {
                AppStarter.mainTab.getMainMainBar().tabSwitchListener.invoke(tab_index,null);
            }
        }
        // Runs after either branch, including when the running tab screen has no bar and nothing
        // was switched.
        ActivityStack.finishAll(false);
    }

    /**
     * Dispatches with no completion callback; a LinkSpan click without a listener arrives here.
     */
    public static void open(Context context, ServerTag tag, Object o) {
        dispatch(context, tag, o, null);
    }

    /**
     * Only the UiRegisiterGroup and MainTabUI kinds are checked; a null object or any other kind
     * gives false.
     */
    public static boolean isInstanceOfView(Object o, ViewClassType type) {
        if (o == null) {
            return false;
        }
        switch (type) {
            case UiRegisiterGroup:
                if (o instanceof UiRegisiterGroup) {
                    return true;
                }
                break;
            case MainTabUI:
                if (o instanceof MainTabUI) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * 按 ServerTag 分发
     * @param o 可为Intent或url的字符串
     */
    public static void dispatch(Context context, ServerTag tag, Object o, ObjectCallback listener) {
        // Stays null unless o is an Intent; the browser and help cases also accept a plain URL
        // string in o.
        Intent extras = null;
        switch (tag) {
            case open_photo:
            case open_gallery:
            {
                if (o != null && o instanceof Intent) {
                    extras = (Intent) o;
                }
                // Starting for a result needs context to be an Activity for this cast to succeed.
                PageRouter.startForResult(ViewType.AGALLERY, (Activity) context, extras, 176);
            }
            break;
            case close_page:
            {
                ActivityStack.pop();
            }
            break;
            case open_login:
            case open_register:
            {
                if (o != null && o instanceof Intent) {
                    extras = (Intent) o;
                }
                // The login/register group is not started again when it is already the current
                // screen.
                if (!isInstanceOfView(ActivityStack.getCurrent(), ViewClassType.UiRegisiterGroup)) {
                    PageRouter.startClass(UiRegisiterGroup.class, (Activity) context, extras, 0);
                }
            }
            break;
            case open_read_page:
            {
                // Opens the read page with builder value 1; open_read_rules uses 2 instead.
                PageRouter.open(ViewType.VReadData, context, IntentBuilder.buildNoFinceIntent(1));
            }
            break;
            case open_web_page:
            {
                try {
                    if (o != null) {
                        if (o instanceof Intent) {
                            extras = (Intent) o;
                        }
                        final String url = extras.getStringExtra("url");
                        // A link opens only the app's own pages here.
                        if (!TextUtils.isEmpty(url) && !isAppPage(Uri.parse(url))) {
                            // This break leaves the whole switch, so a url outside the app's host
                            // opens nothing, but the listener below still runs.
                            break;
                        }
                        final String urlcontent = extras.getStringExtra("urlcontent");
                        final String cfg = extras.getStringExtra("cfg");
                        final String menu = extras.getStringExtra("menu");
                        String title = extras.getStringExtra("title");
                        Intent it = IntentBuilder.buildContentIntent(title, url, urlcontent);
                        // The "cfg" extra is forwarded under the key "cif", while "menu" keeps its
                        // name.
                        it.putExtra("cif", cfg);
                        it.putExtra("menu", menu);
                        PageRouter.open(ViewType.VReadData, context, it);
                    }
                } catch (Exception e) {
                }
            }
            break;
            case open_browser:
            {
                try {
                    // A url may come from an Intent's "url" extra, where a "close" value of 1 pops
                    // the current page after the viewer starts. It may also be o itself when o is
                    // a String. An empty url opens nothing.
                    int closeself = 0;
                    String url = "";
                    if (o != null) {
                        if (o instanceof Intent) {
                            extras = (Intent) o;
                        }
                        if (extras != null) {
                            url = extras.getStringExtra("url");
                            closeself = extras.getIntExtra("close", 0);
                        } else {
                            if (o instanceof String) {
                                url = (String) o;
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent();
                        // ACTION_VIEW hands the URL to whatever external app handles it; if no app
                        // can, the exception is swallowed by the catch below.
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        context.startActivity(intent);
                        if (closeself == 1) {
                            ActivityStack.pop();
                        }
                    }

                } catch (Exception e) {
                }
            }
            break;
            case unused_12:
            {
                // For this tag only the extras are picked up; no screen is opened.
                if (o != null && o instanceof Intent) {
                    extras = (Intent) o;
                }
            }
            break;
            // All four main-tab tags end in openMainTab, and getTabIndex picks which tab to show.
            case open_main_index:
            case open_main_trade:
            case open_main_money:
            {
                openMainTab(context, tag);
            }
            break;
            case open_main_me:
            {
                openMainTab(context, tag);
            }
            break;
            case open_read_rules:
            {
                PageRouter.open(ViewType.VReadData, context, IntentBuilder.buildNoFinceIntent(2));
            }
            break;
            case open_help:
            {
                try {
                    // The help click is tracked before any URL is chosen, even if nothing ends up
                    // opened.
                    AnalyticsTracker.trackEvent(context,AnalyticsEvents.btnClickHelp);
                    // The configured help URL is the default. An Intent replaces it with its "url"
                    // extra, which may be absent, and a String replaces it outright.
                    String url = AppConfig.getHelpUrlWhatsapp();
                    if (o != null) {
                        if (o instanceof Intent) {
                            extras = (Intent) o;
                        }
                        if (extras != null) {
                            url = extras.getStringExtra("url");
                        }else{
                            if(o instanceof String){
                                url = (String) o;
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                }
            }
            break;
        }

        // Called with 0 and the tag whenever the switch finishes normally; an exception thrown
        // outside the caught blocks skips it.
        if (listener != null) {
            listener.invoke(0, tag);
        }
    }

}
