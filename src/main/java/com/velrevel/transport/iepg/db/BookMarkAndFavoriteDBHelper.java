package com.velrevel.transport.iepg.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrevel.transport.usercenter.dto.BookMarkAndFavorite;
import com.velrevel.util.log.SKLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Bookmarks and favorites kept on the phone while logged out, in the shared database. One row per
 * (objId, history-type code); saving a row with the same pair replaces it.
 */
public class BookMarkAndFavoriteDBHelper {

    public static final String TABLE = "bookmark_favorite";

    private static final String[] COLUMNS = {"objId", "historyType", "type", "name", "logoUrl",
            "customTypes", "serviceID", "networkID", "tsID", "currentChapters", "webAddress", "webName",
            "vodUploading", "saveTime"};

    private final SQLiteDatabase db;

    public BookMarkAndFavoriteDBHelper(SQLiteDatabase db) {
        this.db = db;
        if (db != null) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                    + "objId TEXT NOT NULL, historyType TEXT NOT NULL, type TEXT, name TEXT, logoUrl TEXT, "
                    + "customTypes TEXT, serviceID INTEGER DEFAULT 0, networkID INTEGER DEFAULT 0, "
                    + "tsID INTEGER DEFAULT 0, currentChapters TEXT, webAddress TEXT, webName TEXT, "
                    + "vodUploading INTEGER DEFAULT 0, saveTime INTEGER DEFAULT 0, "
                    + "UNIQUE (objId, historyType))");
        }
    }

    /** Every stored row, newest first; never null. */
    public synchronized List<BookMarkAndFavorite> findAllBookmarkOrFavorites() {
        return query(null, null);
    }

    /** The stored rows with this history-type code, newest first; never null. */
    public synchronized List<BookMarkAndFavorite> findBookmarkOrFavorites(String historyType) {
        if (historyType == null) {
            return new ArrayList<BookMarkAndFavorite>();
        }
        return query("historyType = ?", new String[]{historyType});
    }

    /** Deletes the row with the same objId and history-type code (a null row or key deletes nothing). */
    public synchronized void deleteBookmarkOrFavorite(BookMarkAndFavorite item) {
        if (db == null || item == null || item.getObjId() == null || item.getChannelHistoryType() == null) {
            return;
        }
        try {
            db.delete(TABLE, "objId = ? AND historyType = ?",
                    new String[]{item.getObjId(), item.getChannelHistoryType()});
        } catch (Exception e) {
            SKLog.e("BookMarkAndFavoriteDBHelper.delete: " + e);
        }
    }

    /**
     * Inserts the row, or replaces the one with the same objId and history-type code. A null row,
     * or one without objId or code, is ignored. A row without a save time gets the current time.
     */
    public synchronized void saveOrUpdateBookmarkOrFavorite(BookMarkAndFavorite item) {
        if (db == null || item == null || item.getObjId() == null || item.getChannelHistoryType() == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("objId", item.getObjId());
        v.put("historyType", item.getChannelHistoryType());
        v.put("type", item.getType());
        v.put("name", item.getName());
        v.put("logoUrl", item.getLogoUrl());
        v.put("customTypes", item.getCustomTypes());
        v.put("serviceID", item.getServiceID());
        v.put("networkID", item.getNetworkID());
        v.put("tsID", item.getTsID());
        v.put("currentChapters", item.getCurrentChapters());
        v.put("webAddress", item.getWebAddress());
        v.put("webName", item.getWebName());
        v.put("vodUploading", item.getVodUploading());
        v.put("saveTime", item.getSaveTime() > 0 ? item.getSaveTime() : System.currentTimeMillis());
        try {
            db.insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            SKLog.e("BookMarkAndFavoriteDBHelper.save: " + e);
        }
    }

    private List<BookMarkAndFavorite> query(String where, String[] args) {
        List<BookMarkAndFavorite> list = new ArrayList<BookMarkAndFavorite>();
        if (db == null) {
            return list;
        }
        Cursor c = null;
        try {
            c = db.query(TABLE, COLUMNS, where, args, null, null, "saveTime DESC, rowid DESC");
            while (c.moveToNext()) {
                BookMarkAndFavorite b = new BookMarkAndFavorite();
                b.setObjId(c.getString(0));
                b.setHistoryType(c.getString(1));
                b.setType(c.getString(2));
                b.setName(c.getString(3));
                b.setLogoUrl(c.getString(4));
                b.setCustomTypes(c.getString(5));
                b.setServiceID(c.getInt(6));
                b.setNetworkID(c.getInt(7));
                b.setTsID(c.getInt(8));
                b.setCurrentChapters(c.getString(9));
                b.setWebAddress(c.getString(10));
                b.setWebName(c.getString(11));
                b.setVodUploading(c.getInt(12));
                b.setSaveTime(c.getLong(13));
                list.add(b);
            }
        } catch (Exception e) {
            SKLog.e("BookMarkAndFavoriteDBHelper.query: " + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }
}
