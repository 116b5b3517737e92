/*
 * Flat data holder for one category entry. It has id, title, price, ratio, score, start and end
 * times, description, comment and like counts, page count and rank.
 */
package app.model.detail;

/**
 * 品类详情模型
 */
public class DetailRecord {
    
    /**
     * 品类ID
     */
    public int id;

    /**
     * 品类名称
     */
    public String title;

    /**
     * 价格
     */
    public double price;

    /**
     * 比率（权重）
     */
    public double ratio;

    public double score;

    public long startTime;

    public long endTime;

    /**
     * 描述内容
     */
    public String description;

    public int commentCount;

    public int likeCount;

    /**
     * 提现方式（ResultCodes）
     */
    public int pageCount;

    /**
     * 排名
     */
    public int rank;

}
