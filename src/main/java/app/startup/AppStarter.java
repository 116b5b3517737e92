package app.startup;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.app.client.R;
import com.app.client.ui.MainTabUI;
import com.brasaNex.core.model.overt.ClientShieldInfo;
import com.brasaNex.platform.enums.DialogPick;
import com.brasaNex.platform.enums.DialogType;
import com.brasaNex.platform.tools.MediaManager;

import app.bootstrap.AppInitializer;
import app.core.base.AppContext;
import app.device.identity.DeviceCollector;
import app.dialog.MessageDialog;
import app.event.ObjectCallback;
import app.settings.CrashHandler;

/**
 * The application (named in the manifest) and the app-wide start state: the live main tab screen
 * and the exit and restart steps. Its start installs the crash handler, clears the image memory cache
 * and sets up the media folders.
 */
public class AppStarter extends Application {
    public static MainTabUI mainTab = null;
    public static AppStarter application = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: exitApp, called from the static dialog helpers, goes through it.
        application = this;
        // Comes before the other steps, which reach the app context through AppContext. It also
        // registers ActivityTracker.
        AppContext.init(this);
        CrashHandler.getInstance().install(this);
        AppInitializer.initialize();
        MediaManager.initDirs();
    }

    /**
     * Opens the launcher screen again, with the splash or straight to the tabs, and ends this run.
     */
    public void restart(boolean skipSplash) {
        CrashHandler.getInstance().restarting = true;
        Intent intent = new Intent(this, MainTabUI.class);
        // NEW_TASK is required to start an activity from the Application context. CLEAR_TASK drops
        // the old screens of the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // type 1 skips the splash and 0 shows it.
        intent.putExtra("type", skipSplash ? 1 : 0);
        startActivity(intent);
        // The launch is handed to the system before this process is killed.
        exitApp();
    }

    public void exitApp() {
        // Every activity is finished before the kill, the main tabs included.
        ActivityStack.finishAll(true);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Once the start's permissions are granted, the device is described to the server, as the
     * login page does once it has the phone permission.
     */
    public void reportDevice() {
        DeviceCollector.reportAsync();
    }

    public static ClientShieldInfo getClientShieldInfo() {
        return AppContext.getConfig();
    }

    /**
     * Asks whether to leave the app: ok exits, cancel goes back to the callback.
     */
    public static void showConfirmDialog(Activity activity, final ObjectCallback callback) {
        MessageDialog dialog = new MessageDialog(activity);
        // Not cancelable: only ok or cancel answers the question.
        dialog.setCancelable(false);
        dialog.setMessage(R.string.confirm_exit_app);
        dialog.configure(DialogType.ok_cancel, new MessageDialog.DialogCallback() {
            @Override
            public void onPick(DialogPick pick, MessageDialog dialog, Object arg1, Object arg2) {
                if (pick == DialogPick.ok)
                    application.exitApp();
                else if (callback != null)
                    callback.invoke(0, pick);
            }
        });
        dialog.show();
    }

    /**
     * The same question over the given activity, or else over the screen on top.
     */
    public static void showSimpleConfirmDialog(Context context) {
        // A context that is not an Activity falls back to the top of ActivityStack. With no
        // activity open, nothing is shown.
        Object top = context instanceof Activity ? context : ActivityStack.getCurrent();
        if (top instanceof Activity)
            showConfirmDialog((Activity) top, null);
    }
}
