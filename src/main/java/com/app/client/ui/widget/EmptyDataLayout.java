/*
 * A placeholder panel that inflates layout_empty_data into itself and shows either a loading
 * spinner or an icon with one or two messages. setEmptyType picks the state: type 0 is loading,
 * and types 1 to 4 set an error or no-data icon and message. The call is ignored while the panel
 * is hidden or already in that type. Its setVisibility override gives an optional linked view the
 * opposite visibility, so hiding the panel reveals the content behind it. Taps on the icon,
 * messages or retry button are forwarded to the listener given to setOnClickListener, except while
 * loading.
 */
package com.app.client.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.app.client.R;

import app.ui.screen.ScreenUtil;
import app.net.http.NetworkUtils;
import app.ui.util.ResourceUtils;

/**
 * @Description: 空数据
 */
public class EmptyDataLayout extends LinearLayout {
    public TextView subMessageView;
    public TextView messageView;
    public ImageView iconView;
    public LinearLayout rootView;
    public LinearLayout emptyContainer;
    public LinearLayout contentLayout;
    /**
     * Set to the opposite visibility whenever this panel's visibility changes.
     */
    public View linkedView = null;
    /**
     * The setOnClickListener override stores the listener here instead of registering it on the
     * panel, so only the child views wired in initClickListeners report taps.
     */
    public OnClickListener clickListener = null;
    /**
     * Starts at -1, which no branch uses, so the first setEmptyType call, including showContent's
     * type 0, is never skipped as a repeat.
     */
    public int emptyType = -1;
    public Context context;
    /**
     * Last top margin applied by setDynamicHeight; used to skip rewriting layout params that have
     * not changed.
     */
    public int dynamicHeight = 0;

    public EmptyDataLayout(Context context) {
        this(context, null);
    }

    public EmptyDataLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyDataLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
        initClickListeners();
    }

    /**
     * Inflating with this panel as root attaches the layout's views to the panel and returns the
     * panel, so rootView is this panel itself.
     */
    public final void initViews() {
        // important! set your user interface layout to the container
        rootView = (LinearLayout) View.inflate(context, R.layout.layout_empty_data, this);
        contentLayout = rootView.findViewById(R.id.empty_content);
        emptyContainer = rootView.findViewById(R.id.empty_loading);
        iconView = rootView.findViewById(R.id.empty_icon);
        messageView = rootView.findViewById(R.id.empty_message);
        subMessageView = rootView.findViewById(R.id.empty_message2);
    }

    public void setLinkedView(View linkedView) {
        this.linkedView = linkedView;
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * Hides the second line when the text is null or empty.
     */
    public void setMessage2(String message2) {
        subMessageView.setText(message2);
        subMessageView.setVisibility(TextUtils.isEmpty(message2) ? View.GONE : View.VISIBLE);
    }

    public void setMessage2(int message2) {
        // Zero or a negative id becomes empty text, which hides the second line.
        setMessage2(message2 > 0 ? ResourceUtils.getString2(message2) : "");
    }

    public void setMessage(int message1) {
        setMessage(ResourceUtils.getString2(message1));
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    public int getEmptyType() {
        return emptyType;
    }

    @Override
    public void setVisibility(int visibility) {
        // Returning on an unchanged value also leaves the linked view untouched:
        // setVisibility(VISIBLE) on a visible panel does not hide the linked view.
        if (getVisibility() == visibility) {
            return;
        }
        super.setVisibility(visibility);
        if (linkedView != null) {
            if (visibility == View.VISIBLE) {
                linkedView.setVisibility(View.GONE);
            } else {
                linkedView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 获取被点击View对应的类型
     */
    public int getViewType(View v) {
        // Codes: 0 for null, 2 for the icon, 3 for the second message, 4 for the first message,
        // and 1 for the panel or any other view, such as the retry button.
        if (v == null) {
            return 0;
        }
        if (v.equals(this)) {
            return 1;
        } else if (v.equals(subMessageView)) {
            return 3;
        } else if (v.equals(iconView)) {
            return 2;
        } else if (v.equals(messageView)) {
            return 4;
        }
        return 1;//默认为点击空数据页面
    }

    public void updateVisibility() {
        // Type 0 is the loading state: the spinner shows and the icon with its messages hides.
        // Every other type shows the icon and messages.
        if (emptyType == 0) {
            contentLayout.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }
    }

    public void setEmptyType(int type, boolean message) {
        // While the panel is hidden the call is dropped entirely, so emptyType keeps its old value
        // and a later reveal shows the previous state.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        if (emptyType == type) {
            return;
        }
        // Stored before updateVisibility, which reads it to choose between loading and content.
        emptyType = type;
        updateVisibility();
        switch (type) {
            case 0:
                // Loading leaves the last icon and message in place while they are hidden.
                return;

            case 1:
                emptyType = type;
                iconView.setImageResource(R.mipmap.ic_empty_error);
                // With message false the previous message text stays.
                if (message) {
                    setMessage(R.string.empty_load_failed);
                }
                break;
            case 2:
                emptyType = type;
                iconView.setImageResource(R.mipmap.ic_empty_data);
                if (message) {
                    setMessage(R.string.empty_no_data);
                }
                break;
            case 3:
                emptyType = type;
                iconView.setImageResource(R.mipmap.ic_empty_history);
                if (message) {
                    setMessage(R.string.empty_no_data);
                }
                break;

            case 4:
                emptyType = type;
                iconView.setImageResource(R.mipmap.ic_empty_records);
                if (message) {
                    setMessage(R.string.empty_no_data);
                }
                break;

            // An unknown type is still stored and shows the content area, but the icon and message
            // are left unchanged.
            default:
                break;
        }
    }

    public void showContent() {
        setEmptyType(0, false);
    }

    public void setEmptyTypeOrOffline(int emptyType) {
        // Without a network the requested type is replaced by 1, the error state, with its
        // message.
        if ( !NetworkUtils.isNetworkAvailable() ) {
            setEmptyType(1, true);
        }else {
            setEmptyType(emptyType, true);
        }
    }

    public final void initClickListeners() {
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are ignored while the loading spinner shows.
                if (emptyType == 0) {
                    return;
                }

                if (clickListener != null) {
                    // The retry button has no case of its own, so it reports this panel, as any
                    // unlisted id would.
                    switch (v.getId()) {
                        case R.id.empty_icon:
                            clickListener.onClick(iconView);
                            break;

                        case R.id.empty_message:
                            clickListener.onClick(messageView);
                            break;

                        case R.id.empty_message2:
                            clickListener.onClick(subMessageView);
                            break;

                        default:
                            clickListener.onClick(EmptyDataLayout.this);
                            break;
                    }
                }

            }
        };

        iconView.setOnClickListener(listener);
        messageView.setOnClickListener(listener);
        subMessageView.setOnClickListener(listener);

        // Looked up here because initViews keeps no field for the retry button.
        findViewById(R.id.empty_retry).setOnClickListener(listener);
    }

    /**
     * 设置高度
     */
    public void setDynamicHeight(View topView) {
        // A null view means no offset; a view that has not been laid out yet reports height 0.
        setDynamicHeight(topView == null ? 0 : topView.getHeight());
    }

    /**
     * 设置高度
     */
    public void setDynamicHeight(int topHeight) {
        // Both containers get the same top margin, so the spinner and the message area sit at the
        // same offset; for example, 120 pushes both down 120 px. The casts assume
        // LinearLayout.LayoutParams.
        if (dynamicHeight != topHeight) {
            LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            p1.topMargin = topHeight;
            contentLayout.setLayoutParams(p1);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) emptyContainer.getLayoutParams();
            param.topMargin = topHeight;
            emptyContainer.setLayoutParams(param);
        }
        dynamicHeight = topHeight;
    }

    /**
     * 单位dp
     */
    public void setIcoSize(int size) {
        // Converts dp to px and sets only the width, leaving the height as is; without
        // setLayoutParams the change is picked up at the next layout pass.
        ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
        layoutParams.width = ScreenUtil.dpToPxInt(size);
    }
}
