package app.util3;

import a.o.b_2;
import a.o.c_2;
import a.o.i_2;
import a.q.a.f.f_2;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import app.calendar.model.TextMessage;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HistoryDaoImpl implements HistoryDao {
    public final RoomDatabase __db;

    public final c_2<TextMessage> __insertionAdapterOfTextMessage;

    public final b_2<TextMessage> __deletionAdapterOfTextMessage;

    public final b_2<TextMessage> __updateAdapterOfTextMessage;

    public HistoryDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTextMessage = new c_2<TextMessage>(__db) {
            @Override
            public String b() {
                // nullif turns a timestamp of 0 into NULL for uuid. OR REPLACE overwrites any row
                // that has the same key.
                return "INSERT OR REPLACE INTO `HistoryBean` (`uuid`,`formula`,`result`,`timeText`,`resultType`,`remarks`,`lockState`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void d(f_2 stmt, TextMessage value) {
                stmt.a.bindLong( 1, value.timestamp);
                // Null strings are bound explicitly as NULL rather than being passed to
                // bindString.
                if (value.title == null) {
                    stmt.a.bindNull( 2);
                } else {
                    stmt.a.bindString( 2, value.title);
                }
                if (value.summary == null) {
                    stmt.a.bindNull( 3);
                } else {
                    stmt.a.bindString( 3, value.summary);
                }
                if (value.author == null) {
                    stmt.a.bindNull( 4);
                } else {
                    stmt.a.bindString( 4, value.author);
                }
                if (value.body == null) {
                    stmt.a.bindNull( 5);
                } else {
                    stmt.a.bindString( 5, value.body);
                }
                if (value.link == null) {
                    stmt.a.bindNull( 6);
                } else {
                    stmt.a.bindString( 6, value.link);
                }
                final int _tmp;
                // The boolean is stored as 1 or 0.
                _tmp = value.read ? 1 : 0;
                stmt.a.bindLong( 7, _tmp);
            }
        };
        this.__deletionAdapterOfTextMessage = new b_2<TextMessage>(__db) {
            @Override
            public String b() {
                // Rows are matched on uuid only. The other fields do not matter.
                return "DELETE FROM `HistoryBean` WHERE `uuid` = ?";
            }

            @Override
            public void d(f_2 stmt, TextMessage value) {
                stmt.a.bindLong( 1, value.timestamp);
            }
        };
        this.__updateAdapterOfTextMessage = new b_2<TextMessage>(__db) {
            @Override
            public String b() {
                // The same timestamp is bound to parameters 1 and 8, so the row keeps its uuid. OR
                // ABORT fails the statement on a constraint conflict.
                return "UPDATE OR ABORT `HistoryBean` SET `uuid` = ?,`formula` = ?,`result` = ?,`timeText` = ?,`resultType` = ?,`remarks` = ?,`lockState` = ? WHERE `uuid` = ?";
            }

            @Override
            public void d(f_2 stmt, TextMessage value) {
                stmt.a.bindLong( 1, value.timestamp);
                if (value.title == null) {
                    stmt.a.bindNull( 2);
                } else {
                    stmt.a.bindString( 2, value.title);
                }
                if (value.summary == null) {
                    stmt.a.bindNull( 3);
                } else {
                    stmt.a.bindString( 3, value.summary);
                }
                if (value.author == null) {
                    stmt.a.bindNull( 4);
                } else {
                    stmt.a.bindString( 4, value.author);
                }
                if (value.body == null) {
                    stmt.a.bindNull( 5);
                } else {
                    stmt.a.bindString( 5, value.body);
                }
                if (value.link == null) {
                    stmt.a.bindNull( 6);
                } else {
                    stmt.a.bindString( 6, value.link);
                }
                final int _tmp;
                _tmp = value.read ? 1 : 0;
                stmt.a.bindLong( 7, _tmp);
                stmt.a.bindLong( 8, value.timestamp);
            }
        };
    }

    public void insert(final TextMessage item) {
        __db.b();
        __db.c();
        try {
            __deletionAdapterOfTextMessage.e(item);
            __db.l();
        } finally {
            __db.g();
        }
    }

    public List<TextMessage> getAllHistory() {
        final String _sql = "SELECT * FROM HistoryBean ORDER BY uuid COLLATE NOCASE ASC";
        final i_2 _statement = i_2.d(_sql, 0);
        __db.b();
        final Cursor _cursor = a.o.m.b_2.b(__db, _statement, false, null);
        try {
            // Column indexes are looked up by name once, before the loop, so the column order of
            // SELECT * does not matter.
            final int _cursorIndexOfTimestamp = a.b.k.r.f1(_cursor, "uuid");
            final int _cursorIndexOfTitle = a.b.k.r.f1(_cursor, "formula");
            final int _cursorIndexOfSummary = a.b.k.r.f1(_cursor, "result");
            final int _cursorIndexOfAuthor = a.b.k.r.f1(_cursor, "timeText");
            final int _cursorIndexOfBody = a.b.k.r.f1(_cursor, "resultType");
            final int _cursorIndexOfLink = a.b.k.r.f1(_cursor, "remarks");
            final int _cursorIndexOfRead = a.b.k.r.f1(_cursor, "lockState");
            final List<TextMessage> _result = new ArrayList<TextMessage>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final TextMessage _item;
                _item = new TextMessage();
                _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item.title = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpSummary;
                _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
                // summary is passed through the item's truncate, so it can differ from the stored
                // result text.
                _item.summary=_item.truncate(_tmpSummary);
                _item.author = _cursor.getString(_cursorIndexOfAuthor);
                _item.body = _cursor.getString(_cursorIndexOfBody);
                _item.link = _cursor.getString(_cursorIndexOfLink);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfRead);
                // Any non-zero lockState reads as true.
                _item.read = _tmp != 0;
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed even if mapping a row throws.
            _cursor.close();
            _statement.s();
        }
    }

    public void delete(final TextMessage item) {
        __db.b();
        __db.c();
        try {
            __updateAdapterOfTextMessage.e(item);
            __db.l();
        } finally {
            __db.g();
        }
    }
}
