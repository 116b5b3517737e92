/*
 * Adapts any View to the refresh layout's header interface. When the view itself implements
 * RefreshHeader, each callback is forwarded to it. Otherwise the callbacks do nothing and the
 * wrapper supplies defaults: a spinner style read from the layout params or derived from the view
 * height, a header background color from the params, a finish delay of 0 and no horizontal drag.
 * ProxyRefreshHeaderWrapper extends it to act as a footer.
 */
package refresh.wrapper;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

@SuppressLint("RestrictedApi")
public class RefreshHeaderWrapper implements RefreshHeader {

    /**
     * The wrapped view, and the only view the layout gets through getView.
     */
    public View view;
    /**
     * Cache for getSpinnerStyle when the view is not a header; once set, it is returned without
     * checking the layout params again.
     */
    public SpinnerStyle spinnerStyle;

    public RefreshHeaderWrapper(View wrapper) {
        view = wrapper;
    }

    @NonNull
    @Override
    public View getView() {
        return view;
    }

    //<editor-fold desc="实现接口 - RefreshHeader">

    @Override
    @NonNull
    public SpinnerStyle getSpinnerStyle() {
        // The following "if" on the same line as the closing brace is a separate statement, but
        // since this branch returns, it acts like else-if.
        if (view instanceof RefreshHeader) {
            return ((RefreshHeader)view).getSpinnerStyle();
        } if (spinnerStyle != null) {
            return spinnerStyle;
        }

        // A style set in SmartRefreshLayout params takes priority and is cached in the field.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof SmartRefreshLayout.LayoutParams) {
            spinnerStyle = ((SmartRefreshLayout.LayoutParams) lp).spinnerStyle;
            if (spinnerStyle != null) { return spinnerStyle; }
        }

        // A height of 0 or MATCH_PARENT selects Scale; a fixed height such as 120 px falls through
        // to Translate.
        if (lp != null && (lp.height == 0 || lp.height == ViewGroup.LayoutParams.MATCH_PARENT)) {
            return spinnerStyle = SpinnerStyle.Scale;//拉伸移动
        }

        return spinnerStyle = SpinnerStyle.Translate;//平移
    }

    /**
     * A real header gets the kernel and sizes unchanged.
     */
    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
        if (view instanceof RefreshHeader) {
            ((RefreshHeader)view).onInitialized(kernel, height, maxDragHeight);
        } else {
            // For a plain view, only the background color from SmartRefreshLayout params is passed
            // to the kernel.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp instanceof SmartRefreshLayout.LayoutParams) {
                kernel.requestDrawBackgroundForHeader(((SmartRefreshLayout.LayoutParams) lp).backgroundColor);
            }
        }
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        if (view instanceof RefreshHeader) {
            ((RefreshHeader)view).onStartAnimator(refreshLayout, height, maxDragHeight);
        }
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        if (view instanceof RefreshHeader) {
            ((RefreshHeader)view).onReleased(refreshLayout, height, maxDragHeight);
        }
    }

    @Override
    public void onPulling(float percent, int offset, int headerHeight, int extendHeight) {
        if (view instanceof RefreshHeader) {
            ((RefreshHeader)view).onPulling(percent, offset, headerHeight, extendHeight);
        }
    }

    @Override
    public void onReleasing(float percent, int offset, int headerHeight, int extendHeight) {
        if (view instanceof RefreshHeader) {
            ((RefreshHeader)view).onReleasing(percent, offset, headerHeight, extendHeight);
        }
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        if (view instanceof RefreshHeader) {
            ((RefreshHeader)view).onStateChanged(refreshLayout, oldState, newState);
        }
    }

    /**
     * The result is the delay the layout waits after finishing; a plain view returns 0, so there
     * is no extra wait.
     */
    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        if (view instanceof RefreshHeader) {
            return ((RefreshHeader)view).onFinish(layout, success);
        }
        return 0;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        // False for a plain view, so onHorizontalDrag only matters when the view is a real header.
        return (view instanceof RefreshHeader) && ((RefreshHeader) view).isSupportHorizontalDrag();
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
        if (view instanceof RefreshHeader) {
            ((RefreshHeader)view).onHorizontalDrag(percentX, offsetX, offsetMax);
        }
    }

    @Override
    @Deprecated
    public void setPrimaryColors(@ColorInt int... primaryColors) {
        if (view instanceof RefreshHeader) {
            ((RefreshHeader)view).setPrimaryColors(primaryColors);
        }
    }

    //</editor-fold>
}
