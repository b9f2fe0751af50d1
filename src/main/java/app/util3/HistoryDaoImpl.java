/*
 * Maps TextMessage objects to rows of the HistoryBean table through Room. The constructor prepares
 * insert, delete and update statements whose bind methods copy fields into numbered parameters.
 * delete and update run their adapter inside a transaction, and getAllHistory reads every row back
 * into new TextMessage objects. Fields map by position: timestamp to uuid, title to formula,
 * summary to result, author to timeText, body to resultType, link to remarks and read to
 * lockState. Each operation first checks that it is off the main thread.
 */
package app.util3;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.calendar.model.TextMessage;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HistoryDaoImpl implements HistoryDao {
    // The database that every statement and transaction runs against; all three adapters share it.
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<TextMessage> __insertionAdapterOfTextMessage;

    public final EntityDeletionOrUpdateAdapter<TextMessage> __deletionAdapterOfTextMessage;

    public final EntityDeletionOrUpdateAdapter<TextMessage> __updateAdapterOfTextMessage;

    public HistoryDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTextMessage = new EntityInsertionAdapter<TextMessage>(__db) {
            @Override
            public String createQuery() {
                // nullif turns a timestamp of 0 into NULL for the uuid column, and OR REPLACE
                // overwrites any existing row that conflicts with the new one.
                return "INSERT OR REPLACE INTO `HistoryBean` (`uuid`,`formula`,`result`,`timeText`,`resultType`,`remarks`,`lockState`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TextMessage value) {
                stmt.bindLong( 1, value.timestamp);
                // Null strings are bound as SQL NULL rather than passed to bindString; each
                // nullable field gets the same branch.
                if (value.title == null) {
                    stmt.bindNull( 2);
                } else {
                    stmt.bindString( 2, value.title);
                }
                if (value.summary == null) {
                    stmt.bindNull( 3);
                } else {
                    stmt.bindString( 3, value.summary);
                }
                if (value.author == null) {
                    stmt.bindNull( 4);
                } else {
                    stmt.bindString( 4, value.author);
                }
                if (value.body == null) {
                    stmt.bindNull( 5);
                } else {
                    stmt.bindString( 5, value.body);
                }
                if (value.link == null) {
                    stmt.bindNull( 6);
                } else {
                    stmt.bindString( 6, value.link);
                }
                // The boolean is stored as 1 or 0 in lockState, and reading treats any non-zero
                // value as true.
                final int _tmp;
                _tmp = value.read ? 1 : 0;
                stmt.bindLong( 7, _tmp);
            }
        };
        this.__deletionAdapterOfTextMessage = new EntityDeletionOrUpdateAdapter<TextMessage>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `HistoryBean` WHERE `uuid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TextMessage value) {
                // Delete matches on uuid alone, so only the item's timestamp decides which row
                // goes.
                stmt.bindLong( 1, value.timestamp);
            }
        };
        this.__updateAdapterOfTextMessage = new EntityDeletionOrUpdateAdapter<TextMessage>(__db) {
            @Override
            public String createQuery() {
                // Update binds timestamp both as the new uuid and as the WHERE key, so a row is
                // found by its key and keeps it; OR ABORT stops the statement on a constraint
                // conflict.
                return "UPDATE OR ABORT `HistoryBean` SET `uuid` = ?,`formula` = ?,`result` = ?,`timeText` = ?,`resultType` = ?,`remarks` = ?,`lockState` = ? WHERE `uuid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TextMessage value) {
                stmt.bindLong( 1, value.timestamp);
                if (value.title == null) {
                    stmt.bindNull( 2);
                } else {
                    stmt.bindString( 2, value.title);
                }
                if (value.summary == null) {
                    stmt.bindNull( 3);
                } else {
                    stmt.bindString( 3, value.summary);
                }
                if (value.author == null) {
                    stmt.bindNull( 4);
                } else {
                    stmt.bindString( 4, value.author);
                }
                if (value.body == null) {
                    stmt.bindNull( 5);
                } else {
                    stmt.bindString( 5, value.body);
                }
                if (value.link == null) {
                    stmt.bindNull( 6);
                } else {
                    stmt.bindString( 6, value.link);
                }
                final int _tmp;
                _tmp = value.read ? 1 : 0;
                stmt.bindLong( 7, _tmp);
                stmt.bindLong( 8, value.timestamp);
            }
        };
    }

    public void delete(final TextMessage item) {
        // Room's check throws on the main thread unless the database allows it. The transaction
        // commits only if setTransactionSuccessful is reached, so an exception from handle rolls
        // the delete back.
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
            __deletionAdapterOfTextMessage.handle(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    public List<TextMessage> getAllHistory() {
        // Rows come back in ascending uuid order.
        final String _sql = "SELECT * FROM HistoryBean ORDER BY uuid COLLATE NOCASE ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once before the loop, and a missing column
            // throws rather than reading the wrong data.
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "formula");
            final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
            final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "timeText");
            final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "resultType");
            final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
            final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "lockState");
            // Sized to the row count; an empty table gives an empty list, not null.
            final List<TextMessage> _result = new ArrayList<TextMessage>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final TextMessage _item;
                _item = new TextMessage();
                _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item.title = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpSummary;
                _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
                // The result column is not stored as read but passed through the item's truncate
                // method first.
                _item.summary=_item.truncate(_tmpSummary);
                _item.author = _cursor.getString(_cursorIndexOfAuthor);
                _item.body = _cursor.getString(_cursorIndexOfBody);
                _item.link = _cursor.getString(_cursorIndexOfLink);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfRead);
                _item.read = _tmp != 0;
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and returning the pooled query happen even when reading fails.
            _cursor.close();
            _statement.release();
        }
    }

    // Follows the same transaction and main-thread rules as delete, but uses the update adapter.
    public void update(final TextMessage item) {
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
            __updateAdapterOfTextMessage.handle(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
