package app.sdk.core;

import com.selnelio.wow.natives.TestWOEngine;

import app.core.AppConfig;

/**
 * Runtime facts sent with each request, and the API domain used until the server names others.
 */
public class AppEnv {

    public static String getDeviceInfo() {
        // For example "Lang/en" when getLanguage returns "en".
        return "Lang/" + AppConfig.getLanguage();
    }

    /**
     * The engine's host (tag 0); null when the engine did not start.
     */
    public static String getDefaultDomain() {
        TestWOEngine engine = TestWOEngine.getInstance();
        return engine == null ? null : engine.ByGet(0);
    }
}
