/*
 * Abstract page base that runs inside a SuperActivity and forwards the activity lifecycle to the
 * page. onCreate applies saved-state parameters, onNewIntent swaps in the new intent, and destroy
 * unregisters. onPause and onResume report pageName to AnalyticsTracker after the superclass has
 * run. Subclasses should call setPageName before the page first pauses or resumes; otherwise the
 * empty default is reported.
 */
package app.ui.screen;

import android.content.Intent;
import android.os.Bundle;

import com.brasaNex.core.uiBase.activity.BaseActivity;
import com.brasaNex.platform.ui.SuperActivity;

import app.analytics.events.AnalyticsTracker;
import app.pages.BasePage;
import app.session.UserSession;

public abstract class ActivityPresenter extends BasePage {
	public String pageName="";
	
    public ActivityPresenter(SuperActivity activity) {
        super(activity);
    }
    
    /**
     * 设置页面名称，在子类中调用
     */
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * EntityActivity's start of the page: the page builds itself as PageManager's pages do.
     */
    public void onCreate(Bundle savedInstanceState) {
        applyParams(savedInstanceState);
    }

    public void onNewIntent(Intent intent) {
        setIntent(intent);
    }

    @Override
    public void destroy() {
        unregister();
    }
    
    /**
     * 检查用户有无权限
     */
    public boolean checkPermission(int settingtype) {
    	 // Returns false when UserSession.exitToLogin returns false and true otherwise; the two
    	 // true flags and settingtype are passed through unchanged.
    	 if (!UserSession.exitToLogin(getActivity2(), true, true, settingtype)) {
             return false;
         }
         return true;
	}
    
    /**
     * 获取 BaseActivity 对象
     */
    public BaseActivity getActivity2() {
        // If the host activity is not a BaseActivity, this cast throws ClassCastException.
        return (BaseActivity) super.getActivity();
    }
    

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsTracker.validateText(pageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.validateLabel(pageName);
    }
}
