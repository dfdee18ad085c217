package com.velrevel.transport.framework;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrevel.util.log.SKLog;

/**
 * Last good answer per request (path and parameters), kept in the shared database in one small
 * table. Used by the agents for the paths registered with addCacheUrls / addCacheNoUpdateUrls.
 */
public class ResponseCache {

    static final String TABLE = "sk_response_cache";

    private final SQLiteDatabase db;

    public ResponseCache(SQLiteDatabase db) {
        this.db = db;
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                    + " (urlKey TEXT PRIMARY KEY, body TEXT NOT NULL, savedAt INTEGER NOT NULL)");
        } catch (Exception e) {
            SKLog.e("ResponseCache: cannot create table: " + e);
        }
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    /** The stored body for this key, or null. */
    public synchronized String get(String urlKey) {
        Cursor c = null;
        try {
            c = db.query(TABLE, new String[]{"body"}, "urlKey = ?", new String[]{urlKey},
                    null, null, null);
            return c.moveToFirst() ? c.getString(0) : null;
        } catch (Exception e) {
            SKLog.e("ResponseCache: read failed: " + e);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** Stores (or replaces) the body for this key. */
    public synchronized void put(String urlKey, String body) {
        try {
            ContentValues v = new ContentValues();
            v.put("urlKey", urlKey);
            v.put("body", body);
            v.put("savedAt", System.currentTimeMillis());
            db.insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            SKLog.e("ResponseCache: write failed: " + e);
        }
    }
}
