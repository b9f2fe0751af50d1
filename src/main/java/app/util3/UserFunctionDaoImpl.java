/*
 * Room-style data access for the UserFunctionBean table, built from three statement adapters and
 * two hand-written queries. Formula fields map to columns whose names differ: startMillis is uuid,
 * title is name, notes is formula, variableList is params, expression is timeText, label is
 * remarks, precision is sortNum, negated is enabled, and enabled is lockState. The insert, the
 * update and both reads repeat this mapping, so changing one without the others scrambles data.
 * Each public method asserts it runs off the main thread.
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

import app.calendar.model.Formula;

import java.util.ArrayList;
import java.util.List;

public final class UserFunctionDaoImpl implements UserFunctionDao {

    /**
     * The Room database that owns the table; each adapter below compiles its statement against it.
     */
    public final RoomDatabase database;

    public final EntityInsertionAdapter<Formula> insertAdapter;

    public final EntityDeletionOrUpdateAdapter<Formula> deleteAdapter;

    public final EntityDeletionOrUpdateAdapter<Formula> updateAdapter;

    public UserFunctionDaoImpl(RoomDatabase database) {
        this.database = database;
        // Binds the nine columns in the order of the INSERT's column list. The nullable strings
        // and the boxed startMillis get bindNull, so no slot is ever skipped.
        this.insertAdapter = new EntityInsertionAdapter<Formula>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Formula formula) {
                if (formula.startMillis == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, formula.startMillis);
                }

                if (formula.title == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, formula.title);
                }

                if (formula.notes == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, formula.notes);
                }

                if (formula.variableList == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, formula.variableList);
                }

                if (formula.expression == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, formula.expression);
                }

                if (formula.label == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, formula.label);
                }

                // precision, negated and enabled are primitives, so they are always bound;
                // booleans are stored as 1 or 0.
                statement.bindLong(7, (long) formula.precision);

                statement.bindLong(8, (long) (formula.negated ? 1 : 0));

                statement.bindLong(9, (long) (formula.enabled ? 1 : 0));
            }

            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation abort this statement instead of replacing
                // or ignoring the row.
                return "INSERT OR ABORT INTO `UserFunctionBean` (`uuid`,`name`,`formula`,`params`,`timeText`,`remarks`,`sortNum`,`enabled`,`lockState`) VALUES (?,?,?,?,?,?,?,?,?)";
            }
        };

        // Deletes by uuid alone, so only startMillis is bound. A null startMillis binds NULL, and
        // because uuid = NULL is never true in SQL, nothing is then deleted.
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Formula>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Formula formula) {
                if (formula.startMillis == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, formula.startMillis);
                }
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `UserFunctionBean` WHERE `uuid` = ?";
            }
        };

        // Binds the nine SET values in column order, then binds startMillis again as the tenth
        // argument for the WHERE clause.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Formula>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Formula formula) {
                if (formula.startMillis == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, formula.startMillis);
                }

                if (formula.title == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, formula.title);
                }

                if (formula.notes == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, formula.notes);
                }

                if (formula.variableList == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, formula.variableList);
                }

                if (formula.expression == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, formula.expression);
                }

                if (formula.label == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, formula.label);
                }

                statement.bindLong(7, (long) formula.precision);

                statement.bindLong(8, (long) (formula.negated ? 1 : 0));

                statement.bindLong(9, (long) (formula.enabled ? 1 : 0));

                // Slot 10 repeats slot 1, so the row is matched by the same uuid it is rewritten
                // with, and this statement cannot change a row's uuid.
                if (formula.startMillis == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, formula.startMillis);
                }
            }

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `UserFunctionBean` SET `uuid` = ?,`name` = ?,`formula` = ?,`params` = ?,`timeText` = ?,`remarks` = ?,`sortNum` = ?,`enabled` = ?,`lockState` = ? WHERE `uuid` = ?";
            }
        };
    }

    /**
     * Returns every row as a new Formula, ordered by sortNum ascending; an empty table gives an
     * empty list, never null.
     */
    public List<Formula> queryAll() {
        // The 0 passed to acquire is the number of bind arguments; this query has none.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM UserFunctionBean ORDER BY sortNum COLLATE NOCASE ASC", 0);
        this.database.assertNotMainThread();
        Cursor cursor = DBUtil.query(database, query, false, null);

        try {
            // Column indexes are looked up by name once before the loop, so a missing column
            // throws here rather than partway through reading.
            int uuidColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            int nameColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int expressionColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "formula");
            int paramsColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "params");
            int timeTextColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timeText");
            int remarksColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "remarks");
            int sortNumColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sortNum");
            int enabledColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "enabled");
            int lockStateColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lockState");
            // The list is presized to the row count so it does not grow while being filled.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                Formula formula = new Formula();
                // uuid is checked with isNull so that a NULL column gives a null startMillis
                // instead of a number.
                formula.startMillis = cursor.isNull(uuidColumnIndex) ? null : cursor.getLong(uuidColumnIndex);
                formula.title = cursor.getString(nameColumnIndex);
                formula.notes = cursor.getString(expressionColumnIndex);
                formula.variableList = cursor.getString(paramsColumnIndex);
                formula.expression = cursor.getString(timeTextColumnIndex);
                formula.label = cursor.getString(remarksColumnIndex);
                formula.precision = cursor.getInt(sortNumColumnIndex);

                int enabledVal = cursor.getInt(enabledColumnIndex);
                boolean enable = false;
                if (enabledVal != 0) {
                    enable = true;
                }
                // The enabled column fills negated, and any nonzero integer reads as true.
                formula.negated = enable;

                int lockStateVal = cursor.getInt(lockStateColumnIndex);
                enable = false;
                if (lockStateVal != 0) {
                    enable = true;
                }
                // The lockState column fills the enabled field, which is the flag
                // LoadUserFuncsTask tests.
                formula.enabled = enable;

                arrayList.add(formula);
            }
            return arrayList;
        } finally {
            // The cursor is closed and the query released even if reading a row throws, so the
            // pooled query is always returned.
            cursor.close();
            query.release();
        }
    }

    /**
     * Returns the first row whose name equals the argument, or null when none does; any further
     * matches are ignored.
     */
    public Formula findByName(String name) {
        boolean enable = true;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from UserFunctionBean where name = ?", 1);
        Formula formula = null;
        // A null name binds NULL, and name = NULL matches no row in SQL, so the result is then
        // null.
        if (name == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, name);
        }
        this.database.assertNotMainThread();
        Cursor cursor = DBUtil.query(this.database, query, false, null);

        try {
            int uuidColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            int nameColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int expressionColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "formula");
            int paramsColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "params");
            int timeTextColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timeText");
            int remarksColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "remarks");
            int sortNumColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sortNum");
            int enabledColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "enabled");
            int lockStateColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lockState");
            // The field mapping is the same as in queryAll; only the first row is read.
            if (cursor.moveToFirst()) {
                formula = new Formula();
                formula.startMillis = cursor.isNull(uuidColumnIndex) ? null : cursor.getLong(uuidColumnIndex);
                formula.title = cursor.getString(nameColumnIndex);
                formula.notes = cursor.getString(expressionColumnIndex);
                formula.variableList = cursor.getString(paramsColumnIndex);
                formula.expression = cursor.getString(timeTextColumnIndex);
                formula.label = cursor.getString(remarksColumnIndex);
                formula.precision = cursor.getInt(sortNumColumnIndex);

                int enabledVal = cursor.getInt(enabledColumnIndex);
                boolean enabledFlag = false;
                if (enabledVal != 0) {
                    enabledFlag = true;
                }
                formula.negated = enabledFlag;

                int lockStateVal = cursor.getInt(lockStateColumnIndex);
                enable = false;
                if (lockStateVal != 0) {
                    enable = true;
                }
                formula.enabled = enable;
            }
            // formula stays null when the cursor has no rows.
            return formula;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Removes the row with the formula's uuid inside a transaction; no other field of the formula
     * takes part in the match.
     */
    public void deleteItem(Formula formula) {
        this.database.assertNotMainThread();
        this.database.beginTransaction();
        // The finally block ends the transaction even when the delete throws.
        try {
            // setTransactionSuccessful is reached only when handle returns, so a throw rolls the
            // delete back.
            this.deleteAdapter.handle(formula);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
