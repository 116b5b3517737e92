/*
 * Bundles display attributes for one view: text, title, subtitle, hint, icon, gravity, colors, and
 * checked and enabled flags. It also holds a reference to the view itself.
 */
package app.model;

import android.content.res.ColorStateList;
import android.view.View;

/** 视图使用样式定义 */
public class ViewStyle {
	public int iconRes = 0;
	public String text = "";
	/**视图的位置索引*/
	public int position;
	/**视图的标题*/
	public String title;

	/**自定义子标题*/
	public String subtitle = null;
	/**自定义hint*/
	public String hint = null;
	public int gravity = 0;
	/**
	 * Boxed Boolean, so unlike enabled it could hold null; it starts as false.
	 */
	public Boolean checked = false;
	/** 文本颜色 */
	public ColorStateList textColor = null;
	/** 背景颜色 */
	public ColorStateList backgroundColor = null;
	/** 描边颜色 */
	public ColorStateList strokeColor = null;
	/** 是否启用禁用 */
	public boolean enabled = true;

	/**view context*/
	public View view;

	public ViewStyle() {
	}

	public ViewStyle(int position, String text, int gravity, boolean checked) {
		// Delegates with no subtitle.
		this(position, text, null,  gravity, checked,  false);
	}

	public ViewStyle(int position, String text,String subtitle, int gravity, boolean checked,
			boolean enabled) {
		// Only position, text, subtitle, gravity and checked are assigned; fields such as iconRes,
		// the colors and hint keep their declared defaults.
		this.position = position;
		this.text = text;
		this.subtitle = subtitle;
		this.gravity = gravity;
		this.checked = checked;
	}
}
