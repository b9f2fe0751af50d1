/*
 * Room's concrete implementation of HistoryDatabase. createOpenHelper wraps a version-4 delegate
 * that creates, drops, opens and validates the HistoryBean table, and stores an identity hash. The
 * invalidation tracker watches HistoryBean, clearAllTables empties it, and historyDao builds its
 * HistoryDaoImpl lazily once.
 */
package com.zalridor.practice.supercalculatorjava.util;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.util3.HistoryDao;
import app.util3.HistoryDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class HistoryDatabase_Impl extends HistoryDatabase {
  public volatile HistoryDao _historyDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 4 is the schema version. When an older file is opened, the registered migrations run and
    // then onValidateSchema checks the result against the hashes passed below.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Fresh-install schema. It must end with the same columns the three migrations produce, or
        // validation fails for upgraded files.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `HistoryBean` (`uuid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `formula` TEXT, `result` TEXT, `timeText` TEXT, `resultType` TEXT, `remarks` TEXT, `lockState` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room checks this identity hash, kept in the room_master_table row with id 42, on later
        // opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3596b7ffe98344d8e1a92a409094e214')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used for destructive migration; after the drop, each registered callback hears about it.
        _db.execSQL("DROP TABLE IF EXISTS `HistoryBean`");
        if (HistoryDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = HistoryDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            HistoryDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (HistoryDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = HistoryDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            HistoryDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the tracker is set up before user callbacks run, so they see
        // a ready database.
        HistoryDatabase_Impl.this.mDatabase = _db;
        HistoryDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (HistoryDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = HistoryDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            HistoryDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Column arguments: name, type, notNull, primary-key position, default, origin. uuid is
        // key 1. lockState is notNull, matching the NOT NULL added by migration 3→4.
        final HashMap<String, TableInfo.Column> _columnsHistoryBean = new HashMap<String, TableInfo.Column>(7);
        _columnsHistoryBean.put("uuid", new TableInfo.Column("uuid", "INTEGER", true, 1, null, 1));
        _columnsHistoryBean.put("formula", new TableInfo.Column("formula", "TEXT", false, 0, null, 1));
        _columnsHistoryBean.put("result", new TableInfo.Column("result", "TEXT", false, 0, null, 1));
        _columnsHistoryBean.put("timeText", new TableInfo.Column("timeText", "TEXT", false, 0, null, 1));
        _columnsHistoryBean.put("resultType", new TableInfo.Column("resultType", "TEXT", false, 0, null, 1));
        _columnsHistoryBean.put("remarks", new TableInfo.Column("remarks", "TEXT", false, 0, null, 1));
        _columnsHistoryBean.put("lockState", new TableInfo.Column("lockState", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistoryBean = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHistoryBean = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHistoryBean = new TableInfo("HistoryBean", _columnsHistoryBean, _foreignKeysHistoryBean, _indicesHistoryBean);
        final TableInfo _existingHistoryBean = TableInfo.read(_db, "HistoryBean");
        // An invalid result makes Room throw, using this Expected/Found text as the message.
        if (! _infoHistoryBean.equals(_existingHistoryBean)) {
          return new RoomOpenHelper.ValidationResult(false, "HistoryBean(com.zalridor.practice.supercalculatorjava.bean.HistoryBean).\n"
                  + " Expected:\n" + _infoHistoryBean + "\n"
                  + " Found:\n" + _existingHistoryBean);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3596b7ffe98344d8e1a92a409094e214", "d69257582ea12f3371ee4b5670c706a6");
    final Context _context = configuration.context;
    final String _name = configuration.name;
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers of HistoryBean are told after writes to that table.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "HistoryBean");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless main-thread queries are allowed.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `HistoryBean`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, the WAL is fully checkpointed. VACUUM runs only outside any
      // enclosing transaction, because SQLite rejects VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public HistoryDao historyDao() {
    // Double-checked on the volatile field, so concurrent callers share one HistoryDaoImpl.
    if (_historyDao != null) {
      return _historyDao;
    } else {
      synchronized(this) {
        if(_historyDao == null) {
          _historyDao = new HistoryDaoImpl(this);
        }
        return _historyDao;
      }
    }
  }
}
