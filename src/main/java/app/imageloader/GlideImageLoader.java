package app.imageloader;

import com.app.client.R;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bumptech.glide.load.engine.cache.SafeKeyGenerator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.EmptySignature;
import com.brasaNex.platform.tools.AppLogs;

import java.io.File;
import java.io.IOException;

import app.cache.key.CompositeKey;
import app.core.base.AppContext;

/**
 * Glide图片加载器工具类（提供各种图片加载方法）
 * 
 * 功能：
 * - 加载普通图片（loadImage）
 * - 加载带占位图的图片（loadWithPlaceholder、loadIntoPlaceholderTarget）
 * - 加载指定大小的图片（loadImageSized）
 * - 加载带圆角的图片（loadImageWithRadius）
 * - 支持内存缓存清理（clearMemoryCache）
 * - 获取磁盘缓存文件（getCachedFile）
 */
public class GlideImageLoader {

	/**
	 * 加载带占位图的图片（占位图资源可自定义）
	 * 
	 * 功能：
	 * - 使用RoundedCornerTransformation(0)变换图片
	 * - 在加载过程中显示占位图资源
	 * - 将加载的图片设置到目标ImageView中
	 * 
	 * @param context 上下文对象
	 * @param imageView 图片显示控件
	 * @param url 图片URL地址
	 * @param placeHolder 占位图资源ID
	 */
	public static void loadWithPlaceholder(final Context context, ImageView imageView, String url, int placeHolder) {
		// Radius 0 draws a plain rectangle.
		RequestOptions options =  new RequestOptions().transform(new RoundedCornerTransformation(0));
		options.placeholder(placeHolder);

		RequestBuilder requestBuilder = requestBuilder(context, url);
		requestBuilder.apply(options);
		requestBuilder.into(imageView);
	}

    public static RequestBuilder requestBuilder(Context context, Object model) {
        return getRequestManager(context).load(model);
    }
    
    
	/**
	 * 加载图片到 PlaceholderImageTarget（带占位图支持）
	 * 
	 * 功能：
	 * - 创建PlaceholderImageTarget并设置占位视图
	 * - 设置loadingMode为1
	 * - 使用Glide加载图片到Target
	 * 
	 * @param context 上下文对象
	 * @param imageView 图片显示控件
	 * @param url 图片URL地址
	 * @param placeholderView 占位视图（显示/隐藏控制）
	 */
	public static void loadIntoPlaceholderTarget(Context context, ImageView imageView, String url, View placeholderView) {
		final PlaceholderImageTarget imageTarget = createPlaceholderTarget(imageView);
		// Loading mode 1 is set only on this path; createPlaceholderTarget leaves it at 0.
		imageTarget.loadingMode = 1;  // 设置加载模式为1
		imageTarget.setPlaceholderView(placeholderView);  // 设置占位视图
		requestBuilder(context, url).into(imageTarget);
	}

	/**
	 * 加载普通图片（不设置圆角）
	 * 
	 * 功能：
	 * - 调用loadImageWithRadius，圆角半径传0（不设置圆角）
	 * 
	 * @param context 上下文对象
	 * @param placeHolderType 占位图类型（-1表示直接加载model，其他值经UserHeaderImageSize处理URL）
	 * @param imageView 图片显示控件
	 * @param model 图片资源模型（URL字符串、Integer资源ID等）
	 */
	public static void loadImage(Context context, int placeHolderType, ImageView imageView, Object model) {
		loadImageWithRadius(context, placeHolderType, imageView, model, 0);
	}

	/**
	 * 加载带圆角的图片
	 * 
	 * 功能：
	 * - 如果图片资源为空，显示默认Logo图片
	 * - 如果资源是Integer类型（资源ID），直接加载
	 * - 如果占位类型为-1，直接加载model
	 * - 其他类型经UserHeaderImageSize处理URL后加载
	 * - 应用圆角变换（如果圆角半径>0）
	 * - 加载图片到SimpleImageTarget
	 * 
	 * @param context 上下文对象
	 * @param placeHolderType 占位图类型（-1表示直接加载model，其他值经UserHeaderImageSize处理URL）
	 * @param imageView 图片显示控件
	 * @param model 图片资源模型（URL字符串、Integer资源ID等，为null时显示默认Logo图片）
	 * @param radius 圆角半径（dp，0或负数表示不设置圆角）
	 */
	public static void loadImageWithRadius (Context context, int placeHolderType, ImageView imageView, Object model, int radius) {
		RequestBuilder requestBuilder = null;
		
		// A null model never fails the request; it loads the logo drawable instead.
		if(model == null) {
			requestBuilder = requestBuilder(context, R.drawable.logo2);  // 使用Logo图片作为默认图片
		} else if(model instanceof Integer) {
			requestBuilder = requestBuilder(context, model);  // Integer类型，直接作为资源ID加载
		} else {
			// -1 passes the model through unchanged; any other type turns the model into a string
			// and rebuilds it with buildUrl.
			if(placeHolderType == -1) {
				requestBuilder = requestBuilder(context, model);  // 直接加载model
			} else {
				// 根据placeHolderType处理URL后加载
				requestBuilder = requestBuilder(context, ImageSizeHolder.getInstance().buildUrl(placeHolderType, model.toString()));
			}
		}

		// Zero or negative radius applies no transformation at all.
		if(radius > 0) {
			RequestOptions options =  new RequestOptions().transform(new RoundedCornerTransformation(radius));
			requestBuilder.apply(options);
		}
		
		// SimpleImageTarget shows the logo when loading starts, whatever placeholder type is
		// passed.
		SimpleImageTarget imageTarget = createSimpleTarget(placeHolderType, imageView);
		requestBuilder.into(imageTarget);
	}

	/**
	 * 清理内存缓存（仅在主线程中执行）
	 * 
	 * 功能：
	 * - 检查是否在主线程中
	 * - 清理Glide的内存缓存
	 * 
	 * @param context 上下文对象
	 */
	public static void clearMemoryCache(Context context) {
		try {
			// Glide's clearMemory must run on the main thread; calls from other threads are
			// skipped without logging.
			if(Looper.myLooper() == Looper.getMainLooper()) {
				// 仅在主线程中清理内存缓存
				Glide.get(context).clearMemory();
			}
		} catch (final Exception ex) {
			// 捕获异常：记录日志
			AppLogs.logException(ex);
		}
	}

	/**
	 * 获取RequestManager（如果无法获取则使用全局上下文）
	 * 
	 * 功能：
	 * - 尝试使用传入的context获取RequestManager
	 * - 如果失败，使用全局上下文获取RequestManager
	 * 
	 * @param context 上下文对象
	 * @return RequestManager对象
	 */
	public static RequestManager getRequestManager(Context context) {
		RequestManager requestManager = null;
		try {
			// Glide.with throws for some contexts, such as a destroyed activity; the fallback ties
			// the request to the application lifecycle instead.
			requestManager = Glide.with(context);
		} catch (Exception e) {
			// 如果传入的context无法获取RequestManager，使用全局上下文
			requestManager = Glide.with(AppContext.getContext());
		}
		
		return requestManager;
	}
	/**
	 * 创建占位支持的图片目标（PlaceholderImageTarget）
	 * 
	 * 功能：
	 * - 创建PlaceholderImageTarget实例
	 * - 设置占位类型为0
	 * 
	 * @param imageView 图片显示控件
	 * @return PlaceholderImageTarget实例
	 */
	public static PlaceholderImageTarget createPlaceholderTarget(View imageView) {
		PlaceholderImageTarget imageTarget = new PlaceholderImageTarget(imageView);
		imageTarget.placeholderType = 0;  // 设置占位类型为0
		return imageTarget;
	}

	/**
	 * 加载图片（使用PlaceholderImageTarget）
	 * 
	 * 功能：
	 * - 创建PlaceholderImageTarget并设置占位类型为0
	 * - 如果指定了宽度和高度（>0），按指定大小加载
	 * - 使用into方法将图片加载到Target
	 * 
	 * @param context 上下文对象
	 * @param imageView 图片显示控件
	 * @param url 图片URL地址
	 * @param width 图片宽度（像素，0或负数表示不指定宽度）
	 * @param height 图片高度（像素，0或负数表示不指定高度）
	 */
	public static void loadImageSized(Context context, ImageView imageView, String url, final int width, final int height) {
		final RequestBuilder requestBuilder = requestBuilder(context, url);
		PlaceholderImageTarget imageTarget = createPlaceholderTarget(imageView);
		
		// Without a given size, into loads at the view's own size.
		if(width > 0 && height > 0) {
			// 如果指定了宽度和高度，按指定大小加载图片
			requestBuilder.override(width, height);
		}
		requestBuilder.into(imageTarget);
	}

	/**
	 * 获取缓存文件（从Glide磁盘缓存中获取图片文件）
	 * 
	 * 功能：
	 * - 根据图片URL生成缓存key
	 * - 打开Glide的磁盘缓存（DiskLruCache）
	 * - 从缓存中获取图片文件
	 * - 返回缓存文件（如果存在）或null（如果不存在）
	 * 
	 * 注意：
	 * - 此方法是阻塞操作，需要在IO线程中调用
	 * - 磁盘缓存目录：image_manager_disk_cache，最大容量：250MB（250000000字节）
	 * 
	 * @param context 上下文对象
	 * @param uri 图片URL地址
	 * @return 缓存文件（如果存在）或null（如果不存在或发生异常）
	 */
	public static File getCachedFile(Context context, String uri) {
		// Null or empty URL returns null without touching the disk cache.
		if (TextUtils.isEmpty(uri)) {
			return null;  // URL为空，直接返回null
		}
		
		try {
			// 根据图片URL生成缓存key（包含URL和glide签名）
			final CompositeKey key = new CompositeKey(new GlideUrl(uri), EmptySignature.obtain());
			final SafeKeyGenerator keyGenerator = new SafeKeyGenerator();
			final String safeKey = keyGenerator.getSafeKey(key);
			
			// 打开Glide的磁盘缓存：最大容量250MB（250000000字节），缓存目录：image_manager_disk_cache
			final DiskLruCache cache = DiskLruCache.open(new File(context.getCacheDir(), "image_manager_disk_cache"), 1, 1, 250000000);
			// 从磁盘缓存中获取图片文件
			final DiskLruCache.Value value = cache.get(safeKey);
			cache.close();
			if (value != null) {
				// 缓存文件存在，返回缓存文件
				return value.getFile(0);
			}
		} catch (final IOException ex) {
			// 捕获IO异常：记录日志
			AppLogs.logException(ex);
		}
		
		// 缓存不存在或发生异常，返回null
		return null;
	}

	/**
	 * 创建简单图片目标（SimpleImageTarget）
	 * 
	 * 功能：
	 * - 创建SimpleImageTarget实例
	 * - 设置占位类型
	 * 
	 * @param placeHolderType 占位图类型
	 * @param imageView 图片显示控件
	 * @return SimpleImageTarget实例
	 */
	public static SimpleImageTarget createSimpleTarget(int placeHolderType, View imageView) {
		SimpleImageTarget imageTarget = new SimpleImageTarget(imageView);
		imageTarget.placeholderMode = placeHolderType;  // 设置占位类型
		return imageTarget;
	}
}
