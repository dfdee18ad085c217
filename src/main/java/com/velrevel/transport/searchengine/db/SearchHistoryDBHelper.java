package com.velrevel.transport.searchengine.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Search history on the shared database. BaseApplication only builds it; nothing in the app
 * reads or writes search history yet, so it only keeps the database.
 */
public class SearchHistoryDBHelper {

    private final SQLiteDatabase db;

    public SearchHistoryDBHelper(SQLiteDatabase db) {
        this.db = db;
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }
}
