package com.zalridor.practice.supercalculatorjava.util;

import a.b.k.r;

import android.content.Context;

import androidx.room.RoomDatabase;

import com.calculator.app.common.util.HistoryDao;

public abstract class HistoryDatabase extends RoomDatabase {
    public abstract HistoryDao historyDao();


    /**
     * 定义单例
     */
    public static HistoryDatabase instance;

    public static HistoryDatabase getInstance(Context context){
        if (instance == null) {
            synchronized (HistoryDatabase.class){
                if (instance == null) {
                    RoomDatabase.a_2 builder = r.F0(context,
                            HistoryDatabase.class, "HistoryDatabase");
                    builder.a(MIGRATION_1_2);
                    builder.a(MIGRATION_2_3);
                    builder.a(MIGRATION_3_4);
                    instance = (HistoryDatabase) builder.b();
                }
            }
        }
        return instance;
    }

    public static a.o.l.a_2 MIGRATION_1_2 = new a.o.l.a_2(1, 2) {
        @Override
        public void a(a.q.a.b_2 database) {
            ((a.q.a.f.a_2) database).a.execSQL("alter table " +
                    "HistoryBean add column resultType text");
        }
    };

    public static a.o.l.a_2 MIGRATION_2_3 = new a.o.l.a_2(2, 3) {
        @Override
        public void a(a.q.a.b_2 database) {
            ((a.q.a.f.a_2) database).a.execSQL("alter table " +
                    "HistoryBean add column remarks text");
        }
    };

    public static a.o.l.a_2 MIGRATION_3_4 = new a.o.l.a_2(3, 4) {
        @Override
        public void a(a.q.a.b_2 database) {
            ((a.q.a.f.a_2) database).a.execSQL("alter table " +
                    "HistoryBean add column lockState INTEGER  NOT NULL DEFAULT 0");
        }
    };
}
