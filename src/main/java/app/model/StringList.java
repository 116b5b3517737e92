/*
 * Wraps a list of strings and serializes it to a JSON array string. A null list and an empty list
 * are treated alike as size zero throughout.
 */
package app.model;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** 字符串列表 */
public class StringList {

	public List<String> items = new ArrayList<String>();

	public int getSize() {
		if (items == null || items.size() <= 0) {
			return 0;
		}
		return items.size();
	}

	public List<String> getItems() {
		return items;
	}

	/**
	 * Keeps the passed reference as is; null is accepted, and getSize then reports 0.
	 */
	public void setItems(List<String> items) {
		this.items = items;
	}

	public String toJsonString() {
		// A null or empty list yields the literal "[]" without building a JSONArray.
		if (getSize() <= 0) {
			return "[]";
		}
		JSONArray jsonArray = new JSONArray(items.size());
		for (Object item : items) {
			jsonArray.add(item);
		}
		return jsonArray.toJSONString();
	}

	public String getFirstItem() {
		if (getSize() > 0) {
			return items.get(0);
		}
		// Returned for a null or empty list, so callers must check for null.
		return null;
	}
}
