package com.zalridor.practice.supercalculatorjava.util;

import a.o.f_2;
import a.o.h_2;

import android.content.Context;

import com.calculator.app.common.util.HistoryDao;
import com.calculator.app.common.util.HistoryDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class HistoryDatabase_Impl extends HistoryDatabase {
  public volatile HistoryDao _historyDao;

  @Override
  public a.q.a.c_2 f(a.o.a_2 configuration) {
    final h_2 _openCallback = new h_2(configuration, new h_2.a_2(4) {
      @Override
      public void e(a.q.a.b_2 _db) {
      }

      @Override
      public void a(a.q.a.b_2 _db) {
        ((a.q.a.f.a_2) _db).a.execSQL("CREATE TABLE IF NOT EXISTS `HistoryBean` (`uuid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `formula` TEXT, `result` TEXT, `timeText` TEXT, `resultType` TEXT, `remarks` TEXT, `lockState` INTEGER NOT NULL)");
        ((a.q.a.f.a_2) _db).a.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        ((a.q.a.f.a_2) _db).a.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3596b7ffe98344d8e1a92a409094e214')");
      }

      @Override
      public void b(a.q.a.b_2 _db) {
        ((a.q.a.f.a_2) _db).a.execSQL("DROP TABLE IF EXISTS `HistoryBean`");
        if (HistoryDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = HistoryDatabase_Impl.this.g.size(); _i < _size; _i++) {
            HistoryDatabase_Impl.this.g.get(_i).getClass();
          }
        }
      }

      @Override
      public void c(a.q.a.b_2 _db) {
        if (HistoryDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = HistoryDatabase_Impl.this.g.size(); _i < _size; _i++) {
            HistoryDatabase_Impl.this.g.get(_i).getClass();
          }
        }
      }

      @Override
      public void d(a.q.a.b_2 _db) {
        HistoryDatabase_Impl.this.a_5 = _db;
        HistoryDatabase_Impl.this.i(_db);
        if (HistoryDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = HistoryDatabase_Impl.this.g.size(); _i < _size; _i++) {
            HistoryDatabase_Impl.this.g.get(_i).getClass();
          }
        }
      }

      @Override
      public void f(a.q.a.b_2 _db) {
        a.o.m.b_2.a(_db);
      }

      @Override
      public h_2.b_2 g(a.q.a.b_2 _db) {
        final HashMap<String, a.o.m.c_2.a_2> _columnsHistoryBean = new HashMap<String, a.o.m.c_2.a_2>(7);
        _columnsHistoryBean.put("uuid", new a.o.m.c_2.a_2("uuid", "INTEGER", true, 1, null, 1));
        _columnsHistoryBean.put("formula", new a.o.m.c_2.a_2("formula", "TEXT", false, 0, null, 1));
        _columnsHistoryBean.put("result", new a.o.m.c_2.a_2("result", "TEXT", false, 0, null, 1));
        _columnsHistoryBean.put("timeText", new a.o.m.c_2.a_2("timeText", "TEXT", false, 0, null, 1));
        _columnsHistoryBean.put("resultType", new a.o.m.c_2.a_2("resultType", "TEXT", false, 0, null, 1));
        _columnsHistoryBean.put("remarks", new a.o.m.c_2.a_2("remarks", "TEXT", false, 0, null, 1));
        _columnsHistoryBean.put("lockState", new a.o.m.c_2.a_2("lockState", "INTEGER", true, 0, null, 1));
        final HashSet<a.o.m.c_2.b_2> _foreignKeysHistoryBean = new HashSet<a.o.m.c_2.b_2>(0);
        final HashSet<a.o.m.c_2.d_2> _indicesHistoryBean = new HashSet<a.o.m.c_2.d_2>(0);
        final a.o.m.c_2 _infoHistoryBean = new a.o.m.c_2("HistoryBean", _columnsHistoryBean, _foreignKeysHistoryBean, _indicesHistoryBean);
        final a.o.m.c_2 _existingHistoryBean = a.o.m.c_2.a(_db, "HistoryBean");
        if (! _infoHistoryBean.equals(_existingHistoryBean)) {
          return new h_2.b_2(false, "HistoryBean(com.zalridor.practice.supercalculatorjava.bean.HistoryBean).\n"
                  + " Expected:\n" + _infoHistoryBean + "\n"
                  + " Found:\n" + _existingHistoryBean);
        }
        return new h_2.b_2(true, null);
      }
    }, "3596b7ffe98344d8e1a92a409094e214", "d69257582ea12f3371ee4b5670c706a6");
    final Context _context = configuration.b;
    final String _name = configuration.c;
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final a.q.a.c_2.b_2 _sqliteConfig = new a.q.a.c_2.b_2(_context, _name, _openCallback);
    final a.q.a.c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public f_2 e() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new f_2(this, _shadowTablesMap, _viewTables, "HistoryBean");
  }

  @Override
  public HistoryDao historyDao() {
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
