/*
 * Decides whether a refresh layout may start refreshing or loading more. When a delegate is set it
 * is used; otherwise ScrollBoundaryUtil is used with the last stored touch event. The inverted
 * flag changes only the load-more test.
 */
package refresh.wrapper;

import android.view.MotionEvent;
import android.view.View;

import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;
import com.scwang.smartrefresh.layout.util.ScrollBoundaryUtil;

public class DefaultScrollChecker implements ScrollBoundaryDecider {

    public ScrollBoundaryDecider delegate;
    public boolean inverted;
    public MotionEvent motionEvent;

    public void setMotionEvent(MotionEvent motionEvent) {
        this.motionEvent = motionEvent;
    }

    public void setDelegate(ScrollBoundaryDecider delegate) {
        this.delegate = delegate;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    @Override
    public boolean canRefresh(View content) {
        return delegate != null ? delegate.canRefresh(content) : ScrollBoundaryUtil.canRefresh(content, motionEvent);
    }

    @Override
    public boolean canLoadMore(View content) {
        if (delegate != null) {
            return delegate.canLoadMore(content);
        } else if (inverted) {
            // Inverted content may load more once it can no longer scroll down, instead of using
            // the normal bottom check.
            return !ScrollBoundaryUtil.canScrollDown(content, motionEvent);
        } else {
            return ScrollBoundaryUtil.canLoadMore(content, motionEvent);
        }
    }
}
