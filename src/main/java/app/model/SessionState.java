/*
 * Tracks whether a session is active, a counter, and when it was last touched; touch refreshes
 * that time from TimeUtils.
 */
package app.model;

import app.util.TimeUtils;

/** 会话状态 */
public class SessionState {
	public boolean active = true;

	public long lastTimeMillis = TimeUtils.currentTimeMillis();

	public int count;

	public void touch() {
		this.lastTimeMillis = TimeUtils.currentTimeMillis();
	}
}
