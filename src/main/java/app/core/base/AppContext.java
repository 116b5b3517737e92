package app.core.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.brasaNex.core.model.overt.ClientShieldInfo;

import java.util.TimeZone;

import app.config.AppConfig;
import app.holder.AppSingleton;
import app.lifecycle.ActivityTracker;
import app.util.JsonUtils;

/**
 * App-wide context holder. The Application calls init(this) first thing in onCreate.
 */
public class AppContext {

    private static AppContext instance;

    /** Server time minus local time in ms, measured by ApiResult.syncServerTime. */
    public static long serverTimeOffset = 0;
    public static String servicePath = "";
    /** The app's own deep-link scheme (the package name); DeepLinkUtil also accepts its fixed scheme name. */
    public static String scheme = "";
    public static String appName = "";

    public Context context;
    public Application application;
    /** The current main activity, set by MainTabUI. */
    public Activity activity;
    public AppSingleton appSingleton;
    public app.settings.AppConfig channelInfo = new app.settings.AppConfig();
    private ClientShieldInfo config;

    /**
     * Created lazily, and synchronized so that two threads cannot make two holders.
     */
    public static synchronized AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    public static void init(Application application) {
        AppContext ctx = getInstance();
        // Only a new Application registers the tracker, so calling init again with the same one
        // does not count activities twice.
        if (ctx.application != application) {
            application.registerActivityLifecycleCallbacks(new ActivityTracker());
        }
        ctx.application = application;
        // Falls back to the Application itself when it has no application context yet.
        ctx.context = application.getApplicationContext() != null ? application.getApplicationContext() : application;
        scheme = application.getPackageName();
        appName = String.valueOf(application.getApplicationInfo().loadLabel(application.getPackageManager()));
    }

    public static Context getContext() {
        return getInstance().context;
    }

    public static Application getApplication() {
        return getInstance().application;
    }

    /** Holder of the current activity (its field activity). */
    public static AppContext getActivityHolder() {
        return getInstance();
    }

    /** Shield flags as last stored under "coreshield"; never null. */
    public static ClientShieldInfo getConfig() {
        if (getInstance().config == null) {
            // reloadShield always stores an object, so the value returned below is never null.
            reloadShield();
        }
        return getInstance().config;
    }

    public static void reloadShield() {
        // Unreadable or missing JSON yields default flags rather than an error.
        ClientShieldInfo info = JsonUtils.parseObject(AppConfig.getStringSetting("coreshield", null), ClientShieldInfo.class);
        getInstance().config = info != null ? info : new ClientShieldInfo();
    }

    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    public static String getVersionName() {
        try {
            Context c = getContext();
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isDebugMode() {
        Context c = getContext();
        // False before init has set a context.
        return c != null && (c.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
