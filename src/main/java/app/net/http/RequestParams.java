/*
 * Collects request parameters by key in a TreeMap, so getAll returns parts in key order. It
 * records whether any part is a file or has image options, which HttpClient uses to choose
 * multipart and to create a compressor. Adding a key replaces its earlier part and clears the
 * flattened cache, which getAll rebuilds on its next call. signParams adds an md5 sign part
 * computed over the text parameters, a temporary user id and a token.
 */
package app.net.http;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import app.image.ImageOptions;
import app.session.UserSession;
import app.util.DeviceIdHelper;
import app.util.StringUtils;

public class RequestParams {
	public TreeMap<String, ParamList> entries = new TreeMap<String, ParamList>(); 
	public ArrayList<DownloadRequest> cachedList = null;//flattened list of all parts
	public boolean hasFile = false;
	public boolean hasImageOptions = false;

	public void put(String key, Object value){
		putFlagged(key, value, false);
	}

	public ParamList get(String key){
		return entries.get(key);
	}

	public void remove(Object key){
		entries.remove(key);
		// Removes matching parts from the cache too; i-- re-checks the index that the next element
		// has shifted into.
		for (int i = 0; cachedList != null && i < cachedList.size(); i++) {
			if (cachedList.get(i).key.equals(key)) {
				cachedList.remove(cachedList.get(i));
				i--;
			}
		}
	}

	public  void signParams(){
		StringBuilder contents = new StringBuilder();
		// tmuid and tmtoken are added only so they enter the signed string; they are removed after
		// the loop and never sent.
		put("tmuid", StringUtils.isEmpty(UserSession.getUserIdString()) ? "0" : UserSession.getUserIdString());
		String tmtoken = UserSession.token;
		put("tmtoken", (tmtoken != null && !"null".equals(tmtoken)) ? tmtoken : "");
		DownloadRequest signPart = null , givenSign = null;
		for(DownloadRequest part : getAll()){
			if(part.isFile) continue;
			if(part.key.equals("sign")){
				givenSign = part;
				continue;
			}
			// Pairs are joined with no separator; a=1 and b=2 with tmuid 0 and an empty token give
			// "a=1b=2tmtoken=tmuid=0".
			contents.append(part.key).append("=");
			contents.append(part.value == null ? "" : part.value.toString());
		}
		remove("tmuid");
		remove("tmtoken");
		// An existing sign with a value is appended last as "sign=value" and then overwritten with
		// the new md5.
		if(givenSign != null){
			if(givenSign.value != null){
				contents.append("sign=");
				contents.append(givenSign.value.toString());
				signPart = givenSign;
			}
		}

		if(signPart == null){//not found
			signPart = new DownloadRequest("sign", DeviceIdHelper.md5(contents.toString()));
			// The new sign part goes only into cachedList, which getAll returns until the next add
			// clears it.
			cachedList.add(signPart);
		} else {
			signPart.value = DeviceIdHelper.md5(contents.toString());
		}
	};

	public void putFlagged(String key, Object value,Boolean isFile){
		DownloadRequest requestPart = new DownloadRequest();
		requestPart.init(key, value, isFile, null);
		if(isFile) hasFile = true;
		add(requestPart);
	}

	public void putFull(String key, Object value,boolean isFile,ImageOptions options){
		DownloadRequest requestPart = new DownloadRequest();
		requestPart.init(key, value, isFile, options);
		if(isFile) {
			hasFile = true;
			if(options != null){
				hasImageOptions = true;
			}
		}
		add(requestPart);
	}

	public ArrayList<DownloadRequest> getAll() {
		if (cachedList == null) {
			ArrayList<DownloadRequest> output = new ArrayList<DownloadRequest>(entries.size() + 1);
			for (Map.Entry<String, ParamList> entry: entries.entrySet()) {
				if (entry.getValue().size() > 0) {
					try {
						if (entry.getValue().hasMultiple()) {
							for(DownloadRequest part : entry.getValue().getItems()){
								output.add(part);
							}
						} else {
							output.add(entry.getValue().get(0));
						}
					} catch (Exception e) {
					}
				}
			}
			cachedList = output;
		}
		return cachedList;
	}

	public void add(DownloadRequest param) {
		if (param.isFile) {
			hasFile = true;
			if(param.imageOptions != null ){
				hasImageOptions = true;
			}
		}

		// A repeated key replaces the earlier part instead of adding a second one.
		if (entries.containsKey(param.key)) {
			entries.get(param.key).replace(param);
		} else {
			entries.put(param.key, new ParamList(param));
		}
		cachedList = null;
	}

	/**
	 * Counts keys, not parts.
	 */
	public int size()
	{
		return entries == null ? 0 : entries.size();
	}

}
