/*
 * Plain record of a status code defaulting to 0, a timestamp, a message, a name and a status.
 */
package app.model.data;

public class Record {
    /**
     * 状态码
     */
    public int code = 0;

    /**
     * 时间戳
     */
    public long timestamp;

    /**
     * 消息
     */
    public String message;

    /**
     * 名称
     */
    public String name;
    
    /**
     * 状态
     */
    public int status;
}
