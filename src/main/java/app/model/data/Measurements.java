package app.model.data;

/**
 * 测量数据
 */
public class Measurements {

    /**
     * 计数/量词
     */
    public int count = 1;

    /**
     * 宽度
     */
    public double width;

    /**
     * 余额
     */
    public double balance;
    
    /**
     * 高度
     */
    public double height;
}
