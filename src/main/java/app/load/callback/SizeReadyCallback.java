package app.load.callback;

/**
 * 尺寸就绪回调
 */
public interface SizeReadyCallback {
    /**
     * 当图片加载尺寸准备好时调用
     * @param width Bitmap宽度
     * @param height Bitmap高度
     * @param decodeWidth 解码后宽度
     * @param decodeHeight 解码后高度
     */
    void onSizeReady(int width, int height, int decodeWidth, int decodeHeight);
}
