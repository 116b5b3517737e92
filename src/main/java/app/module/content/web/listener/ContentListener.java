package app.module.content.web.listener;

import java.util.ArrayList;

/**
 * 网页内容的回调: the page's image list, a tap on a photo, and the web view's size.
 */
public interface ContentListener {

    void onImageListLoaded(ArrayList<String> imageUrls);

    void onPhotoClick(String url);

    /**
     * New size first, then the previous one.
     */
    void onSizeReady(int width, int height, int oldWidth, int oldHeight);
}
