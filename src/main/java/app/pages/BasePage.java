/*
 * Base for pages shown inside a hosting activity. Each page owns a FrameLayout container built in
 * the constructor from the hosting SuperActivity, which also becomes its context and receives the
 * page through attachTo. Subclasses fill the container with inflateLayout and look up controls
 * with findView. PageManager drives the lifecycle callbacks, which here only update status. The
 * intent stored on the page takes precedence over the activity's own, and the event bus
 * registration is held in binding so that unregister undoes exactly one register.
 */
package app.pages;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.brasaNex.platform.enums.ActivityStatus;
import com.brasaNex.platform.ui.SuperActivity;

import app.event.bus.EventBus;
import app.event.bus.SubscriptionRegistry;

/**
 * 内部页面基类，所有内部页面需继承该页面
 */
public abstract class BasePage {
    /**
     * Identifier returned by getTag, which turns null into an empty string.
     */
    public String tag ="";
    /**
     * 主容器对象
     */
    public FrameLayout container = null;
    /**
     * 订阅者注册信息
     */
    public SubscriptionRegistry binding = null;
    /**
     * 所在启动活动的Intent
     */
    public Intent intent = null;
    /**
     * 父亲界面所在的Activity对象
     */
    public SuperActivity activity = null;
    /**
     * 当前页面的状态
     */
    public ActivityStatus status = ActivityStatus.Create;

    /**
     * Set to the hosting activity in the constructor; while it is null, inflateLayout returns
     * false and getSystemServiceByName throws.
     */
    public Context  context;
    /**
     * 获取视图容器
     */
    public FrameLayout getContainer() {
        return container;
    }

    /**
     * 创建缺省的视图
     */
    public Boolean inflateLayout(int inLayout) {
        if (context == null) {
            return false;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return null;
        }
        //加载布局文件并直接添加到容器中
        this.rootView = inflater.inflate(inLayout, container, true);
        // With attachToRoot true, inflate returns the root passed in, so rootView ends up being
        // the container itself and the inflated views become its children.
        return rootView != null;
    }

    /**
     * 查找视图内控件
     */
    public <T extends View> T findView(int id) {
        // Returns null until inflateLayout has run; after that it searches the container's tree,
        // so ids from the inflated layout are found.
        return rootView != null ? rootView.findViewById(id) : null;
    }

    /**
     * 在Intent启动本活动以后的参数对象消息
     */
    public Intent getIntent() {
        if (intent != null)//优先使用自定义的内部对象
            return intent;
        // Falls back to the intent that launched the hosting activity; with neither one set the
        // result is null.
        return activity != null ? activity.getIntent() : intent;
    }

    /**
     * 设置保存到本地的Intent对象
     *
     * @param intent
     */
    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public Resources getResources2() {
        if (getContext() == null)
            return null;
        // Prefers the activity's resources and returns null when no context has been set.
        return activity != null ? activity.getResources() : getContext().getResources();
    }

    public Object getSystemServiceByName(String s) {
        if (getContext() == null)
            throw new IllegalStateException("System services not available to Activities before onCreate()");
        // Uses the same lookup order as getResources2; s is a Context service name such as
        // Context.LAYOUT_INFLATER_SERVICE.
        return activity != null ? activity.getSystemService(s) : getContext().getSystemService(s);
    }

    public String getTag() {
        return this.tag != null ? tag : "";
    }

    public SuperActivity getActivity() {
        return activity != null ? activity : null;
    }

    public void attachTo(SuperActivity activity) {
        this.activity = activity;
        // Called from the constructor, so each page is handed to the activity's addBaseView as
        // soon as it is built.
        activity.addBaseView(this);
    }

    public View getFirstChildView() {
        // Reads the container's children, so it returns null before inflateLayout and the inflated
        // layout's top view afterwards.
        if (container.getChildCount() > 0) {
            return container.getChildAt(0);
        }
        return null;
    }

    /**
     * 注册订阅者对象
     *
     * @param inReg
     */
    public synchronized void register(SubscriptionRegistry inReg) {
        // Only the first registry is kept and registered; later calls are ignored until unregister
        // clears binding. Both methods synchronize on the page so that they do not interleave on
        // binding.
        if (binding == null) {
            binding = inReg;
            //向事件总线申请事件通知的注册
            EventBus.getDefault().register(binding);
        }
    }

    /**
     * 向事件总线申请事件通知的取消注册
     */
    public synchronized void unregister() {
        // A second call finds binding null and does nothing.
        if (binding != null) {
            EventBus.getDefault().unregister(binding);
            binding = null;
        }
    }

    /**
     * 初始化页面所传入的参数
     *
     * @param param
     */
    public abstract void applyParams(Object param);

    /**
     * 当前页面是否准备好
     */
    public Boolean isValid() {
        // Subclasses can override this to report a page that is not ready; the base version
        // reports true.
        return true;
    }

    /**
     * 在当前容器上加载的布局视图
     */
    public View rootView;

    /**
     * Context and container are set before attachTo, so the activity receives a page whose
     * container already exists. PageManager finds this constructor by reflection, so a subclass
     * needs a public constructor that takes one SuperActivity argument.
     */
    public BasePage(final SuperActivity activity) {
        //初始化上下文对象
        this.context = activity;
        //初始化容器对象
        container = new FrameLayout(activity);
        attachTo(activity);
    }

    /**
     * 通过所在活动以请求码启动子页面
     */
    public Boolean startActivityForResult(Intent intent, int request) {
        // Returns false without starting anything when no activity is attached; the base
        // onActivityResult ignores the result.
        if (activity == null)
            return false;
        activity.startActivityForResult(intent, request);
        return true;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 通过所在活动启动子页面
     */
    public Boolean startActivity(Intent intent) {
        if (activity != null) {
            activity.startActivity(intent) ;
            return  true;
        }
        return false;
    }

    /**
     * 设置设置当前页面启动的Intent
     */
    public void setLaunchIntent(Intent intent) {
        // Writes the same field as setIntent; PageManager calls it right after constructing a
        // page.
        this.intent = intent;
    }

    public void onStart() {
        // onStart and onResume both mark the page running; PageManager calls onResume, onPause,
        // onStop and onFinish but not onStart.
        status = ActivityStatus.Runing;
    }

    public void onResume() {
        status = ActivityStatus.Runing;
    }

    public void onPause() {
        status = ActivityStatus.Paused;
    }

    public void onStop() {
        this.status = ActivityStatus.Stoped;
    }

    public void onHide() {
        this.status = ActivityStatus.Hidden;
    }

    /**
     * 接收子页面返回的结果，缺省不处理
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回的数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /***
     *  处理按键事件，如果返回true表示处理了
     * @param keyCode
     * @param event
     * @return
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // The default handles no keys.
        return  false;
    }

    public void onFinish() {
        this.status = ActivityStatus.Finish;
    }

    public abstract void destroy();
}
