/*
 * The constructor creates the table on the database it is given, only if the table does not exist
 * yet.
 */
package com.velrevel.ffk.vod.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Favorites of network (cloud media) videos, on the shared database.
 */
public class NetworkVideoBookMarkDBHelper {
    public static final String TABLE = "network_video_bookmark";

    public NetworkVideoBookMarkDBHelper(SQLiteDatabase db) {
        // The url column is UNIQUE, so each video address can appear in at most one row.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "url TEXT UNIQUE, "
                + "name TEXT, "
                + "webName TEXT, "
                + "time INTEGER)");
    }
}
