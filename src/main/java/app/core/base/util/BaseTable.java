/*
 * Keeps one shared SQLiteOpenHelper, built lazily on first use; subclasses call getDatabase() and
 * then query, insert or update, each opening the readable or writable database on that call.
 */
package app.core.base.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.core.base.AppContext;

/**
 * The app's local SQLite database (file "app_local.db"), shared by the tables that extend this
 * class: dtable1_3 (user records, RecordStore), login (LoginTable) and profile (ProfileTable).
 */
public class BaseTable {
    public static BaseTable database;
    public SQLiteOpenHelper helper;

    /**
     * Synchronized so concurrent first calls cannot build two helpers; it reads
     * AppContext.getContext(), so AppContext.init must already have run.
     */
    public static synchronized BaseTable getDatabase() {
        if (database == null) {
            database = new BaseTable();
            // SQLiteOpenHelper calls onCreate only when the database file does not yet exist, so
            // all three tables are made together on first open.
            database.helper = new SQLiteOpenHelper(AppContext.getContext(), "app_local.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE dtable1_3 (data1 INTEGER PRIMARY KEY, data2 TEXT, data3 TEXT,"
                            + " data4 TEXT, data5 TEXT, data6 INTEGER, data7 INTEGER, data8 INTEGER, data9 INTEGER,"
                            + " int1 INTEGER, int3 INTEGER, int4 INTEGER, int5 INTEGER, int7 INTEGER, int8 INTEGER,"
                            + " int9 INTEGER, int10 INTEGER, int11 INTEGER, int12 INTEGER, int13 INTEGER,"
                            + " int14 INTEGER, text1 TEXT)");
                    db.execSQL("CREATE TABLE login (uid INTEGER PRIMARY KEY, auth_name TEXT, token TEXT,"
                            + " auth_token TEXT, inv_code TEXT, visible INTEGER, time INTEGER)");
                    // uid is TEXT here but INTEGER in login, so ProfileTable passes user ids as
                    // strings.
                    db.execSQL("CREATE TABLE profile (uid TEXT PRIMARY KEY, balance REAL)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return database;
    }

    /**
     * No ordering is applied, so the row order is whatever SQLite returns.
     */
    public Cursor queryColumns(String table, String[] columns, String where, String[] args) {
        return query(table, columns, where, args, null);
    }

    public Cursor query(String table, String[] columns, String where, String[] args, String order) {
        return helper.getReadableDatabase().query(table, columns, where, args, null, null, order);
    }

    public long insert(String table, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, which LoginTable's > 0 check treats as not
        // saved.
        return helper.getWritableDatabase().insert(table, null, values);
    }

    public int update(String table, ContentValues values, String where, String[] args) {
        // Returns the number of rows changed; 0 lets LoginTable.save fall back to insert.
        return helper.getWritableDatabase().update(table, values, where, args);
    }

    /**
     * Accepts null or an already closed cursor.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
