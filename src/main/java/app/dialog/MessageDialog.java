/*
 * Shows an alert-style dialog built from one inflated layout whose title, icon, optional header
 * lines, content area and ok/cancel buttons are looked up once in the constructor. Callers pick
 * the buttons and callback with configure, fill the content area with setMessage or
 * setContentView, then call show(), which reads the button visibility that configure set. Button
 * clicks go through one shared listener to DialogCallback. Back or outside-touch cancels go
 * through internalCancelListener, which sends them to the same callback or to the caller's
 * OnCancelListener. The buttonPicked flag links the two paths.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.R;
import app.ui.util.ResourceUtils;
import app.ui.screen.ScreenUtil;
import com.brasaNex.platform.enums.DialogPick;
import com.brasaNex.platform.enums.DialogType;
import com.brasaNex.platform.enums.DialogsIco;
import com.brasaNex.platform.tools.AppLogs;

public class MessageDialog extends BaseDialog {
    public LinearLayout rootView = null;
    public LinearLayout buttonBar = null;
    public LinearLayout contentLayout = null;
    public TextView headerText = null;
    public TextView subtitleText = null;
    public LinearLayout okButton = null;
    public LinearLayout cancelButton = null;
    public DialogCallback callback = null;
    public TextView titleView = null;
    public ImageView iconView = null;
    /**
     * When true, show() sets the button bar's visibility and button backgrounds from whichever
     * buttons are visible.
     */
    public boolean autoAdaptButtons = true;
    /**
     * When false, only the cancel button closes the dialog; the ok button just reports its pick.
     */
    public boolean closeOnButtonClick = true;
    public TextView messageView = null;
    /**
     * Also makes resetState keep the callback, so a later cancel can still reach it.
     */
    public boolean callbackOnCancel = false;
    public OnCancelListener cancelListener = null;
    /**
     * This is the listener actually registered on the superclass; cancelListener only holds the
     * caller's listener, which it forwards to.
     */
    public OnCancelListener internalCancelListener = null;
    /**
     * Set when a button has reported a pick, so internalCancelListener does not also report a
     * cancel pick for the same close.
     */
    public boolean buttonPicked = false;

    /**
     * Picks are told apart by view id, so only the two button views registered in configure report
     * anything.
     */
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (callback != null) {
                if (view.getId() == R.id.dialog_ok_icon) {
                    buttonPicked = true;
                    callback.onPick(DialogPick.ok, MessageDialog.this, null, null);
                } else if (view.getId() == R.id.dialog_cancel_icon) {
                    buttonPicked = true;
                    callback.onPick(DialogPick.cancel, MessageDialog.this, null, null);
                }
            }

            // The cancel button always closes the dialog, and state is reset after closing only
            // when resetOnDismiss is set.
            if (closeOnButtonClick || view.getId() == R.id.dialog_cancel_icon) {
                dismissDialog(false);
                if (resetOnDismiss) resetState();
            } else {
                // The dialog stays open, so a later cancel by back or an outside touch is reported.
                buttonPicked = false;
            }
        }
    };
    /**
     * Shown only when both buttons are visible, as the separator between them.
     */
    public ImageView dividerIcon;

    public MessageDialog(Context context) {
        super(context, R.style.DialogTheme);
        this.context = context;
        window = getWindow();
        // With a null context rootView stays null, so setTitle and configure do nothing.
        if (rootView == null && this.context != null) {
            rootView = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.global_alert_dialog, null);
            headerText = rootView.findViewById(R.id.dialog_head_text);
            subtitleText = rootView.findViewById(R.id.dialog_subtitle_text);
            okButton = rootView.findViewById(R.id.dialog_ok_icon);
            cancelButton = rootView.findViewById(R.id.dialog_cancel_icon);
            buttonBar = rootView.findViewById(R.id.dialog_button_panel);
            contentLayout = rootView.findViewById(R.id.dialog_content_layout);
            titleView = rootView.findViewById(R.id.dialog_title_view);
            iconView = rootView.findViewById(R.id.dialog_title_icon);
            dividerIcon = rootView.findViewById(R.id.dialog_divider_icon);
            setTitle(R.string.app_name);
            updateIcon(DialogsIco.Logo);
            setTitleBesideIcon(false);
        }
        // A width of 0 leaves the window width as it is and only applies full alpha and centre
        // gravity.
        applyWindowParams(0);
    }

    /**
     * These static readers let the cancel lambda read the fields at cancel time rather than when
     * the lambda was registered.
     */
    public static boolean isCloseOnClick(MessageDialog dialog) {
        return dialog.closeOnButtonClick;
    }

    public static boolean isCallbackOnCancel(MessageDialog dialog) {
        return dialog.callbackOnCancel;
    }

    public static DialogCallback getCallback(MessageDialog dialog) {
        return dialog.callback;
    }

    public static OnCancelListener getCancelListener(MessageDialog dialog) {
        return dialog.cancelListener;
    }

    /**
     * Only sets up the buttons, with no callback; it does not put the dialog on screen.
     */
    public void show(DialogType dt) {
        configure(dt, null);
    }

    /**
     * With both buttons visible they get left and right selectors. With one, it gets the single
     * selector. With none, only the divider is hidden.
     */
    public void updateButtonBackgrounds() {
        if (okButton.getVisibility() == View.VISIBLE && cancelButton.getVisibility() == View.VISIBLE) {
            okButton.setBackgroundResource(R.drawable.selector_doubledialog_left_selector);
            cancelButton.setBackgroundResource(R.drawable.selector_doubledialog_right_selector);
            dividerIcon.setVisibility(View.VISIBLE);
        } else {
            if (cancelButton.getVisibility() == View.VISIBLE)
                cancelButton.setBackgroundResource(R.drawable.selector_singledialog_selector);
            else if (okButton.getVisibility() == View.VISIBLE)
                okButton.setBackgroundResource(R.drawable.selector_singledialog_selector);
            dividerIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void cancel() {
        // Unlike a button click, this path resets state before closing.
        dismissDialog(resetOnDismiss);
    }

    /**
     * Returns false only when contentLayout is missing; otherwise a plain TextView is left as the
     * only child of contentLayout.
     */
    public final boolean prepareMessageView() {
        if (contentLayout == null) return false;

        // The exact class is compared, so a TextView subclass left in messageView is replaced by a
        // plain TextView, as is one that setContentView took out of contentLayout; any views in
        // contentLayout are removed.
        if (messageView == null || messageView.getClass() != TextView.class || messageView.getParent() != contentLayout) {
            if (contentLayout.getChildCount() > 0) contentLayout.removeAllViews();

            messageView = new TextView(context);
            messageView.setAutoLinkMask(Linkify.WEB_URLS);
            messageView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
            messageView.setGravity(Gravity.CENTER);
            messageView.setTextSize(15);
            messageView.setMaxEms(10);
            // For example, a 720 px wide screen gets 1.5 extra line spacing.
            if (ScreenUtil.screenWidth >= 800)
                messageView.setLineSpacing(2.5f, 1.2f);
            else if (ScreenUtil.screenWidth >= 480)
                messageView.setLineSpacing(1.5f, 1.2f);
            else
                messageView.setLineSpacing(1.2f, 1.2f);
            messageView.setPadding(1, 0, 1, 0);
            contentLayout.addView(messageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Colour and visibility are reapplied even when the existing view is reused.
        messageView.setTextColor(ResourceUtils.getColor(R.color.colorPrimaryDark));
        messageView.setVisibility(View.VISIBLE);

        return true;
    }

    public void setHeaderResources(int headerResId, int subTitleResId) {
        headerText.setText(headerResId);
        subtitleText.setText(subTitleResId);
    }

    /**
     * A null argument leaves that line's current text unchanged.
     */
    public void setHeaderStrings(String headerString, String subTitleString) {
        if (headerString != null) headerText.setText(headerString);
        if (subTitleString != null) subtitleText.setText(subTitleString);
    }

    /**
     * Registers at most once. At cancel time the callback gets a cancel pick only if
     * callbackOnCancel is on, a callback is set and no button was picked; in every other case
     * cancelListener is called if present.
     */
    public void ensureCancelListener() {
        if (internalCancelListener == null) {
            internalCancelListener = dialog -> {
                if (isCallbackOnCancel(this) && getCallback(MessageDialog.this) != null && !buttonPicked)
                    getCallback(MessageDialog.this).onPick(DialogPick.cancel, MessageDialog.this, null, null);
                else if (getCancelListener(MessageDialog.this) != null) getCancelListener(MessageDialog.this).onCancel(dialog);
            };
            super.setOnCancelListener(internalCancelListener);
        }
    }

    public void setCallbackOnCancel(boolean callbackOnCancel) {
        this.callbackOnCancel = callbackOnCancel;

        // Turning the flag off does not unregister anything, because the lambda checks the flag
        // when it runs.
        if (callbackOnCancel && internalCancelListener == null) ensureCancelListener();
    }

    // Sizes the content area from the message text width, bounded by the screen width
    public void adjustContentWidth(boolean isMessage) {
        // Width starts at 0 for non-message content. Content width is 90% of the screen, e.g. 1080
        // px gives 972: a 1000 px message is capped at 972 and a 300 px one becomes 872. At 800 px
        // it becomes 480. Below 480 px a message keeps its measured width.
        float width = 0;
        if (isMessage)
            width = ScreenUtil.measureTextWidth(messageView.getText().toString(), messageView.getPaint());

        if (width > getContentWidth())
            width = getContentWidth();
        else if (ScreenUtil.screenWidth >= 1080)
            width = getContentWidth() - 100;
        else if (ScreenUtil.screenWidth >= 800)
            width = 480;
        else if (ScreenUtil.screenWidth >= 480)
            width = getContentWidth();
        else if (!isMessage)
            width = getContentWidth();

        ((LinearLayout.LayoutParams) contentLayout.getLayoutParams()).width = (int) width;
    }

    /**
     * The layout is inflated without a parent; null layoutParams means the width is sized by
     * adjustContentWidth(false).
     */
    public void setContentLayout(int layoutId, ViewGroup.LayoutParams layoutParams) {
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(view, layoutParams);
    }

    public void setIcon(Object icon) {
        if (iconView != null) {
            // The icon is hidden when it is null or ToastHelper.applyImage reports failure.
            if (icon == null || !ToastHelper.applyImage(iconView, icon))
                iconView.setVisibility(View.GONE);
            else
                iconView.setVisibility(View.VISIBLE);
        }
    }

    public void updateIcon(DialogsIco ico) {
        if (iconView == null) return;

        // All four named icons map to the same logo; every other value hides the icon.
        switch (ico) {
            case General:
            case Logo:
            case Error:
            case Warning:
                setIcon(R.mipmap.logo);
                break;
            default:
                iconView.setVisibility(View.GONE);
        }
    }

    /**
     * show() calls this with false, so it hides any icon set earlier; the anchor 0 in the else
     * branch drops the RIGHT_OF placement.
     */
    public void setTitleBesideIcon(boolean value) {
        titleBesideIcon = value;

        if (value) {
            ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, R.id.dialog_title_icon);
            iconView.setVisibility(View.VISIBLE);
        } else {
            ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, 0);
            iconView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This calls super directly because the overridden setContentView would put rootView into
        // contentLayout instead of making it the window content.
        super.setContentView(rootView, new ViewGroup.LayoutParams(getContentWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void resetState() {
        // Clears the title and hides the icon through the DialogsIco.None default branch.
        if (!callbackOnCancel) callback = null;

        setCancelable(true);
        setTitle(null);
        updateIcon(DialogsIco.None);
    }

    public int getContentWidth() {
        // Integer division: 1080 px gives 1080 - 108 = 972.
        return ScreenUtil.screenWidth - (ScreenUtil.screenWidth / 10);
    }

    @Override
    public void setContentView(int layoutId) {
        // The layout goes into contentLayout, so the title and buttons stay in place.
        setContentLayout(layoutId, null);
    }

    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        // The caller's listener is stored, not registered; internalCancelListener forwards to it.
        cancelListener = listener;
        ensureCancelListener();
    }

    @Override
    public void setTitle(CharSequence title) {
        if (rootView != null) {
            // A null title is shown as empty text.
            if (title != null)
                titleView.setText(title.toString());
            else
                titleView.setText("");
        }
    }

    @Override
    public void show() {
        setTitleBesideIcon(false);
        if (autoAdaptButtons) {
            if (okButton == null || cancelButton == null || buttonBar == null)
                buttonBar.setVisibility(View.INVISIBLE);
            else if (okButton.getVisibility() != View.VISIBLE && cancelButton.getVisibility() != View.VISIBLE)
                buttonBar.setVisibility(View.INVISIBLE);
            else {
                // Backgrounds are only updated when at least one button is visible.
                buttonBar.setVisibility(View.VISIBLE);
                updateButtonBackgrounds();
            }
        }
        // A failure to show is logged, not thrown, so callers cannot tell whether the dialog
        // appeared.
        try {
            super.show();
        } catch (Exception ex) {
            AppLogs.logException(ex);
        }
    }

    /**
     * Both buttons are hidden first, so each call fully replaces the previous button set.
     * ok_cancel appears in both switches and shows both buttons; ok shows only ok, and cancel
     * shows only cancel.
     */
    public void configure(DialogType type, DialogCallback callback) {
        if (rootView == null) return;

        buttonPicked = false;
        this.callback = callback;
        okButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        // With None, both buttons stay hidden; click listeners set by earlier calls stay on the
        // hidden views.
        if (type == DialogType.None) return;
        switch (type) {
            case ok:
            case ok_cancel:
                okButton.setVisibility(View.VISIBLE);
                okButton.setOnClickListener(buttonClickListener);
            default:
                break;
        }
        switch (type) {
            case ok_cancel:
            case cancel:
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setOnClickListener(buttonClickListener);
            default:
                break;
        }
    }

    public void dismissDialog(boolean reset) {
        // The reset runs before the cancel so listeners see the cleared state.
        if (reset) resetState();
        super.cancel();
    }

    public void applyWindowParams(int width) {
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.alpha = 1.0F;
        attributes.gravity = Gravity.CENTER;
        if (width != 0) attributes.width = width;
        // The finished attributes are handed to the overload that takes them.
        applyWindowParams(attributes);
    }

    public void setMessage(String message) {
        if (prepareMessageView()) {
            messageView.setText(message == null ? "" : message);
            // Messages longer than maxFit are left-aligned. For example, a 20-character message
            // stays centred on a 1080 px screen (maxFit 22) but is left-aligned at 720 px (maxFit
            // 14). A null message is shown empty and centred.
            int maxFit = 14;
            if (ScreenUtil.screenWidth >= 1080)
                maxFit = 22;
            else if (ScreenUtil.screenWidth >= 800)
                maxFit = 18;

            if (message != null && message.length() > maxFit)
                messageView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            else
                messageView.setGravity(Gravity.CENTER);

            adjustContentWidth(true);
        }
    }

    public void setMessage(int messageId) {
        setMessage(ResourceUtils.getString2(messageId));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        if (contentLayout == null) return;

        // The area is cleared even when view is null, so passing null empties it. This also
        // detaches messageView, so the next setMessage builds a new one.
        if (contentLayout.getChildCount() > 0) contentLayout.removeAllViews();

        if (view == null) return;

        if (layoutParams == null) {
            adjustContentWidth(false);
            contentLayout.addView(view);
        } else {
            contentLayout.addView(view, layoutParams);
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (rootView != null) titleView.setText(ResourceUtils.getString2(titleId));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, null);
    }

    /**
     * Every onPick call made in this class passes null for both params.
     */
    public interface DialogCallback {
        void onPick(DialogPick pick, MessageDialog dialog, Object param1, Object param2);
    }
}
