package com.velrevel.ffk.vod.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Search history of network (cloud media) videos, on the shared database.
 */
public class NetworkVideoSearchHistoryDBHelper {
    public static final String TABLE = "network_video_search_history";

    public NetworkVideoSearchHistoryDBHelper(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "keyword TEXT UNIQUE, "
                + "time INTEGER)");
    }
}
