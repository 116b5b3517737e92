/*
 * Keeps an ordered list of PageItem slots and shows one at a time inside a shared FrameLayout.
 * showPage builds a page lazily by reflection the first time its slot is shown, then swaps the
 * container views and calls onPause on the old page and onResume on the new one. destroyAll stops
 * every built page and resets the manager. setContainer must be called before pages are shown or
 * destroyed, since both paths write to the container.
 */
package app.pages;

import android.util.Log;
import android.widget.FrameLayout;

import com.brasaNex.platform.tools.AppLogs;
import com.brasaNex.platform.ui.SuperActivity;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 负责管理各个page实例的加载、显示和管理各个page的生命周期
 */
public class PageManager {

    public SuperActivity activity;
    public List<PageItem> pages = new ArrayList<>(2);
    /**
     * -1 means no page is shown; showPage and destroyAll keep it either within pages or at -1.
     */
    public int currentIndex = -1;
    public FrameLayout container;

    public void destroyAll(boolean isDestroy) {
        try {
            for (PageItem item : pages) {
                if (item.isCreated()) {
                    try {
                        BasePage p = item.getPage();
                        if (p != null) {
                            p.onStop();
                            // onStop runs first in both cases; isDestroy then selects destroy, as
                            // used by release, or onFinish.
                            if (isDestroy) {
                                p.destroy();
                            } else {
                                p.onFinish();
                            }
                        }
                    } catch (Exception ex) {
                        AppLogs.logException(ex);
                    }
                }
            }
        } catch (Exception ex) {
            AppLogs.logException(ex);
        }
        // Reached even when pages threw, because each page's exception is logged and the loop
        // moves on. Clearing the views and resetting currentIndex to -1 means the next showPage
        // treats every index as new.
        pages.clear();
        container.removeAllViews();
        currentIndex = -1;
    }

    /**
     * 添加page
     */
    public void addPage(PageItem item) {
        this.pages.add(item);
    }

    /***
     * 当前页面所在的坐标索引
     *
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * 创建新的页面项
     *
     * @param page_type
     */
    public PageItem createPage(String page_type) {
        return new PageItem(page_type);
    }

    public void setContainer(FrameLayout f) {
        this.container = f;
    }

    public void release() {
        destroyAll(true);
    }

    /***
     * 让pageInx坐标的页面显示
     *
     * @param pageInx
     */
    public void showPage(int pageInx) {
        // Out-of-range indexes and the index already shown are ignored, so a repeated call does
        // not pause the page again or add its views a second time.
        if (pageInx < 0 || pageInx >= pages.size())
            return;
        if (pageInx == currentIndex)
            return;
        if (pageInx != -1) {
            final int oldIndex = currentIndex;
            BasePage old = null;
            boolean oldCreate = false;
            if (oldIndex >= 0 && oldIndex < pages.size()) {
                PageItem pitem = pages.get(currentIndex);
                old = pitem.getPage();
                oldCreate  = pitem.isCreated();
            }
            currentIndex = pageInx;
            final PageItem item = pages.get(currentIndex);
            BasePage np = null;
            if (!item.isCreated()) {
                try {
                    // Scans the public constructors for one that takes a single SuperActivity or
                    // subclass parameter and calls it with the manager's activity. If none matches
                    // or construction throws, np stays null and the slot stays uncreated, so the
                    // next showPage tries again.
                    Constructor<?>[] cs = item.getPageClass().getConstructors();
                    if (cs != null && cs.length > 0) {
                        for (Constructor<?> c : cs) {
                            Class<?>[] ac = c.getParameterTypes();
                            if (ac != null && ac.length == 1 && SuperActivity.class.isAssignableFrom(ac[0])) {
                                //检测出是否是SuperActivity类参数
                                item.setPage(null);
                                Constructor<?> csx = item.getPageClass().getConstructor(ac[0]);
                                csx.setAccessible(true);
                                np = (BasePage) csx.newInstance(activity);
                                item.setPage(np);
                                // The intent is set before applyParams, so the page can read it
                                // through getIntent while it initializes.
                                np.setLaunchIntent(item.getIntent());
                                np.applyParams(null);
                                item.setCreated(true);
                                break;
                            }
                        }
                    }//end if
                } catch (Exception ex) {
                    AppLogs.logException(ex);
                }

                if (np == null) {
                    AppLogs.logWithLevel(Log.ERROR,"wowoption_platform","There is no way to implement the SuperActivity.clss parameter in your view.");
                }
            } else {
                np = pages.get(pageInx).getPage();
            }
            // The old page is paused, not stopped, so it keeps its state and is reused without
            // being rebuilt when it is shown again.
            if (old != null && oldCreate) {
                //old刚在hide到新的活动到前端，所以先暂停
                old.onPause();
            }
            if (np != null) {
                //加入并显示对应的页面容器
                container.addView(np.getContainer(), new FrameLayout.LayoutParams(-1, -1));
                //让新页面的容器获得焦点
                np.getContainer().requestFocus();
                if (old != null) {
                    container.removeView(old.getContainer());
                }
                np.onResume();
            } else {
                // With no page to show, the container is emptied while currentIndex still points
                // at the requested slot.
                container.removeAllViews();
            }
            container.postInvalidate();
        }
    }

    public PageManager(SuperActivity main) {
        this.activity = main;
    }
}
