/*
 * Flat data holder for one detail entry. It has text and URL fields, times and duration, price and
 * coordinates, width and height, paging values, rating, status and type. Only summary has a
 * default, the empty string.
 */
package app.model.detail;

public class DetailInfo {
    public String summary = "";
    public String name;
    public String url;
    /** 品类图标地址 */
    public String cover;

    public long createTime;
    public long updateTime;
    public long duration;
    public long expireTime;

    /** 价格 */
    public double price;
    public double latitude;
    public double longitude;

    public double width;
    public double height;

    public int pageSize;
    /** 收益率（百分比） */
    public int rating;

    /**状态*/
    public int status;
    public int type;
    public int pageIndex;
}
