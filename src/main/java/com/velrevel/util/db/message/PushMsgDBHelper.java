/*
 * Creates the "push_msg" table if missing; the constructor only runs this statement and keeps no
 * database reference.
 */
package com.velrevel.util.db.message;

import android.database.sqlite.SQLiteDatabase;

/**
 * Received push messages (table "push_msg").
 */
public class PushMsgDBHelper {

    public static final String TABLE = "push_msg";

    public PushMsgDBHelper(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (id TEXT PRIMARY KEY, title TEXT, content TEXT, time INTEGER)");
    }
}
