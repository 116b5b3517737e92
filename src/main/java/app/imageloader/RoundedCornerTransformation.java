/*
 * Glide bitmap transformation that redraws each bitmap into a same-sized ARGB_8888 bitmap,
 * painting only the area inside a rounded rectangle. The radius is given in dp and converted to
 * pixels once in the constructor. updateDiskCacheKey mixes that pixel radius into the cache key,
 * so different radii are cached separately.
 */
package app.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

import app.ui.screen.ScreenUtil;

/**
 * 圆角变换 用于给图片添加圆角效果
 */
public class RoundedCornerTransformation extends BitmapTransformation {
	/** 圆角半径（像素） */
	public float cornerRadius;

	/**
	 * 构造函数
	 * 
	 * @param radius
	 *            圆角半径（dp）
	 */
	public RoundedCornerTransformation(int radius) {
		// Converted once, so the pixel radius stays fixed for this instance and feeds both drawing
		// and the cache key.
		cornerRadius = ScreenUtil.dpToPxInt(radius);
	}

	@Override
	public Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
		// outWidth and outHeight are not used; the result always has the source's size.
		return roundBitmap(pool, source);
	}

	/**
	 * 将原始图片裁剪为圆角图片（使用BitmapPool复用Bitmap）
	 * 
	 * 功能：
	 * - 尝试从BitmapPool获取复用的Bitmap
	 * - 如果Pool中没有合适的Bitmap，创建新Bitmap
	 * - 使用BitmapShader绘制圆角矩形，实现圆角效果
	 * 
	 * @param pool BitmapPool（用于Bitmap复用）
	 * @param bmp 原始图片
	 * @return 圆角图片（如果原始图片为null则返回null）
	 */
	public Bitmap roundBitmap(BitmapPool pool, Bitmap bmp) {
		if (bmp == null) {
			return null;
		}
		// 尝试从Pool获取复用的Bitmap
		Bitmap toTransform = pool.get(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		if (toTransform == null) {
			// Pool中没有合适的Bitmap，创建新Bitmap
			toTransform = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		}

		// 创建画布
		Canvas canvas = new Canvas(toTransform);
		Paint paint = new Paint();
		// 使用BitmapShader以原始图片填充
		paint.setShader(new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		paint.setAntiAlias(true);  // 开启抗锯齿
		// 绘制圆角矩形
		RectF rectF = new RectF(0f, 0f, bmp.getWidth(), bmp.getHeight());
		// The source pixels are painted through the shader only inside the rounded rect. With a
		// radius of 0 this is a plain rectangular copy.
		canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
		return toTransform;
	}

	@Override
	public void updateDiskCacheKey(MessageDigest messageDigest) {
		// cornerRadius is a float, so a 16 px radius adds "16.0" after the class name.
		messageDigest.update((getClass().getName() + cornerRadius).getBytes(CHARSET));
	}
}
