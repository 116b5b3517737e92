package app.imageloader;

import com.brasaNex.core.tools.ImageLoader.UserHeaderImageSize;

import app.ui.screen.ScreenUtil;

/**
 * 图片尺寸管理（使用单例管理UserHeaderImageSize实例）
 * 
 * 功能：
 * - 提供全局唯一的UserHeaderImageSize实例
 * - 提供最大显示图片尺寸的获取方法
 * 
 * @param <T> 类型参数
 */
 public abstract class ImageSizeHolder <T> {
	/** 用户头像图片尺寸配置对象（全局唯一实例） */
	public static UserHeaderImageSize sizeConfig;

	/**
	 * 获取图片尺寸配置实例（同步方法，懒加载单例）
	 * 
	 * @return UserHeaderImageSize单例实例
	 */
	public static synchronized UserHeaderImageSize getInstance() {
		// synchronized, so concurrent first calls still create only one instance.
		if (sizeConfig == null) {
			sizeConfig = new UserHeaderImageSize();
		}
		return sizeConfig;
	}
	
	/**
	 * 获取最大显示图片尺寸（屏幕宽度）
	 * 
	 * 功能：
	 * - 如果屏幕尺寸未初始化，先初始化屏幕尺寸
	 * - 返回屏幕宽度，如果屏幕宽度<=0，返回默认值800
	 * 
	 * @return 图片最大期望显示尺寸（像素）
	 */
    public int getMaxSize() {
        // Metrics are initialized lazily; if the width is still not positive, 800 is used, while a
        // 1080-pixel-wide screen returns 1080.
        if (ScreenUtil.screenWidth <= 0)
        	ScreenUtil.initMetrics(null);
        return ScreenUtil.screenWidth > 0 ? ScreenUtil.screenWidth : 800;// 屏幕宽度
    }
}
