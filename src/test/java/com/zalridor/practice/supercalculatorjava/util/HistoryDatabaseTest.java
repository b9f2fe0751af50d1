/*
 * Builds a version-1 history database file by hand with one row, then runs the app's history tasks
 * and DAO against it. It checks that the old row survives, a new entry is added after it, and an
 * update replaces the entry's text while keeping its remark and lock. Work runs on the app's
 * shared executor and each future is awaited, so assertions see finished writes. The database
 * singleton is closed and cleared after the test so a later test opens the file afresh.
 */
package com.zalridor.practice.supercalculatorjava.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import app.calendar.model.TextMessage;
import app.util3.HistoryDaoImpl;
import app.util3.HistoryTasksTest;
import app.util3.RefreshHistoryTask;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryDatabaseTest {

    @After
    public void close() {
        HistoryDatabase.instance.close();
        HistoryDatabase.instance = null;
    }

    @Test
    public void aVersion1DatabaseMigratesTo4KeepingItsRowsThenSavesAndUpdatesEntries() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The file is written with plain SQLite under the name the app opens, before the app's
        // database object is first created.
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("HistoryDatabase"), null);
        v1.execSQL("CREATE TABLE `HistoryBean` (`uuid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `formula` TEXT, `result` TEXT, `timeText` TEXT)");
        v1.execSQL("INSERT INTO HistoryBean (formula, result, timeText) VALUES ('1+1', '2', 'yesterday')");
        // Marks the file as schema version 1, so the app opens it as an old version.
        v1.setVersion(1);
        v1.close();

        // The new entry gets id 2 because the table still holds the old row as id 1.
        assertEquals(2, HistoryTasksTest.save(app, new TextMessage("2×3", "6", "now", "NotSecific", "", false)));

        // an update keeps the stored remark and lock of the row it replaces
        HistoryDaoImpl dao = (HistoryDaoImpl) HistoryDatabase.getInstance(app).historyDao();
        // Sets the remark and lock directly in SQL, bypassing the DAO, to see whether the update
        // task keeps them.
        dao.__db.getOpenHelper().getWritableDatabase().execSQL("UPDATE HistoryBean SET remarks = 'mine', lockState = 1 WHERE uuid = 2");
        TextMessage changed = new TextMessage("2×3+1", "7", "later", "NotSecific", "", false);
        // Timestamp 2 points the update at the row with uuid 2.
        changed.timestamp = 2;
        // Waiting on the future makes the update finish before the rows are read.
        MyApplication.executor.submit(new RefreshHistoryTask(app, changed)).get();

        List<TextMessage> rows = MyApplication.executor.submit(dao::getAllHistory).get();
        assertEquals(2, rows.size());
        assertEquals("1+1", rows.get(0).title);
        assertEquals("2", rows.get(0).summary);
        assertEquals("2×3+1", rows.get(1).title);
        assertEquals("7", rows.get(1).summary);
        // The remark comes back as link and the lock as read.
        assertEquals("mine", rows.get(1).link);
        assertTrue(rows.get(1).read);
    }
}
