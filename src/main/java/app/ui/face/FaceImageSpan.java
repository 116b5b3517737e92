/*
 * Image span used for face icons. It draws its drawable with its bottom on the line's bottom,
 * raised by baselineShift, and raised again by the font descent when the span is baseline-aligned
 * and the text holds any letter or digit.
 */
package app.ui.face;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import app.ui.screen.ScreenUtil;

/**
 * 图标显示
 */
public class FaceImageSpan extends ImageSpan {
	public float baselineShift;

	public FaceImageSpan(Drawable b, int verticalAlignment) {
		super(b, verticalAlignment);
		this.baselineShift = 0;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
		Drawable b = getDrawable();
		canvas.save();

		// Example: line bottom 60, drawable bounds bottom 40 and shift 4 give deltaY 16, so a
		// positive shift moves the icon up.
		float deltaY = bottom - b.getBounds().bottom - baselineShift;
		if (mVerticalAlignment == ImageSpan.ALIGN_BASELINE) {
			// 判断是否有文本
			int length = text.length();
			// Scans the whole text, not just start..end, and stops at the first letter or digit.
			// Text made only of images or punctuation keeps the icon on the line bottom.
			for(int i=0; i<length; i++){
				if(Character.isLetterOrDigit(text.charAt(i))){
					deltaY -= paint.getFontMetricsInt().descent;
					break;
				}
			}

		}
		// save/restore confines the translate to this icon so later spans draw at their own
		// positions.
		canvas.translate(x, deltaY);
		b.draw(canvas);
		canvas.restore();
	}

	/**
	 * 给图标添加偏移量
	 */
	public void setBaselineShift(float baselineShift, boolean isDp) {
		// With isDp true the value is converted through ScreenUtil.dpToPx; otherwise it is taken
		// as pixels.
		this.baselineShift = isDp ? ScreenUtil.dpToPx(baselineShift): baselineShift;
	}

}
