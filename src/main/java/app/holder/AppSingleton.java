/*
 * Lazily creates one ItemCache subclass instance and stores it on AppContext, so later getInstance
 * calls return that same object.
 */
package app.holder;

import app.core.base.AppContext;
import app.media.item.ItemCache;

public class AppSingleton extends ItemCache {

	public static AppSingleton getInstance() {
		if (AppContext.getInstance().appSingleton == null) {
			AppContext.getInstance().appSingleton = new AppSingleton();
		}
		return AppContext.getInstance().appSingleton;
	}

}
