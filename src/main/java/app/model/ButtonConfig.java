/*
 * Holds one dialog button's settings: name, tag, message, wait seconds and type. parseJson
 * overwrites them from a fastjson object, and the declared defaults are a five-second wait and
 * type 2.
 */
package app.model;

import com.alibaba.fastjson.JSONObject;

import app.util.JsonUtils;

/** 对话框按钮配置 */
public class ButtonConfig {
	public String btnName;
	public String btnTag;
	public String msg;
	public int waitSeconds=5;
	public int type = 2;

	public ButtonConfig() {

	}

	public void parseJson(JSONObject json) {
		// A null json leaves every field at its current value.
		if (json != null) {
			// The wait time is read from the key "wate", with 5 passed to JsonUtils as the
			// fallback.
			this.waitSeconds = JsonUtils.getInt(json, "wate", 5);
			this.btnName = JsonUtils.getString(json, "btnName");
			this.btnTag = JsonUtils.getString(json, "btnTag");
			this.msg = JsonUtils.getString(json, "msg");
			this.type = JsonUtils.getInt(json, "type", 2);
		}
	}
}
