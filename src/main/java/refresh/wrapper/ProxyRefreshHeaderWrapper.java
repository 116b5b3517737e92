/*
 * Lets a header view serve as a footer. On initialization the wrapped header gets a dynamic proxy
 * of RefreshKernel instead of the real kernel. Three header request calls are made on the proxy
 * first, so invoke records their Method objects in order. Later calls of those methods are
 * redirected to the matching footer requests on the real kernel, and other calls pass straight
 * through. Calls returning RefreshKernel return the proxy, so chained calls stay on it.
 */
package refresh.wrapper;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class ProxyRefreshHeaderWrapper extends RefreshHeaderWrapper implements RefreshFooter, InvocationHandler {

    /**
     * Stays null until onInitialized has recorded the three methods; while it is null, invoke
     * forwards nothing.
     */
    public RefreshKernel refreshKernel;
    public Method setIntMethod;
    public Method noArgMethod;
    public Method booleanMethod;

    public ProxyRefreshHeaderWrapper(View wrapper) {
        super(wrapper);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result = null;
        if (refreshKernel != null) {
            // The recorded header requests are redirected to their footer counterparts
            if (method.equals(setIntMethod)) {
                refreshKernel.requestDrawBackgroundForFooter((Integer) args[0]);
            } else if (method.equals(noArgMethod)) {
                refreshKernel.requestRemeasureHeightForFooter();
            } else if (method.equals(booleanMethod)) {
                refreshKernel.requestNeedTouchEventForFooter((Boolean) args[0]);
            } else {
                result = method.invoke(refreshKernel, args);
            }
        }
        if (method.getReturnType().equals(RefreshKernel.class)) {
            // The first calls on a fresh proxy record which methods to redirect
            if (refreshKernel == null && RefreshKernel.class.equals(method.getDeclaringClass())) {
                if (setIntMethod == null) {
                    setIntMethod = method;
                } else if (noArgMethod == null) {
                    noArgMethod = method;
                } else if (booleanMethod == null) {
                    booleanMethod = method;
                }
            }
            return proxy;
        }
        return result;
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
        if (view instanceof RefreshHeader) {
            RefreshKernel proxy = (RefreshKernel) Proxy.newProxyInstance(RefreshKernel.class.getClassLoader(), new Class[]{RefreshKernel.class}, this);
            proxy.requestDrawBackgroundForHeader(0);
            proxy.requestRemeasureHeightForHeader();
            proxy.requestNeedTouchEventForHeader(false);
            // Set only after the three recording calls, so they are captured instead of being
            // forwarded to the real kernel.
            this.refreshKernel = kernel;
            ((RefreshHeader) view).onInitialized(proxy, height, maxDragHeight);
        } else {
            // A plain view only gets the background color from SmartRefreshLayout params,
            // requested as a footer background.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp instanceof SmartRefreshLayout.LayoutParams) {
                kernel.requestDrawBackgroundForFooter(((SmartRefreshLayout.LayoutParams) lp).backgroundColor);
            }
        }
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        if (view instanceof RefreshFooter) {
            (((RefreshFooter) view)).setNoMoreData(noMoreData);
        }
        // Returns false whatever the wrapped footer does.
        return false;
    }

}
