package app.core.feature.storage.db;

import android.content.ContentValues;
import android.database.Cursor;

import app.core.base.util.BaseTable;
import app.media.item.DraftItem;

/**
 * The stored logins, one row per user; the latest saved one is the session that
 * UserSession.tryRestoreSession restores. visible false marks a session still in use.
 */
public class LoginTable extends BaseTable {

    public static synchronized boolean save(DraftItem item) {
        ContentValues values = new ContentValues();
        values.put("auth_name", item.authName);
        values.put("token", item.token);
        values.put("auth_token", item.authToken);
        values.put("inv_code", item.inviteCode);
        values.put("visible", Integer.valueOf(item.visible ? 1 : 0));
        // Refreshed on every save, so the last saved login sorts first in findLatest.
        values.put("time", Long.valueOf(System.currentTimeMillis()));
        String[] args = new String[]{String.valueOf(item.userId)};
        // An existing row for the user is updated in place; uid is added only for the insert.
        if (getDatabase().update("login", values, "uid=?", args) > 0) {
            return true;
        }
        values.put("uid", Long.valueOf(item.userId));
        return getDatabase().insert("login", values) > 0;
    }

    /**
     * The latest saved login, of the given user id when uid is not null; null when none is stored.
     */
    public static DraftItem findLatest(Object uid) {
        DraftItem item = null;
        // With uid null the newest login of any user is returned.
        Cursor cursor = getDatabase().query("login", null, uid == null ? null : "uid=?",
                uid == null ? null : new String[]{String.valueOf(uid)}, "time DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                item = new DraftItem();
                item.userId = cursor.getLong(cursor.getColumnIndex("uid"));
                item.authName = cursor.getString(cursor.getColumnIndex("auth_name"));
                item.token = cursor.getString(cursor.getColumnIndex("token"));
                item.authToken = cursor.getString(cursor.getColumnIndex("auth_token"));
                item.inviteCode = cursor.getString(cursor.getColumnIndex("inv_code"));
                // visible is stored as 1 or 0; any other value reads as false.
                item.visible = cursor.getInt(cursor.getColumnIndex("visible")) == 1;
            }
            closeCursor(cursor);
        }
        return item;
    }
}
