package app.load.callback;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 图片加载回调
 */
public interface ImageLoadCallback {
    /**
     * 加载成功
     * @param resource 图片资源
     */
    void onResourceReady(@NonNull Drawable resource);
    
    /**
     * 加载失败
     * @param errorDrawable 错误图标
     */
    void onLoadFailed(@Nullable Drawable errorDrawable);
    
    /**
     * 加载开始
     * @param placeholder 占位图
     */
    void onLoadStarted(@Nullable Drawable placeholder);
}
