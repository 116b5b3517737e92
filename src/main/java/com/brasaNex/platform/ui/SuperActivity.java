/*
 * Keeps a status field in step with the activity lifecycle and fans lifecycle calls out to the
 * BasePage objects added through addBaseView. Results go to the permission requester and then
 * every page, key presses only to running pages until one takes them, and onDestroy destroys every
 * page, empties the list and unregisters the single event registry held by registerEvent.
 */
package com.brasaNex.platform.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.app.client.R;
import com.app.client.ui.MainTabUI;
import com.brasaNex.platform.enums.ActivityStatus;
import com.brasaNex.platform.tools.AppLogs;

import java.util.ArrayList;
import java.util.List;

import app.event.bus.EventBus;
import app.event.bus.SubscriptionRegistry;
import app.device.PermissionRequester;
import app.pages.BasePage;
import app.startup.ActivityStack;
import app.startup.AppStarter;

/**
 * Activity base of the app: keeps the pages built on it and hands them the activity results, the
 * key presses and the final destroy; the permission request that sent the user to the settings
 * page gets the activity results too.
 */
public class SuperActivity extends Activity {
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread whichever thread
     * posts it.
     */
    public Handler m_handler = new Handler(Looper.getMainLooper());
    public ActivityStatus ActivityIsRuning = ActivityStatus.Create;
    public boolean firstActivity = false;
    /**
     * Kept free of duplicates by addBaseView; pages receive results, keys and destroy in the order
     * they were first added.
     */
    public List<BasePage> baseViews = new ArrayList<BasePage>();
    public SubscriptionRegistry eventRegistry = null;
    public PermissionRequester permissionRequester = null;

    public void addBaseView(BasePage page) {
        if (!baseViews.contains(page))
            baseViews.add(page);
    }

    public void setFitsSystemWindows(View view, boolean fits) {
        view.setFitsSystemWindows(fits);
    }

    public void setDefaultActivityBackground(BasePage page) {
        page.getContainer().setBackgroundResource(R.drawable.bg_bg_main);
    }

    public void setFullScreen(boolean full) {
        if (full)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Like BasePage.register: the first registry is kept until onDestroy unregisters it.
     */
    public void registerEvent(SubscriptionRegistry registry) {
        // While a registry is held, any other one passed here is never registered with the bus.
        if (eventRegistry == null) {
            eventRegistry = registry;
            EventBus.getDefault().register(registry);
        }
    }

    /**
     * Closes this screen and brings the main tabs up, starting them without the splash when they
     * are gone.
     */
    public void FinshToMainPage() {
        // The main tabs are started only when none are open and this activity is not itself the
        // main tab screen; the extra type = 1 goes with that start.
        if (AppStarter.mainTab == null && !(this instanceof MainTabUI)) {
            Intent intent = new Intent(this, MainTabUI.class);
            intent.putExtra("type", 1);
            startActivity(intent);
        }
        // Runs in both cases, so this screen always closes.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The permission requester gets the result before any page does.
        if (permissionRequester != null)
            permissionRequester.onActivityResult(requestCode, resultCode, data);
        // Iterates a copy, so a page that adds or removes pages in its callback cannot break the
        // loop; an exception from one page is logged and the rest still get the result.
        for (BasePage page : new ArrayList<BasePage>(baseViews)) {
            try {
                page.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                AppLogs.logException(e);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the page on screen gets the key; it consumes it by returning true.
        for (BasePage page : new ArrayList<BasePage>(baseViews)) {
            if (page.status == ActivityStatus.Runing && page.onKeyDown(keyCode, event))
                return true;
        }
        // Reached when no running page took the key, so the activity's default handling applies.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityIsRuning = ActivityStatus.Runing;
    }

    @Override
    protected void onPause() {
        // In pause, stop, finish and destroy the status is set before super runs, so anything
        // called during the transition already sees the new state.
        ActivityIsRuning = ActivityStatus.Paused;
        super.onPause();
    }

    @Override
    protected void onStop() {
        ActivityIsRuning = ActivityStatus.Stoped;
        super.onStop();
    }

    @Override
    public void finish() {
        // Set here, before the lifecycle callbacks that follow a finish, which overwrite it in
        // turn with Paused, Stoped and finally Killed.
        ActivityIsRuning = ActivityStatus.Finish;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        ActivityIsRuning = ActivityStatus.Killed;
        // A copy again, so destroy may change the list; a failing page is logged and every other
        // page is still destroyed.
        for (BasePage page : new ArrayList<BasePage>(baseViews)) {
            try {
                page.destroy();
            } catch (Exception e) {
                AppLogs.logException(e);
            }
        }
        baseViews.clear();
        // The registry is unregistered and cleared so that a later registerEvent could hold a new
        // one.
        if (eventRegistry != null) {
            EventBus.getDefault().unregister(eventRegistry);
            eventRegistry = null;
        }
        ActivityStack.remove(this);
        super.onDestroy();
    }
}
