/*
 * Adds a size suffix to a URL only when width and height are both positive, so a square size of 64
 * gives url_64x64.
 */
package app.ui.platform;

public class BaseService {

    public static String appendSquareSize(String url, int squareSize) {
        return appendSize(url, squareSize, squareSize);
    }

    public static String appendSize(String url, int width, int height) {
        if (width > 0 && height > 0) {
            url += "_" + width + "x" + height;
        }
        return url;
    }
}
