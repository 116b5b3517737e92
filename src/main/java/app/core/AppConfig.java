/*
 * Holds static app settings: the GlobalPackInfo action path built from AppContext.servicePath, the
 * default locale string with an "en" fallback, and a timeout chosen by a flag.
 */
package app.core;

import java.util.Locale;

import app.core.base.AppContext;
import app.util.StringUtils;

public class AppConfig {


	public final static String globalPackInfoUrl = "com.acmetrade.core." + AppContext.servicePath + "GlobalPackInfo.action";

	public static String getLanguage() {
		String language = Locale.getDefault().toString();
		return StringUtils.isEmpty(language) ? "en" : language;
	}

	public static int getDefaultValue() {
		return 0;
	}


	public static int timeout;


	/**
	 * Timeout in milliseconds: 20000 when enable is true, else 25000.
	 */
	public static int getTimeout(boolean enable) {
		if (enable) {
			return 20 * 1000;
		}
		return 25000;
	}
}
