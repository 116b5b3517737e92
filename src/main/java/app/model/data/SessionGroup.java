/*
 * Pairs a session state with its list of DetailInfo history items; getItemCount reports 0 when the
 * list is null.
 */
package app.model.data;

import java.util.List;

import app.model.SessionState;
import app.model.detail.DetailInfo;

/** 会话组模型 */
public class SessionGroup {

	/** 会话对象 */
	public SessionState session = null;

	/** 历史记录对象 */
	public List<DetailInfo> items =null;

	public int getItemCount() {
		return items == null ? 0 : items.size();
	}
}
