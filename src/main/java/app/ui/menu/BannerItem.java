/*
 * Plain data holder; both texts stay null until set.
 */
package app.ui.menu;

/** 轮播图的一项：标题和副标题 */
public class BannerItem {
    public String title;
    public String subtitle;
}
