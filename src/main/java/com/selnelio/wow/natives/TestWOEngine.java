package com.selnelio.wow.natives;

import android.content.Context;

import app.core.base.AppContext;

/**
 * Native interface to the TestWOEngine library.
 */
public class TestWOEngine {
    static {
        // Runs once when the class is first used; if the library cannot be loaded, every use of
        // this class fails.
        System.loadLibrary("TestWOEngine");
    }

    public static TestWOEngine instance;

    public static String getSignature() {
        // Throws NullPointerException when getInstance returns null.
        return getInstance().BySignater();
    }

    /**
     * Returns the shared engine, or null when its native initialisation fails.
     */
    public static synchronized TestWOEngine getInstance() {
        if (instance == null) {
            instance = new TestWOEngine();
            // A failed init is not kept, so a later call runs init again instead of returning an
            // engine that did not start.
            if (instance.init(AppContext.getContext()) != 1) {
                instance = null;
                return null;
            }
        }
        return instance;
    }

    public native int init(Context context);

    public native String ByGet(int tagId);

    public native String ByOnly(String path, int length);

    public native String ByClent(String appKey, int tagId, int length);

    public native String ByUser(String path, String appKey, int length, int tagId);

    public native String BySignater();

    /**
     * The channel tag; empty when none is set.
     */
    public static native String qqq();
}
