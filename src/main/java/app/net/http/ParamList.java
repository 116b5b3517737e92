package app.net.http;

import java.util.ArrayList;

public class ParamList{


	public ArrayList<RequestPart> items = null;

	public ParamList(RequestPart input) {
		replace(input);
	}
	
	public ArrayList<RequestPart> getItems(){
		return items;
	}

	public synchronized void add(RequestPart input) {
		if (items == null) {
			items = new ArrayList<RequestPart>(1);
		}
		items.add(input);
	}

	public boolean hasMultiple() {
		return (items != null && items.size() > 1);
	}

	public synchronized void replace(RequestPart input) {
		if (items != null && items.size() > 0) {
			items.clear();
		}

		add(input);
	}

	public RequestPart get(int location) {
		return items.get(location);
	}

	public int size() {
		return items != null ? items.size() : 0;
	}


}
