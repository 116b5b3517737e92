package app.core.feature.storage.db;

import android.content.ContentValues;
import android.database.Cursor;

import app.core.base.util.BaseTable;
import app.model.data.Measurements;

/**
 * The account profile of each user, keyed by user id: its balance.
 */
public class ProfileTable extends BaseTable {

    /**
     * null when no profile is stored for the user.
     */
    public static Measurements findProfile(String uid) {
        Measurements profile = null;
        // Only the balance column is selected, so it is read at index 0.
        Cursor cursor = getDatabase().queryColumns("profile", new String[]{"balance"}, "uid=?", new String[]{uid});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                profile = new Measurements();
                profile.balance = cursor.getDouble(0);
            }
            closeCursor(cursor);
        }
        return profile;
    }

    /**
     * Adds amount to the stored balance; false when the user has no profile row.
     */
    public static synchronized boolean addAmount(String uid, double amount) {
        Measurements profile = findProfile(uid);
        // A missing row is not created here; saveBalance creates it.
        if (profile == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        // A balance of 50 with amount -20 is stored as 30.
        values.put("balance", Double.valueOf(profile.balance + amount));
        return getDatabase().update("profile", values, "uid=?", new String[]{uid}) > 0;
    }

    /**
     * Stores the balance the server sent for the user, adding the row when there is none.
     */
    public static synchronized boolean saveBalance(String uid, double balance) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("balance", Double.valueOf(balance));
        // replace deletes any row with this uid and inserts a new one, so each user has at most
        // one row.
        return getDatabase().helper.getWritableDatabase().replace("profile", null, values) > 0;
    }
}
