/*
 * Describes one face set, identified by a key built from its type and index. Its list of face
 * names loads lazily on the first load or containsName call. Only DefaultFace sets get names,
 * filled by FaceNames, so server sets never contain any name.
 */
package app.ui.face;

import com.app.client.tools.face.FaceType;

import java.util.ArrayList;

/**
 * 表情信息
 */
public class FaceInfo {

	public FaceType type = FaceType.NONE;
	public String key = "";
	public int index = 0;
	public ArrayList<String> names = null;
	public boolean loaded = false;

	/**
	 * For DefaultFace the key uses faceIndex but the index field stays 0. Types outside the
	 * switch, such as NONE, keep the empty key.
	 */
	public FaceInfo(FaceType type, int faceIndex) {
		this.type = type;

		switch(type){
			case DefaultFace:
				this.key = FaceUtils.faceKey(type, faceIndex);
				break;
			case ServerFace:
			case ServerGifFace:
				this.index = faceIndex;
				this.key = FaceUtils.faceKey(this.type, this.index);
				break;
		}
	}

	public String getKey() {
		return key;
	}

	/**
	 * Ignores the instance state and fills the given list only for DefaultFace, returning true
	 * only then.
	 */
	public final boolean loadNames(FaceType faceType, ArrayList<String> names){
		boolean ret = false;
		switch(faceType){
			case DefaultFace:{
				FaceNames.fillNames(names);
				ret = true;
			}
			break;
		}
		return ret;
	}

	public boolean load(){
		if(this.loaded)
			return true;

		// A new list is allocated on each load attempt; for server types loaded stays false, so
		// every later containsName reallocates an empty list.
		names = new ArrayList<String>(60);
		if(this.isLocalFace()){
			this.loaded = loadNames(this.type, this.names);
		}
		return this.loaded;
	}

	public boolean isLocalFace(){
		return !(this.type == FaceType.ServerFace || this.type == FaceType.ServerGifFace);
	}

	/**
	 * Loads on demand; for server face types this always returns false.
	 */
	public boolean containsName(String face){
		if(!this.loaded){
			load();
		}
		return this.names.contains(face);
	}
}
