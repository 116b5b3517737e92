/*
 * Drives the app by hand from a single test method: it builds MainTabUI in steps so the splash can
 * be captured before start, then taps each bar tab in turn. After each tap it either captures the
 * main window or, when the tap started another activity, builds that activity from the intent,
 * captures it and destroys it. show() lays out, draws and saves each screen, and collect() gathers
 * its texts.
 */
package com.app.client.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.server.LocalServers;

/**
 * Runs the program for a person to look at (the README's run command; not one of the tests). It
 * does what the phone and its user would do and nothing more: the servers' replacement runs on
 * this machine, MainTabUI starts from the launcher, the splash runs until the tabs are up, then
 * each tab of the bar is tapped and a screen the app opens is started. Each screen is saved as
 * target/screens/N-name.png, and the texts it shows are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class RunApp {
    @Rule
    public LocalServers servers = new LocalServers();
    /**
     * Numbers the saved files in order, so the first shot is 1-splash.png and the next
     * 2-trade.png.
     */
    int count = 0;

    @Test
    public void run() throws Exception {
        // Registered before the activity is created, so the app's bind of the socket service gets
        // a binder.
        AppSteps.serveSocketService();
        // These two providers are set up under the given authorities before the activity is built.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.app.client.FacebookInitProvider");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.app.client.firebaseinitprovider");
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Only create() at first, so the splash is drawn before start and resume move it on.
        ActivityController<MainTabUI> controller = Robolectric.buildActivity(MainTabUI.class, launcher).create();
        MainTabUI main = controller.get();
        show(main, "splash");
        controller.start().postCreate(null).resume().visible();
        AppSteps.waitUntil(() -> main.m_tabHost.pages.size() == MainTabUI.g_tabCount);
        // Lets the first tab's data and images come in before its screen is taken.
        pause(3000);
        show(main, "trade");
        View[] tabs = {main.m_tabBar.historyTab, main.m_tabBar.walletTab, main.m_tabBar.moreTab, main.m_tabBar.tradeTab};
        String[] names = {"history", "wallet", "more", "trade-again"};
        for (int i = 0; i < tabs.length; i++) {
            shadowOf(main).clearNextStartedActivities();
            tabs[i].performClick();
            pause(1000);
            // A tap either switches the page in place (nothing started) or asks for another
            // activity, which Robolectric records but does not launch.
            Intent opened = shadowOf(main).getNextStartedActivity();
            if (opened == null) {
                show(main, names[i]);
                continue;
            }
            // Throws if the started component is not an Activity.
            Class<? extends Activity> cls = Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, opened).setup();
            pause(1000);
            show(screen.get(), names[i] + "-opens-" + cls.getSimpleName());
            // Taken down so the opened screen does not stay alive through the next tabs.
            screen.pause().stop().destroy();
        }
    }

    /**
     * Waits through waitUntil so the main looper keeps running during the pause; a pause longer
     * than waitUntil's 30 s limit fails the run.
     */
    void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        AppSteps.waitUntil(() -> System.currentTimeMillis() > end);
    }

    /**
     * Saves the activity's window, with the dialogs on top of it that show, and prints their texts.
     */
    void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A window that was never laid out (the splash after create() alone) has width 0, so it is
        // measured and laid out to the display size first.
        if (root.getWidth() == 0) {
            DisplayMetrics size = activity.getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(size.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(size.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, size.widthPixels, size.heightPixels);
        }
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        root.draw(canvas);
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs on top of this activity: a dialog's context wraps the activity it was
            // opened on.
            if (dialog.isShowing() && ((ContextWrapper) dialog.getContext()).getBaseContext() == activity) {
                View top = dialog.getWindow().getDecorView();
                // Dims the screen below with black at alpha 0x99 (153 of 255, about 60%) before
                // the dialog is drawn centred over it.
                canvas.drawColor(0x99000000);
                canvas.save();
                canvas.translate((shot.getWidth() - top.getWidth()) / 2f, (shot.getHeight() - top.getHeight()) / 2f);
                top.draw(canvas);
                canvas.restore();
                texts.append("\n    dialog: ");
                collect(top, texts);
            }
        }
        File file = new File("target/screens/" + (++count) + "-" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(file + "\n    " + texts);
    }

    static void collect(View view, StringBuilder out) {
        // An invisible view's whole subtree is skipped; the rest is walked depth first, keeping
        // non-empty texts in drawing order.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append('[').append(((TextView) view).getText()).append("] ");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }
}
