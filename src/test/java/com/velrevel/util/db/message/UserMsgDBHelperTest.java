/*
 * Checks that cleanMsgByDate(30) deletes a message 31 days old from user_msg and keeps one 29 days
 * old; the time column holds milliseconds since the epoch.
 */
package com.velrevel.util.db.message;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.velrevel.ffk.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** cleanMsgByDate(days) removes the user's messages older than that many days. */
@RunWith(RobolectricTestRunner.class)
public class UserMsgDBHelperTest {

    @Test
    public void cleanMsgByDateDeletesOlderMessages() {
        SQLiteDatabase db = BaseApplication.mdba.mSQLiteDatabase;
        long day = 24L * 3600 * 1000;
        long now = System.currentTimeMillis();
        // The two rows sit one day on either side of the 30-day cut-off.
        db.execSQL("INSERT INTO user_msg (id, time) VALUES ('old', ?), ('recent', ?)", new Object[]{now - 31 * day, now - 29 * day});
        BaseApplication.userMsgDBHelper.cleanMsgByDate(30);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "user_msg", "id = 'old'"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "user_msg", "id = 'recent'"));
    }
}
