/*
 * Creates the "book" table on the shared database if it is missing and deletes bookings by channel
 * resource code.
 */
package com.velrevel.util.db.book;

import android.database.sqlite.SQLiteDatabase;

/**
 * The booked programmes (table "book", one row per Book).
 */
public class BookDBHelper {

    public static final String TABLE = "book";

    private final SQLiteDatabase db;

    public BookDBHelper(SQLiteDatabase db) {
        this.db = db;
        // With IF NOT EXISTS, building a helper on a database that already has the table keeps its
        // rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY, channelName TEXT,"
                + " serviceId INTEGER, resourceCode TEXT, channelPath TEXT, eventDate TEXT, beginTime TEXT,"
                + " endTime TEXT, programId INTEGER, eventName TEXT, eventDesc TEXT, assetID TEXT,"
                + " customerTypes TEXT, TSID INTEGER, networkId INTEGER)");
    }

    /**
     * Deletes every booking of the channel.
     */
    public void deleteByResourceCode(String resourceCode) {
        // The code is bound as an argument, not spliced into the SQL; if no row matches, nothing
        // is deleted.
        db.delete(TABLE, "resourceCode = ?", new String[]{resourceCode});
    }
}
