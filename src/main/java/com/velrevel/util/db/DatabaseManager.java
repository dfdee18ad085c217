package com.velrevel.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the app's one SQLite database. Every DB helper gets mSQLiteDatabase and creates its own
 * table.
 */
public class DatabaseManager {

    public static final String DB_NAME = "velrevel.db";

    public SQLiteDatabase mSQLiteDatabase;

    private final Context context;

    public DatabaseManager(Context context) {
        this.context = context;
    }

    public void open() {
        mSQLiteDatabase = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }
}
