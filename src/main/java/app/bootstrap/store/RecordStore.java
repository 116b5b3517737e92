/*
 * Reads and writes one row per user in table dtable1_3, keyed by the user id in column data1,
 * mapping MediaItem fields onto generic data, int and text1 columns. saveRecord upserts: it looks
 * the id up, inserts with data1 added when no row is found, and otherwise updates that row. The
 * find methods query the row by id and fill a new MediaItem through readRecordFields, which also
 * builds a SyncState through readExtraFields; two of them also pass the id to LoginTracker. The
 * counter, status and profile methods touch only the signed-in user's row, addressed by the id
 * held in UserSession.
 */
package app.bootstrap.store;

import android.content.ContentValues;
import android.database.Cursor;

import app.core.base.util.BaseTable;
import app.util.StringUtils;
import app.media.item.MediaItem;
import app.media.item.SyncState;
import app.session.UserSession;

public class RecordStore extends BaseTable {
    /**
     * Writes only the fields that are set: strings when non-empty and most ints when greater than
     * -1, so on update a skipped field keeps its stored value. errorCode (int1) and viewCount
     * (int14) are always written, and text1 always gets the current time in milliseconds. Returns
     * true when the insert gives a positive row id or the update changes at least one row;
     * otherwise returns false.
     */
    public static boolean saveRecord(MediaItem item) {
        ContentValues values = new ContentValues();
        values.put("int1", Integer.valueOf(item.errorCode));
        if (!StringUtils.isEmpty(item.name)) {
            values.put("data2", item.name);
        }
        if (!StringUtils.isEmpty(item.birthday)) {
            values.put("data3", item.birthday);
        }
        if (!StringUtils.isEmpty(item.avatarUrl)) {
            values.put("data4", item.avatarUrl);
        }
        // -1 means "leave unchanged": status 0 is written to int3, while status -1 leaves int3 out
        // of the values, so an update keeps the old column value.
        if (item.status > -1) {
            values.put("int3", Integer.valueOf(item.status));
        }
        if (item.order > -1) {
            values.put("int4", Integer.valueOf(item.order));
        }
        if (item.rank > -1) {
            values.put("int12", Integer.valueOf(item.rank));
        }
        if (item.level > -1) {
            values.put("int5", Integer.valueOf(item.level));
        }
        if (item.group > -1) {
            values.put("int7", Integer.valueOf(item.group));
        }
        if (item.slot > -1) {
            values.put("int8", Integer.valueOf(item.slot));
        }
        if (item.index > -1) {
            values.put("int9", Integer.valueOf(item.index));
        }
        if (item.flags > -1) {
            values.put("int10", Integer.valueOf(item.flags));
        }
        if (item.depositCount > -1) {
            values.put("int13", Integer.valueOf(item.depositCount));
        }
        values.put("int14", Integer.valueOf(item.viewCount));
        if (!StringUtils.isEmpty(item.address)) {
            values.put("data5", item.address);
        }
        // With a null SyncState the sync columns are left out, so an existing row keeps its stored
        // sync values.
        if (item.sync != null) {
            values.put("data6", Integer.valueOf(item.sync.syncCount));
            values.put("data7", Integer.valueOf(item.sync.cursor));
            values.put("data8", Integer.valueOf(item.sync.version));
            values.put("data9", Integer.valueOf(item.sync.version));
        }
        if (item.regTime > -1) {
            values.put("int11", Long.valueOf(item.regTime));
        }
        values.put("text1", Long.valueOf(System.currentTimeMillis()));
        if (values.size() > 0) {
            // The lookup only decides between insert and update; only data1 and data4 are fetched.
            Cursor cursor = BaseTable.getDatabase()
                    .queryColumns("dtable1_3", new String[]{"data1", "data4"},
                            "data1=?", new String[]{String.valueOf(item.userId)});
            // A null cursor is handled like an empty result, so the method inserts. data1 is added
            // only on this path because the update path selects the row by data1 in its where
            // clause.
            if (cursor == null || cursor.getCount() <= 0) {
                BaseTable.closeCursor(cursor);
                values.put("data1", Long.valueOf(item.userId));
                // An insert that returns 0 or less falls through to the final return false.
                if (BaseTable.getDatabase().insert("dtable1_3", values) > 0) {
                    return true;
                }
            } else {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    String oldTag = cursor.getString(cursor.getColumnIndex("data4"));
                    if (StringUtils.isEmpty(oldTag) || StringUtils.isEmpty(item.avatarUrl) || oldTag.equals(item.avatarUrl)) {
                    }
                }
                BaseTable.closeCursor(cursor);
                // Updates by user id; true when at least one row changed.
                return BaseTable.getDatabase()
                        .update("dtable1_3", values, "data1=?",
                                new String[]{String.valueOf(item.userId)}) > 0;
            }
        }
        return false;
    }

    /**
     * The cursor must already sit on a row; the item is marked not dirty before its fields are
     * filled.
     */
    public static void loadRecordClean(Cursor cursor, MediaItem item) {
        item.dirty = false;
        readRecordFields(cursor, item);
    }

    /**
     * Takes the id from data1 only when the item has no positive id, so an id set beforehand is
     * kept. Numeric columns are read as strings and parsed with a default of 0, so a null or
     * non-numeric int4 gives order 0. Columns int1, int3, int5 and int7 to int10 are not read
     * here, so those MediaItem fields keep whatever values they already had.
     */
    public static void readRecordFields(Cursor cursor, MediaItem item) {
        if (item.userId <= 0) {
            item.userId = cursor.getLong(cursor.getColumnIndex("data1"));
        }
        item.name = cursor.getString(cursor.getColumnIndex("data2"));
        item.avatarUrl = cursor.getString(cursor.getColumnIndex("data4"));
        item.birthday = cursor.getString(cursor.getColumnIndex("data3"));
        item.address = cursor.getString(cursor.getColumnIndex("data5"));
        item.order = StringUtils.toInt(
                cursor.getString(cursor.getColumnIndex("int4")), 0);
        item.rank = StringUtils.toInt(
                cursor.getString(cursor.getColumnIndex("int12")), 0);
        item.depositCount = StringUtils.toInt(
                cursor.getString(cursor.getColumnIndex("int13")), 0);
        item.viewCount = StringUtils.toInt(
                cursor.getString(cursor.getColumnIndex("int14")), 0);
        item.regTime = cursor.getLong(cursor.getColumnIndex("int11"));
        item.sync = readExtraFields(cursor);
    }

    /**
     * Parses data6, data8 and data7 as ints with a default of 0, so an empty row yields a
     * SyncState of all zeros; null is returned only for a null cursor.
     */
    public static SyncState readExtraFields(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        SyncState state = new SyncState();
        state.syncCount = StringUtils.toInt(
                cursor.getString(cursor.getColumnIndex("data6")), 0);
        state.version = StringUtils.toInt(
                cursor.getString(cursor.getColumnIndex("data8")), 0);
        state.cursor = StringUtils.toInt(
                cursor.getString(cursor.getColumnIndex("data7")), 0)
                .intValue();
        StringUtils.toBoolean(
                cursor.getString(cursor.getColumnIndex("data9")))
                .booleanValue();
        return state;
    }

    /**
     * Updates the signed-in user's row. A birthday must split on "-" into exactly three parts,
     * which are reversed and joined with "/": "1990-07-15" is stored as "15/07/1990", while
     * "1990/07/15" has one part and is not written. Empty inputs leave their column out.
     */
    public static boolean updateProfile(String birthday, String address) {
        ContentValues values = new ContentValues();
        if (!StringUtils.isEmpty(birthday)) {
            String[] parts = birthday.split("-");
            if (parts.length == 3) {
                String date = parts[2] + "/" + parts[1] + "/" + parts[0];
                values.put("data3", date);
            }
        }
        if (!StringUtils.isEmpty(address)) {
            values.put("data5", address);
        }
        return BaseTable.getDatabase()
                .update("dtable1_3", values, "data1=?",
                        new String[]{UserSession.getUserIdString()}) > 0;
    }

    /**
     * Returns null for a non-positive id, a null cursor or no matching row; otherwise the first
     * matching row is loaded through loadRecordClean. The cursor is closed whether or not a row
     * was found.
     */
    public static MediaItem findRecordById(long id) {
        if (id <= 0) {
            return null;
        }
        MediaItem item = null;
        Cursor cursor = BaseTable.getDatabase()
                .query("dtable1_3", null, "data1=?", new String[]{String.valueOf(id)}, null);
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                item = new MediaItem();
                loadRecordClean(cursor, item);
            }
            BaseTable.closeCursor(cursor);
        }
        return item;
    }

    /**
     * Reads int4 from the signed-in user's row, adds one and writes the sum back, so a stored "4"
     * becomes 5. A missing row or an unparseable value counts as 0, but with no row the update
     * changes nothing and the method returns false.
     */
    public static boolean incrementInt4Counter() {
        int counter = 0;
        Cursor cursor = BaseTable.getDatabase()
                .query("dtable1_3", new String[]{"int4"}, "data1=?",
                        new String[]{UserSession.getUserIdString()}, null);
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                counter = StringUtils.toInt(
                        cursor.getString(cursor.getColumnIndex("int4")), Integer.valueOf(0))
                        .intValue();
            }
            BaseTable.closeCursor(cursor);
        }

        ContentValues values = new ContentValues();
        values.put("int4", Integer.valueOf(counter + 1));
        return BaseTable.getDatabase()
                .update("dtable1_3", values, "data1=?", new String[]{UserSession.getUserIdString()}) > 0;
    }

    /**
     * Same read-then-write pattern as incrementInt4Counter, applied to int12 (withdrawals paid).
     */
    public static boolean incrementWithdrawCount() {
        int counter = 0;
        Cursor cursor = BaseTable.getDatabase()
                .query("dtable1_3", new String[]{"int12"}, "data1=?",
                        new String[]{UserSession.getUserIdString()}, null);
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                // A null or non-numeric int12 parses to 0, so the first increment writes 1.
                counter = StringUtils.toInt(
                        cursor.getString(cursor.getColumnIndex("int12")), Integer.valueOf(0))
                        .intValue();
            }
            BaseTable.closeCursor(cursor);
        }

        ContentValues values = new ContentValues();
        values.put("int12", Integer.valueOf(counter + 1));
        return BaseTable.getDatabase()
                .update("dtable1_3", values, "data1=?", new String[]{UserSession.getUserIdString()}) > 0;
    }

    /**
     * Same read-then-write pattern, applied to int13 (the deposit count, MediaItem.depositCount).
     */
    public static boolean incrementDepositCount() {
        int counter = 0;
        Cursor cursor = BaseTable.getDatabase()
                .query("dtable1_3", new String[]{"int13"}, "data1=?",
                        new String[]{UserSession.getUserIdString()}, null);
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                // A stored "2" parses to 2 and is written back as 3.
                counter = StringUtils.toInt(
                        cursor.getString(cursor.getColumnIndex("int13")), Integer.valueOf(0))
                        .intValue();
            }
            BaseTable.closeCursor(cursor);
        }

        ContentValues values = new ContentValues();
        values.put("int13", Integer.valueOf(counter + 1));
        return BaseTable.getDatabase()
                .update("dtable1_3", values, "data1=?", new String[]{UserSession.getUserIdString()}) > 0;
    }

    /**
     * Loads the row like findRecordById. When sync is true and a row exists, the id goes to
     * LoginTracker.syncOtherUser if it differs from the signed-in id and to syncCurrentUser if it
     * matches; no LoginTracker call is made when the row is missing.
     */
    public static MediaItem findRecordWithSync(long id, boolean sync) {
        if (id <= 0) {
            return null;
        }
        MediaItem item = null;
        Cursor cursor = BaseTable.getDatabase()
                .query("dtable1_3", null, "data1=?",
                        new String[]{String.valueOf(id)}, null);
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                item = new MediaItem();
                loadRecordClean(cursor, item);

                cursor.getLong(cursor.getColumnIndex("text1"));
                if (sync) {
                    if (id != UserSession.userId.longValue()) {
                        LoginTracker.syncOtherUser(id);
                    } else {
                        LoginTracker.syncCurrentUser(id);
                    }
                }
            }
            BaseTable.closeCursor(cursor);
        }
        return item;
    }

    /**
     * The value -2 is rejected before any database access and returns false; any other value is
     * written to int1 of the signed-in user's row, so updateStatus(3) sets int1 to 3.
     */
    public static boolean updateStatus(int status) {
        if (status == -2) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("int1", Integer.valueOf(status));
        return BaseTable.getDatabase()
                .update("dtable1_3", values, "data1=?", new String[]{String.valueOf(UserSession.userId)}) > 0;
    }

    /**
     * Takes the same two steps as loadRecordClean.
     */
    public static void loadRecordFromCursor(Cursor cursor, MediaItem item) {
        item.dirty = false;
        readRecordFields(cursor, item);
    }

    /**
     * Works like findRecordWithSync with sync set to true, so a found row always triggers a
     * LoginTracker call.
     */
    public static MediaItem findRecordAndTouch(long id) {
        if (id <= 0) {
            return null;
        }
        MediaItem item = null;
        Cursor cursor = BaseTable.getDatabase()
                .query("dtable1_3", null, "data1=?", new String[]{String.valueOf(id)}, null);
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                item = new MediaItem();
                loadRecordClean(cursor, item);

                if (id != UserSession.userId.longValue()) {
                    LoginTracker.syncOtherUser(id);
                } else {
                    LoginTracker.syncCurrentUser(id);
                }
            }
            BaseTable.closeCursor(cursor);
        }
        return item;
    }

    /**
     * The same lookup as findRecordById, loading through loadRecordFromCursor, which fills the
     * item the same way.
     */
    public static MediaItem findRecordRaw(long id) {
        if (id <= 0) {
            return null;
        }
        MediaItem item = null;
        Cursor cursor = BaseTable.getDatabase()
                .query("dtable1_3", null, "data1=?", new String[]{String.valueOf(id)}, null);
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                item = new MediaItem();
                loadRecordFromCursor(cursor, item);
            }
            BaseTable.closeCursor(cursor);
        }
        return item;
    }
}
