package app.data.dao;

import android.content.Context;

import app.data.db.DatabaseHelper;

import c.i.a.b.f_2;
import c.i.a.b.g_2;

import com.zalridor.practice.supercalculatorjava.sql.bean.FractionData;

import java.sql.SQLException;

public class FractionDataHelper  {

    public f_2<FractionData, Integer> fractionDao;
    public DatabaseHelper database;

    public FractionDataHelper(Context context) {
        try {
            if (DatabaseHelper.instance == null) {
                synchronized (DatabaseHelper.class) {
                    if (DatabaseHelper.instance == null) {
                        DatabaseHelper.instance = new DatabaseHelper(context.getApplicationContext());
                    }
                }
            }
            DatabaseHelper helper = DatabaseHelper.instance;
            this.database = helper;
            // DAOs are cached per entity class name
            String simpleName = FractionData.class.getSimpleName();
            f_2 dao;
            if (helper.daoCache.containsKey(simpleName)) {
                dao = helper.daoCache.get(simpleName);
            } else {
                dao = g_2.a(helper.a(), FractionData.class);
                helper.daoCache.put(simpleName, dao);
            }
            this.fractionDao = dao;
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
