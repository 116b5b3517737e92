/*
 * Base activity that puts each created activity on ActivityStack, keeps screen metrics current,
 * notifies the analytics tracker on pause and resume, and offers helpers for delayed finishing and
 * backgrounds. Every onCreate path ends in setCreateInit. The SetActivityBackBound overloads all
 * end in the resource-id or Drawable form, and each paints the window when the view is null and
 * the view otherwise.
 */
package com.brasaNex.core.uiBase.activity;

import com.app.client.R;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.brasaNex.platform.enums.ActivityStatus;
import com.brasaNex.platform.tools.AppLogs;
import com.brasaNex.platform.ui.SuperActivity;

import java.util.Timer;
import java.util.TimerTask;

import app.startup.ActivityStack;
import app.image.BitmapUtils;
import app.analytics.events.AnalyticsTracker;
import app.ui.screen.ScreenUtil;

public class BaseActivity extends SuperActivity {

    /**
     * Uses the main background resource; pass null to paint the whole window.
     */
    public void SetActivityBackBound(View view) {
        SetActivityBackBound(R.drawable.bg_bg_main, view);
    }

    /**
     * Finishes after millis milliseconds through the inherited m_handler when it exists; otherwise
     * a Timer fires on its own thread, so finish is passed back to the UI thread with
     * runOnUiThread. Scheduling errors are only logged.
     */
    public void finishWait(long millis) {
        try {
            if (m_handler != null) {
                m_handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BaseActivity.this.finish();
                    }
                }, millis);
            } else {
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        BaseActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BaseActivity.this.finish();
                            }
                        });
                    }
                }, millis);
            }

        } catch (Exception e) {
            AppLogs.logException(e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes cached screen metrics so size-based code, such as the full-screen background
        // loading below, sees the new dimensions after rotation or resize.
        ScreenUtil.initMetrics(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCreateInit(savedInstanceState, false, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsTracker.prepare(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.release(this);
    }

    /**
     * Shared tail of each onCreate variant, run after super.onCreate: it stores the quick-back
     * flag, makes sure screen metrics exist, marks the status as Create and pushes the activity
     * onto ActivityStack.
     */
    public void setCreateInit(Bundle savedInstanceState, boolean isGoBackQuicklyFirstActivity,
        boolean isTransceiverActivity) {
        firstActivity = isGoBackQuicklyFirstActivity;
        ScreenUtil.ensureInit();
        ActivityIsRuning = ActivityStatus.Create;
        ActivityStack.push(this);
    }

    // /////////////////// 设置背景 ////////////////////
    public void SetActivityBackBound(int resId, View view) {
        if (view == null) {
            this.getWindow().setBackgroundDrawableResource(resId);
        } else {
            view.setBackgroundResource(resId);
        }
    }

    // /////////////////// 设置背景  end ////////////////////
    public void onCreate(Bundle savedInstanceState, boolean isTransceiverActivity) {
        // Delegates to the three-argument form with the quick-back flag off.
        onCreate(savedInstanceState, false, isTransceiverActivity);
    }

    public void SetActivityBackBound(String frontName, int resId, View view) {
        // Decodes the named image at the current screen width and height; when that yields null
        // the resource id is used instead.
        BitmapDrawable drawable = BitmapUtils.loadDrawable(frontName, ScreenUtil.screenWidth, ScreenUtil.screenHeight);
        if (drawable != null) {
            SetActivityBackBound(drawable, view);
        } else {
            SetActivityBackBound(resId, view);
        }
    }

    public void onCreate(Bundle savedInstanceState, boolean isGoBackQuicklyFirstActivity, boolean isTransceiverActivity) {
        super.onCreate(savedInstanceState);
        setCreateInit(savedInstanceState, isGoBackQuicklyFirstActivity, isTransceiverActivity);
    }

    public void SetActivityBackBound(Bitmap bitmap, View view) {
        SetActivityBackBound(BitmapUtils.toDrawable(bitmap), view);
    }

    public void SetActivityBackBound(Drawable drawable, View view) {
        if (view == null) {
            this.getWindow().setBackgroundDrawable(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

}
