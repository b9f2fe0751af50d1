/*
 * ORMLite SQLite open helper for calculator.db. It creates the FractionData table on first open,
 * and on any version change it drops and recreates the table, losing stored rows. It also holds
 * the shared instance and the DAO cache that FractionDataHelper fills. Closing it empties the
 * cache, so later lookups build fresh DAOs.
 */
package app.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zalridor.practice.supercalculatorjava.sql.bean.FractionData;

import java.sql.SQLException;

import java.util.HashMap;
import java.util.Map;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Keyed by entity simple name. It is a plain HashMap, so FractionDataHelper reads and writes
     * it under the DatabaseHelper class lock.
     */
    public final Map<String, Dao> daoCache = new HashMap<>();
    /**
     * Raising this number makes the next open run onUpgrade, which wipes the table.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "calculator.db";
    public static volatile DatabaseHelper instance;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, FractionData.class);
        } catch (SQLException e) {
            // Rethrown unchecked, because the override cannot declare SQLException.
            throw new RuntimeException(e);
        }
    }

    /** The history is a cache of past results: an older schema is dropped and made anew. */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, FractionData.class, true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        onCreate(db, connectionSource);
    }

    @Override
    public void close() {
        super.close();
        daoCache.clear();
    }
}
