package com.zalridor.practice.supercalculatorjava.util;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.util3.UserFunctionDao;

/**
 * The user functions' Room database (table UserFunctionBean). Its screens read and save single
 * functions on the main thread, so main-thread queries are allowed.
 */
public abstract class UserFunctionDatabase extends RoomDatabase {
    public abstract UserFunctionDao userFunctionDao();

    public static volatile UserFunctionDatabase instance;

    public static UserFunctionDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (UserFunctionDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context, UserFunctionDatabase.class, "UserFunctionDatabase")
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }
}
