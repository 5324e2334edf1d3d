package com.alrivo.instafollower.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The app's local SQLite database (followList, userslist). The tables are made by ActivityStartup.
 */
public class Database {

    private final SQLiteDatabase db;

    public Database(Context context) {
        // Opens the file in the app's private storage, or creates it; no table is made here.
        db = context.openOrCreateDatabase("instafollower.db", Context.MODE_PRIVATE, null);
    }

    /**
     * "SELECT * FROM table WHERE where"; null when the query fails.
     */
    public Cursor query(String table, String where) {
        try {
            // where is joined into the SQL text as written and must be a complete condition. The
            // caller owns the cursor and must close it.
            return db.rawQuery("SELECT * FROM " + table + " WHERE " + where, null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runs one statement, with its values bound to the ? marks. Throws when the statement fails
     * (e.g. an ALTER that adds a column which exists).
     */
    public void execute(String sql, Object... args) {
        db.execSQL(sql, args);
    }
}
