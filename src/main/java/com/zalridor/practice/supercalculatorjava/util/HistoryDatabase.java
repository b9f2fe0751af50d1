/*
 * Room database holding the HistoryBean table, reached through a lazily built singleton.
 * getInstance uses double-checked locking on a volatile field, so every caller gets the same
 * instance. The registered migrations carry an older file step by step up to version 4, each
 * adding one column.
 */
package com.zalridor.practice.supercalculatorjava.util;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.util3.HistoryDao;

public abstract class HistoryDatabase extends RoomDatabase {
    public abstract HistoryDao historyDao();


    /**
     * 定义单例
     */
    public static volatile HistoryDatabase instance;

    public static HistoryDatabase getInstance(Context context){
        if (instance == null) {
            synchronized (HistoryDatabase.class){
                if (instance == null) {
                    RoomDatabase.Builder<HistoryDatabase> builder = Room.databaseBuilder(context,
                            HistoryDatabase.class, "HistoryDatabase");
                    // These steps chain 1→2→3→4; if any step is absent, Room finds no path from
                    // that version and throws when it opens the file.
                    builder.addMigrations(MIGRATION_1_2);
                    builder.addMigrations(MIGRATION_2_3);
                    builder.addMigrations(MIGRATION_3_4);
                    instance = (HistoryDatabase) builder.build();
                }
            }
        }
        return instance;
    }

    public static Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("alter table " +
                    "HistoryBean add column resultType text");
        }
    };

    public static Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("alter table " +
                    "HistoryBean add column remarks text");
        }
    };

    public static Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // SQLite only adds a NOT NULL column when it has a default, so existing rows get
            // lockState 0.
            database.execSQL("alter table " +
                    "HistoryBean add column lockState INTEGER  NOT NULL DEFAULT 0");
        }
    };
}
