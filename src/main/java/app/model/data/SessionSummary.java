/*
 * Pairs a SessionState with a possibly null list of DetailRecord items.
 */
package app.model.data;

import java.util.List;

import app.model.SessionState;
import app.model.detail.DetailRecord;

/**
 * 会话总结
 */
public class SessionSummary {

    /** 会话对象 */
    public SessionState session =null;

    /** 历史记录对象 */
    public List<DetailRecord> items =null;
    
    /**
     * 获取项目数量
     */
    public int getItemCount() {
        // A null list counts as zero items.
        return items == null ? 0 : items.size();
    }
}
