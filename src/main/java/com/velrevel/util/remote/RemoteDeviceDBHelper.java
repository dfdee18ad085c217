/*
 * Creates the remote-device table, keyed by ip, when an instance is built; the helper keeps no
 * database reference afterwards.
 */
package com.velrevel.util.remote;

import android.database.sqlite.SQLiteDatabase;

/**
 * Remote-control devices (table "remote_device").
 */
public class RemoteDeviceDBHelper {

    public static final String TABLE = "remote_device";

    public RemoteDeviceDBHelper(SQLiteDatabase db) {
        // IF NOT EXISTS lets repeated construction run safely and leaves an existing table and its
        // rows unchanged.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (ip TEXT PRIMARY KEY, name TEXT, type INTEGER, time INTEGER)");
    }
}
