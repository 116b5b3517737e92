/*
 * Shows a title with either a loading area or an error area carrying a retry button. The layout is
 * inflated from process_bar in the constructor, so every setter works right after construction.
 * setLoadState swaps the two areas. A click on the retry button switches back to loading, then
 * calls the stored callback with 1 and this bar.
 */
package com.app.client.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.client.R;

import app.event.ObjectCallback;

public class MyProcessBar extends LinearLayout {

    public LinearLayout contentLayout;
    public TextView titleText;
    public LinearLayout loadingLayout;
    public LinearLayout errorLayout;
    public TextView errorText;
    public TextView errorButton;
    public ObjectCallback retryCallback;
    public Context context;

    public MyProcessBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // context must be set before initViews, which reads it to get the inflater.
        this.context = context;
        initViews();
    }

    public MyProcessBar(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public void setText(int resid) {
        titleText.setText(resid);
        onTextChanged();
    }

    public void setTextColor(int color) {
        titleText.setTextColor(color);
    }

    public void setTryCallBack(ObjectCallback retryCallback) {
        this.retryCallback = retryCallback;
        // A null callback removes the click listener and hides the button; a non-null one installs
        // a listener that reads the field at click time.
        if (this.retryCallback != null) {
            errorButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MyProcessBar.this.retryCallback != null) {
                        // Loading is shown before the callback runs, so the callback can call
                        // setLoadState(false) to bring the error area back on failure.
                        setLoadState(true);
                        MyProcessBar.this.retryCallback.invoke(1, MyProcessBar.this);
                    }
                }
            });
            errorButton.setVisibility(View.VISIBLE);
        } else {
            errorButton.setOnClickListener(null);
            errorButton.setVisibility(View.GONE);
        }
    }

    public void initViews() {

        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(R.layout.process_bar, this, true);
        contentLayout = this.findViewById(R.id.main_layout);
        // titleText, errorText and errorButton are looked up inside main_layout, so they must be
        // its descendants; the error and loading layouts are searched from the whole bar.
        titleText = contentLayout.findViewById(R.id.content_text);
        errorLayout = this.findViewById(R.id.error_layout);
        loadingLayout = this.findViewById(R.id.loading_layout);
        errorText = contentLayout.findViewById(R.id.error_text);
        errorButton = contentLayout.findViewById(R.id.refresh_button);

    }

    public void setErrorText(int resid) {
        errorText.setText(resid);
    }

    public void setErrorButtonText(int resid) {
        errorButton.setText(resid);
    }

    public void setErrorText(CharSequence text) {
        errorText.setText(text);
    }

    public void setErrorButtonText(CharSequence text) {
        errorButton.setText(text);
    }

    /**
     * Runs after either setText overload; it does nothing here, so a subclass can override it to
     * react to a new title.
     */
    public void onTextChanged() {

    }

    /**
     * Always shows exactly one of the two areas; the title area is controlled separately through
     * setMainVisibility.
     */
    public void setLoadState(boolean loading) {
        if (loading) {
            loadingLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setMainVisibility(int visibility){
        contentLayout.setVisibility(visibility);
    }

    public void setText(CharSequence text) {
        titleText.setText(text);
        onTextChanged();
    }

}
