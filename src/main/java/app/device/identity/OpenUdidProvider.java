/*
 * Gives the app one shared provider. Its getOpenUdid stores a random id of 32 hex characters (a
 * UUID without its hyphens) in private preferences on the first call, and later calls read that id
 * back.
 */
package app.device.identity;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A device id made once at random and kept in the app's preferences.
 */
public class OpenUdidProvider {
    public static OpenUdidProvider instance;

    public static synchronized OpenUdidProvider getInstance() {
        if (instance == null) {
            instance = new OpenUdidProvider();
        }
        return instance;
    }

    /**
     * Synchronized, so two threads using this instance cannot both find no id and store different
     * ones.
     */
    public synchronized String getOpenUdid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
        String id = prefs.getString("openudid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("openudid", id).apply();
        }
        return id;
    }
}
