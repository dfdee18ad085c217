package com.velrevel.util.db.message;

import android.database.sqlite.SQLiteDatabase;

/**
 * The user's messages (table "user_msg"; time in epoch milliseconds).
 */
public class UserMsgDBHelper {

    public static final String TABLE = "user_msg";

    private final SQLiteDatabase db;

    public UserMsgDBHelper(SQLiteDatabase db) {
        this.db = db;
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (id TEXT PRIMARY KEY, title TEXT, content TEXT, time INTEGER)");
    }

    /**
     * Removes the local message with this id.
     */
    public void deletePart(String id) {
        db.delete(TABLE, "id = ?", new String[]{id});
    }

    /**
     * Removes the messages older than the given number of days.
     */
    public void cleanMsgByDate(int days) {
        long limit = System.currentTimeMillis() - days * 24L * 3600 * 1000;
        db.delete(TABLE, "time < ?", new String[]{String.valueOf(limit)});
    }
}
