package app.data.db;

import android.content.Context;

import c.i.a.b.f_2;

import java.util.HashMap;
import java.util.Map;

public class DatabaseHelper extends c.i.a.a.e.a_2 {
    public final Map<String, f_2> daoCache = new HashMap<>();
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "calculator.db";
    public static DatabaseHelper instance;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void close() {
        super.close();
        daoCache.clear();
    }
}
