/*
 * A settings row that shows an optional content text and an optional tip icon, and places an
 * attached view inside a RelativeLayout next to that icon. The tip toggle and the attach layout
 * work together: setNewTipVisible changes the icon's visibility and then calls adjustAttachLayout,
 * so the attached view moves to match.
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

public class SettingListViewItem2 extends LinearLayout {
	/**
	 * Not assigned by any code here; setContent and setContentColor do nothing while it is null.
	 */
	public TextView contentView;
	public ImageView iconView;

	public int style = 0;
	/**
	 * Its layout params are cast to RelativeLayout.LayoutParams, so it must sit in a
	 * RelativeLayout or have no params yet.
	 */
	public View attachedView = null;
	public ObjectCallback attachInfo = null;

	public SettingListViewItem2(Context context) {
		super(context);
	}

	// Puts the attached view left of the tip icon, or at the parent's right edge when the icon is gone.
	public void adjustAttachLayout() {
		// iconView is read without a null check below, so it must be set before this runs with an
		// attached view.
		if (attachedView != null) {
			RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams) attachedView.getLayoutParams();
			if (relativeLayout == null) {
				relativeLayout = new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
			}
			relativeLayout.addRule(RelativeLayout.CENTER_VERTICAL);
			// Both placement rules are cleared first, so repeated calls never leave LEFT_OF and
			// ALIGN_PARENT_RIGHT active together.
			relativeLayout.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			relativeLayout.removeRule(RelativeLayout.LEFT_OF);
			// INVISIBLE still takes up space, so it is anchored to like VISIBLE; only GONE falls
			// back to the parent edge.
			if (iconView.getVisibility() == View.VISIBLE ||
					iconView.getVisibility() == View.INVISIBLE) {
				relativeLayout.addRule(RelativeLayout.LEFT_OF, R.id.iconview);
			} else {
				relativeLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			
		}
	}


	public void setAttachView(View view) {
		attachedView = view;
	}

	public void setContent(String content) {
		if (contentView != null) {
			// A null content hides the text view, and a later non-null call shows it again.
			if (content == null) {
				contentView.setVisibility(GONE);
			} else {

				FaceUtils.setDefaultFaceText(contentView, content);
				contentView.setVisibility(VISIBLE);
			}
		}
	}

	public void setContentColor(int color) {
		if (contentView != null) {
			// A color of 0 counts as "no color" and hides the text.
			if (color == 0) {
				contentView.setVisibility(GONE);
			} else {
				contentView.setTextColor(color);
				contentView.setVisibility(VISIBLE);
			}
		}
	}

	/**
	 * show is unboxed, so passing null throws a NullPointerException.
	 */
	public void setNewTipVisible(Boolean show) {
		if (iconView != null) {
			iconView.setVisibility(show ? View.VISIBLE : View.GONE);
			adjustAttachLayout();
		}
	}
}
