/*
 * Pairs a progress bar with a button that shows the same value as a percentage; both are inflated
 * from process_bar_percent in the constructor.
 */
package com.app.client.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.app.client.R;

public class PercentProcessBar extends LinearLayout {
    public ProgressBar progressBar;
    public Button percentButton;
    public Context context;

    public PercentProcessBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public PercentProcessBar(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public void initView(){
        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(R.layout.process_bar_percent, this, true);
        progressBar = this.findViewById(R.id.percent_progress_bar);
        percentButton = this.findViewById(R.id.percent_button);
    }

    public void setPercentVisibility(boolean visibility){
        percentButton.setVisibility(visibility ? View.VISIBLE :View.GONE);
    }

    public void setStatusVisibility(boolean visibility){
        progressBar.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Writes the same number to both views: 45 gives the text "45%" and progress 45. The text is
     * not clamped, so 150 shows "150%" while ProgressBar limits its progress to its max.
     */
    public void setPercent(int prec) {
        percentButton.setText(prec +"%");
        progressBar.setProgress(prec);
    }

    public void setLayoutGravity(int gravity){
        // The cast needs the button's parent to be a LinearLayout; the existing params object is
        // changed in place and its gravity is read on the next layout pass.
        LayoutParams lp = (LayoutParams) percentButton.getLayoutParams();
        lp.gravity = gravity;
    }
}
