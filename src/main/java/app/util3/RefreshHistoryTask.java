/*
 * Writes an in-memory history record back while keeping two of its fields from the database. It
 * reads the stored row whose uuid equals the record's timestamp, copies that row's lock state and
 * remarks into the record, and then saves the whole record with update. All other fields keep
 * their in-memory values. It must run off the main thread, which the query asserts.
 */
package app.util3;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.calendar.model.TextMessage;

import com.zalridor.practice.supercalculatorjava.util.HistoryDatabase;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;

public class RefreshHistoryTask implements Runnable {

    public final MyApplication application;

    public final TextMessage history;

    public RefreshHistoryTask(MyApplication application, TextMessage history) {
        this.application = application;
        this.history = history;
    }

    @Override
    public void run() {
        HistoryDao dao = HistoryDatabase.getInstance(this.application).historyDao();
        long timestamp = this.history.timestamp;
        HistoryDaoImpl daoImpl = (HistoryDaoImpl) dao;
        // acquire reserves one bind slot for the uuid argument; the release in the finally block
        // returns the query to Room's pool.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from HistoryBean where uuid = ?", 1);
        query.bindLong(1, timestamp);
        daoImpl.__db.assertNotMainThread();
        Cursor cursor = DBUtil.query(daoImpl.__db, query, false, null);
        TextMessage update;
        try {
            int uuidColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            int formulaColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "formula");
            int resultColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "result");
            int timeTextColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timeText");
            int resultTypeColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "resultType");
            int remarksColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "remarks");
            int lockStateColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lockState");
            // Only the first matching row is read; with no match, update stays null.
            if (cursor.moveToFirst()) {
                update = new TextMessage();
                update.timestamp = cursor.getLong(uuidColumnIndex);
                update.title = cursor.getString(formulaColumnIndex);
                update.summary = update.truncate(cursor.getString(resultColumnIndex));
                update.author = cursor.getString(timeTextColumnIndex);
                update.body = cursor.getString(resultTypeColumnIndex);
                update.link = cursor.getString(remarksColumnIndex);
                // lockState is stored as an integer, and any nonzero value reads as true.
                update.read = cursor.getInt(lockStateColumnIndex) != 0;
            } else {
                update = null;
            }
        } finally {
            cursor.close();
            query.release();
        }
        // When no stored row exists, the record is written unchanged and keeps its own read and
        // link values.
        if (update != null) {
            this.history.read = update.read;
            this.history.link = update.link;
        }
        HistoryDao dao2 = HistoryDatabase.getInstance(this.application).historyDao();
        ((HistoryDaoImpl) dao2).update(this.history);
    }
}
