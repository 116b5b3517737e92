/*
 * Glide view target for images that always show the logo2 drawable while loading. At start it sets
 * logo2 and either gives a CircleImageView a transparent fill or gives other ImageViews
 * CENTER_INSIDE with a transparent background. On success it switches to CENTER_CROP, removes the
 * background and shows the drawable. A failure only calls the base class, so the logo stays
 * visible.
 */
package app.imageloader;

import com.app.client.R;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brasaNex.core.widget.CircleImageView;

import app.ui.util.ResourceUtils;

/**
 * 简单图片目标（加载开始时显示Logo占位图）
 * 
 * 功能：
 * - 加载开始时显示Logo占位图
 * - 统一处理加载开始和成功的回调
 * - 支持CircleImageView和普通ImageView的不同显示逻辑
 */
public class SimpleImageTarget extends ViewTarget<View, Drawable> {
	/**
	 * Set by the caller before the request; every value leads to the same logo2 placeholder.
	 */
	public int placeholderMode = 0;  // 占位图类型

	/**
	 * 构造函数
	 * 
	 * @param view 要加载图片的目标View
	 */
	public SimpleImageTarget(View view) {
		super(view);
		ResourceUtils.getColor(R.color.transparent);
	}

	/**
	 * 图片加载失败回调
	 * 
	 * @param errorDrawable 错误图片Drawable
	 */
	@Override
	public void onLoadFailed(@Nullable Drawable errorDrawable) {
		super.onLoadFailed(errorDrawable);
	}

	/**
	 * 图片开始加载回调（设置占位图资源）
	 * 
	 * 功能：
	 * - 设置Logo占位图资源
	 * - CircleImageView：设置填充色资源
	 * - 普通ImageView：设置CENTER_INSIDE缩放，设置背景色
	 * 
	 * @param placeholderDrawable 占位图片Drawable
	 */
	@Override
	public void onLoadStarted(@Nullable Drawable placeholderDrawable) {
		View targetView = this.getView();
		if(targetView != null) {
			// The target view must be an ImageView or a subclass, because this cast comes before
			// the instanceof checks.
			ImageView imageView = (ImageView)targetView;
			// 所有类型均使用Logo占位图
			if(placeholderMode == 0 || placeholderMode == 1) {
				imageView.setImageResource(R.drawable.logo2);
			} else {
				imageView.setImageResource(R.drawable.logo2);
			}

			// CircleImageView：设置填充色资源
			if(targetView instanceof CircleImageView) {
				CircleImageView circleImageView = (CircleImageView) targetView;
				circleImageView.setFillColorResource(R.color.transparent);
			} else if(targetView instanceof ImageView) {
				// 普通ImageView：设置CENTER_INSIDE缩放，设置背景色
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setBackgroundColor(ResourceUtils.getColor(R.color.transparent));
			}
		}

		super.onLoadStarted(placeholderDrawable);
	}

	/**
	 * 图片加载成功回调（设置加载成功的图片）
	 * 
	 * 功能：
	 * - 普通ImageView：设置CENTER_CROP缩放类型，移除背景，设置图片
	 * - CircleImageView：填充色设为0
	 * 
	 * @param resource 加载的图片Drawable
	 * @param transition 过渡动画（可选）
	 */
	@Override
	public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
		if(this.view != null) {
			// Any ImageView, including a CircleImageView, gets CENTER_CROP and the loaded drawable
			// here.
			if (view instanceof ImageView) {
				// 普通ImageView：设置CENTER_CROP缩放，移除背景，设置图片
				ImageView imageView = (ImageView)view;
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setBackground(null);
		        imageView.setImageDrawable(resource);
			}
	
			// CircleImageView：填充色设为0
			if(view instanceof CircleImageView) {
				CircleImageView circleImageView = (CircleImageView) view;
				circleImageView.setFillColor(0);
			}
		}
	}
}
