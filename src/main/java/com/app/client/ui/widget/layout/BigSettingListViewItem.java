/*
 * Holds one row of a settings list whose views (title, right-hand text, new-tip image, arrow icon)
 * are public fields set from outside; the text and tip views start null. The title, right-text and
 * tip setters check their view for null first. setModel switches between showing the arrow and
 * showing the right-hand text. updateAttachLayout anchors an attached view to the left of the
 * first marker that still takes space.
 */
package com.app.client.ui.widget.layout;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.client.R;

import app.event.ObjectCallback;
import app.ui.face.FaceUtils;

public class BigSettingListViewItem extends LinearLayout {
    public BigSettingListViewItem(Context context) {
        super(context);
    }

    public TextView  titleText, rightText;
    public ImageView tipImage;
    public boolean   iconVisible = true;
    public int counter;

    public void setAttachView(View view) {
        attachView = view;
    }

    public void setModel(int _model) {
        // Only a real change triggers an update, and only once modelView is set;
        // updateModelVisibility then needs arrowIcon and rightText assigned.
        if (model != _model) {
            model = _model;
            if (modelView != null)
                updateModelVisibility();
        }
    }

    public void setRightContent(String s) {
        // A null string shows as empty text instead of hiding the view.
        if (rightText != null)
            rightText.setText(s != null ? s : "");
    }

    public void setContent(String content) {
        if (titleText != null) {
            if (content == null)
                titleText.setVisibility(View.GONE);
            else {
                FaceUtils.setDefaultFaceText(titleText, content);
                titleText.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setContentColor(int color) {
        if (titleText != null) {
            // A colour of 0, which is fully transparent, hides the title instead of being applied.
            if (color == 0)
                titleText.setVisibility(View.GONE);
            else {
                titleText.setTextColor(color);
                titleText.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setNewTipVisible(Boolean visible) {
        if (tipImage != null) {
            tipImage.setVisibility(visible ? View.VISIBLE : View.GONE);
            // The attached view is re-anchored after each tip change because its position depends
            // on whether the tip takes space.
            updateAttachLayout();
        }
    }

    public void updateAttachLayout() {
        if (attachView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) attachView.getLayoutParams();
            if (layoutParams == null)
                layoutParams = new RelativeLayout.LayoutParams(-2, -1);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // Both positional rules are removed before one is added back, so repeated calls never
            // leave conflicting anchors.
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.removeRule(RelativeLayout.LEFT_OF);
            // INVISIBLE still takes space, so only GONE lets the anchor fall through: tip first,
            // then arrow, then the parent's right edge.
            if (tipImage.getVisibility() == View.VISIBLE || tipImage.getVisibility() == View.INVISIBLE)
                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.lang_setting_newtip);
            else {
                if (arrowIcon.getVisibility() == View.VISIBLE || arrowIcon.getVisibility() == View.INVISIBLE)
                    layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.lang_setting_arrow);
                else
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
        }
    }

    public View modelView = null;
    public View attachView = null;
    public ImageView arrowIcon = null;

    // 0 shows the arrow icon, 1 shows the right-hand text
    public void updateModelVisibility() {
        // Models other than 0 and 1 change nothing.
        switch (model) {
            case 0:
                // With iconVisible false the arrow turns INVISIBLE and keeps its space, so a view
                // anchored to its left does not shift.
                arrowIcon.setVisibility(iconVisible ? View.VISIBLE : View.INVISIBLE);
                rightText.setVisibility(View.GONE);
                break;
            case 1:
                arrowIcon.setVisibility(View.GONE);
                rightText.setVisibility(View.VISIBLE);
                break;
        }
    }

    public int model = 0;

    public ObjectCallback callBack = null;
}
