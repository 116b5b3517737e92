/*
 * Glide view target that puts a placeholder image into the view when a load starts and the loaded
 * drawable when it ends, changing scale type, background or fill colour to suit each widget kind.
 * Glide calls onLoadStarted first, then either onResourceReady or onLoadFailed. Each of these
 * forwards to the optional listener and toggles the optional placeholderView: it is shown on start
 * and set to GONE on success or failure. The public fields are set by the caller after
 * construction and before the request runs.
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
import com.brasaNex.core.widget.TouchImageView;
import com.brasaNex.core.widget.photoview.PhotoView;

import app.load.callback.ImageLoadCallback;
import app.ui.util.ResourceUtils;

/**
 * 占位支持的图片目标（扩展ViewTarget）
 * 
 * 功能：
 * - 加载开始时显示占位图
 * - 统一处理加载开始、成功、失败的回调
 * - 根据不同类型的View（TouchImageView、PhotoView、CircleImageView、普通ImageView）应用不同的显示逻辑
 * - 支持占位视图的可见性控制
 */
public class PlaceholderImageTarget extends ViewTarget<View, Drawable> {
    public ImageLoadCallback listener = null;  // 加载回调监听器
    public View placeholderView = null;  // 占位视图（可显示/隐藏）
    /**
     * 0 selects zoom_place_holder with CENTER_INSIDE and a transparent background; any other value
     * selects ic_image_placeholder, and a CircleImageView then gets a transparent fill instead.
     */
    public int placeholderType = 0;  // 占位类型
    /**
     * Read only in showPlaceholder when it picks the placeholder resource.
     */
    public int loadingMode = 0;  // 加载模式

	/**
	 * 构造函数
	 * 
	 * @param view 要加载图片的目标View
	 */
	public PlaceholderImageTarget(View view) {
		super(view);
		ResourceUtils.getColor(R.color.transparent);
	}

	/**
	 * 显示占位图（根据不同类型的View应用不同的显示逻辑）
	 * 
	 * 功能：
	 * - 根据placeholderType设置占位图资源
	 * - 针对CircleImageView、普通ImageView使用不同的背景处理
	 * - PhotoView和TouchImageView只设置占位图
	 */
	public final void showPlaceholder() {
		// getView can return null once the target no longer holds a view, so nothing is drawn in
		// that case.
		View targetView = getView();
		if(targetView != null) {
			// The target view must be an ImageView or a subclass, because this cast runs before
			// any type check.
			ImageView imageView = (ImageView)targetView;
			
			// PhotoView和TouchImageView使用简单的占位图显示逻辑
			if(targetView instanceof TouchImageView || targetView instanceof PhotoView) {
				if(loadingMode == 0) {
					imageView.setImageResource(placeholderType == 0 ? R.drawable.zoom_place_holder : R.mipmap.ic_image_placeholder);
				} else {
					imageView.setImageResource(placeholderType == 0 ? R.drawable.zoom_place_holder : R.mipmap.ic_image_placeholder);
				}
			} else {
				// 普通ImageView和CircleImageView的占位图显示逻辑
				if(placeholderType == 0) {
					imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					imageView.setBackgroundColor(ResourceUtils.getColor(R.color.transparent));
				} else {
					// A CircleImageView keeps its scale type and only has its fill colour set to
					// transparent.
					if(targetView instanceof CircleImageView) {
						CircleImageView circleImageView = (CircleImageView) targetView;
						circleImageView.setFillColorResource(R.color.transparent);
					} else {
						imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						imageView.setBackgroundColor(ResourceUtils.getColor(R.color.transparent));
					}
				}
				
				if(loadingMode == 0) {
					imageView.setImageResource(placeholderType == 0 ? R.drawable.zoom_place_holder : R.mipmap.ic_image_placeholder);
				} else {
					imageView.setImageResource(placeholderType == 0 ? R.drawable.zoom_place_holder : R.mipmap.ic_image_placeholder);
				}
			}
		}
	}

	/**
	 * 图片加载失败回调
	 * 
	 * @param errorDrawable 错误图片Drawable
	 */
	@Override
	public void onLoadFailed(@Nullable Drawable errorDrawable) {
		// The listener is told before the base class handles the failure.
		if(listener != null) {
			listener.onLoadFailed(errorDrawable);
		}

		super.onLoadFailed(errorDrawable);
		// The placeholder view is hidden on failure as well as on success, so it never stays on
		// screen after a load ends.
		this.setViewVisible(false);  // 隐藏占位视图
	}

	/**
	 * 图片开始加载回调
	 * 
	 * @param placeholderDrawable 占位图片Drawable
	 */
	@Override
	public void onLoadStarted(@Nullable Drawable placeholderDrawable) {
		// The placeholder is drawn before the listener runs, so the listener sees the view already
		// in its loading state.
		this.showPlaceholder();  // 显示占位图
		if(listener != null) {
			listener.onLoadStarted(placeholderDrawable);
		}

		this.setViewVisible(true);  // 显示占位视图
		super.onLoadStarted(placeholderDrawable);
	}

	/**
	 * 设置占位视图（加载过程中显示的辅助视图）
	 * 
	 * @param placeholderView 占位视图
	 */
	public void setPlaceholderView(View placeholderView) {
		this.placeholderView = placeholderView;
	}

	/**
	 * 设置占位视图可见性
	 * 
	 * @param visible true显示，false隐藏
	 */
	public void setViewVisible(boolean visible) {
		if(this.placeholderView != null) {
			this.placeholderView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 图片加载成功回调（根据不同类型的View应用不同的显示逻辑）
	 * 
	 * 功能：
	 * - TouchImageView：移除背景，设置图片
	 * - PhotoView：移除背景，设置图片
	 * - 普通ImageView：设置CENTER_CROP缩放类型，移除背景，设置图片
	 * - CircleImageView：填充色设为0
	 * 
	 * @param resource 加载的图片Drawable
	 * @param transition 过渡动画（可选）
	 */
	@Override
	public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
		if(this.view != null) {
			// TouchImageView and PhotoView are checked first so that they skip the CENTER_CROP
			// change that the plain ImageView branch applies.
			if (view instanceof TouchImageView) {
				// TouchImageView：移除背景，设置图片
				TouchImageView touchImageView = (TouchImageView)view;
				touchImageView.setBackground(null);
				touchImageView.setImageDrawable(resource);
			} else if (view instanceof PhotoView) {
				// PhotoView：移除背景，设置图片
				PhotoView photoView = ((PhotoView)view);
				photoView.setBackground(null);
				photoView.setImageDrawable(resource);
			} else {
				// 普通ImageView：设置CENTER_CROP缩放，移除背景，设置图片
				if (view instanceof ImageView) {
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

		// The listener gets the same drawable that was set on the view.
		if(listener != null) {
			listener.onResourceReady(resource);
		}

		this.setViewVisible(false);  // 隐藏占位视图
	}
}
