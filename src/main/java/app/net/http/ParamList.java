/*
 * Holds the parts under one request key. add appends and replace leaves exactly one, and
 * RequestParams only uses replace, so its lists hold one part each.
 */
package app.net.http;

import java.util.ArrayList;

public class ParamList{


	public ArrayList<DownloadRequest> items = null;

	public ParamList(DownloadRequest input) {
		// After construction items is never null, because replace ends in add.
		replace(input);
	}
	
	public ArrayList<DownloadRequest> getItems(){
		return items;
	}

	public synchronized void add(DownloadRequest input) {
		if (items == null) {
			items = new ArrayList<DownloadRequest>(1);
		}
		items.add(input);
	}

	public boolean hasMultiple() {
		return (items != null && items.size() > 1);
	}

	public synchronized void replace(DownloadRequest input) {
		if (items != null && items.size() > 0) {
			items.clear();
		}

		add(input);
	}

	public DownloadRequest get(int location) {
		return items.get(location);
	}

	public int size() {
		return items != null ? items.size() : 0;
	}


}
