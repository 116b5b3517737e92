/*
 * Host activity that builds one page chosen by the "ViewType" Intent extra, with unknown or
 * missing names becoming NONE, and lays it out by a display mode from PageRouter. The overridden
 * setContentView places content by that mode, so mode 1 needs the root layout created first.
 * Lifecycle events and new intents are forwarded to the page when it is an ActivityPresenter, and
 * an optional callback gets -888 on finish or destroy.
 */
package com.brasaNex.core.uiBase.activity;

import com.app.client.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.brasaNex.core.uiBase.ViewType;
import com.brasaNex.platform.enums.ActivityStatus;
import com.brasaNex.platform.tools.AppLogs;

import app.ui.splash.PageRouter;
import app.event.ObjectCallback;
import app.pages.BasePage;
import app.ui.util.ResourceUtils;
import app.ui.platform.StatusBarUtils;
import app.ui.screen.ActivityPresenter;

public class EntityActivity extends BaseActivity {
	
	////////////////////////////
	public boolean SendDestoryCode = false;
	/**
	 * Receives code -888 with a null payload on finish, or on destroy if finish did not send it.
	 */
	public ObjectCallback ViewCallBack = null;

	public Object MainView = null;

	/**
	 * Created only in mode 1 and null otherwise; setContentView touches it only in that mode.
	 */
	public FrameLayout m_rootLayout = null;

	////////////////
	///// ContainerViewTag 是程序运行中赋值的，并不是配置的
	public ViewType ContainerViewTag = ViewType.NONE;
	public int m_viewTarModel = 0;  /////显示模式：0 默认，1 使用根布局，2 适应系统窗口

	private void createRootLayout(){
        // Full-screen container in the page's background colour that fits system windows,
        // installed with super.setContentView to skip the mode routing below.
        if(m_viewTarModel == 1){  //////处理 沉浸式状态栏
            m_rootLayout = new FrameLayout(this);
            m_rootLayout.setBackgroundColor(ResourceUtils.getColor(PageRouter.getBackgroundColorRes(ContainerViewTag)));
            m_rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            setFitsSystemWindows(m_rootLayout, true);
            super.setContentView(m_rootLayout);
        }
    }
    
    private void setContentSuerView(BasePage view) {
        if(m_viewTarModel == 1 || m_viewTarModel == 2){    ///// 和主题色
            if(view != null)setDefaultActivityBackground(view);
        }
        this.setContentView(view.getContainer());
    }
    
    private void setViewBindContainer() {
    	try {
    		if (MainView == null)
    			return;
    		// Only ActivityPresenter pages are named, attached and created; the name is the enum
    		// constant's name, e.g. VSetting gives "VSetting", and onCreate(null) runs after the
    		// container is attached.
    		if (MainView instanceof ActivityPresenter) {
    			ActivityPresenter item = (ActivityPresenter) MainView;
    			item.setPageName(ContainerViewTag.name());
    			setContentSuerView(item);
    			item.onCreate(null);
    		}
    	} catch (Exception e) {
    		AppLogs.logException(e);
    	}
    }
    
	//////////////////////////////////////
	public Object GetMainView() {
		if (MainView == null)
			return null;
		return MainView;
	}

	@Override
	public void finish() {
		try {
			if (ViewCallBack != null)
				ViewCallBack.invoke(-888, null);
			// Marks the code as sent so onDestroy does not deliver -888 again; if the callback
			// throws, the flag stays false.
			SendDestoryCode = true;
		} catch (Exception e) {
			AppLogs.logException(e);
		}
		super.finish();
	}

	public ActivityStatus getActivityIsRuning() {
		return ActivityIsRuning;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false, true);
		
		Intent intent = getIntent();
		String viewTypeStr = intent.getStringExtra("ViewType");
		ContainerViewTag = ViewType.valueOfDefault(viewTypeStr);
		m_viewTarModel = PageRouter.getViewTarModel(ContainerViewTag);
		if(m_viewTarModel != 0){
		    //非默认模式时设置状态栏颜色
			StatusBarUtils.setStatusBarStyle(this, R.color.white, false);
		}

		// Must run before the page is created and bound, because in mode 1 setContentView adds
		// into m_rootLayout.
		createRootLayout();
		
		MainView = PageRouter.createView(ContainerViewTag, this, intent);
		setViewBindContainer();
	}

	@Override
	public void onDestroy() {
		try {
			if (!SendDestoryCode && ViewCallBack != null)
				ViewCallBack.invoke(-888, null);
		} catch (Exception e) {
			try {
				AppLogs.logException(e);
			} catch (Exception e2) {
				AppLogs.logException(e2);
			}
		}
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Page hook runs before the superclass call; its exceptions are logged so the framework
		// callback still runs.
		try {
			if (MainView != null && MainView instanceof ActivityPresenter) {
				((ActivityPresenter) MainView).onNewIntent(intent);
			}
		} catch (Exception e) {
			AppLogs.logException(e);
		}
		super.onNewIntent(intent);
	}

	@Override
	public void onPause() {
		try {
			if (MainView != null && MainView instanceof ActivityPresenter) {
				((ActivityPresenter) MainView).onPause();
			}
		} catch (Exception e) {
			AppLogs.logException(e);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		try {
			if (MainView != null && MainView instanceof ActivityPresenter) {
				((ActivityPresenter) MainView).onResume();
			}
		} catch (Exception e) {
			AppLogs.logException(e);
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		try {
			if (MainView != null && MainView instanceof ActivityPresenter) {
				((ActivityPresenter) MainView).onStop();
			}
		} catch (Exception e) {
			AppLogs.logException(e);
		}
		super.onStop();

	}

	public void setViewCallBack(ObjectCallback callBack) {
		ViewCallBack = callBack;
	}

	@Override
	public void setContentView(View view) {
        switch(m_viewTarModel){
            case 1:    ///// 和主题色
                // Replaces what the root layout held so only one page shows; a null view just
                // clears it.
                m_rootLayout.removeAllViews();
                if(view != null) m_rootLayout.addView(view);
                break;
            case 2:
                if(view != null){
                    setFitsSystemWindows(view, true);
                    super.setContentView(view);           
                }
                break;
            default:
                if(view != null)super.setContentView(view);
                break;
        }
    }
}
