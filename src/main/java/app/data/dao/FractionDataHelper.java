/*
 * Gets an ORMLite DAO for FractionData rows through one shared DatabaseHelper, which is created on
 * first use. The DAO is reused from that helper's daoCache, keyed by the entity's simple class
 * name. Creating the helper uses double-checked locking on the DatabaseHelper class. The DAO
 * lookup and insert run under the same lock, so concurrent callers cannot both create and store a
 * DAO.
 */
package app.data.dao;

import android.content.Context;

import app.data.db.DatabaseHelper;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import com.zalridor.practice.supercalculatorjava.sql.bean.FractionData;

import java.sql.SQLException;

public class FractionDataHelper  {

    public Dao<FractionData, Integer> dao;
    public DatabaseHelper database;

    public FractionDataHelper(Context context) {
        try {
            if (DatabaseHelper.instance == null) {
                synchronized (DatabaseHelper.class) {
                    if (DatabaseHelper.instance == null) {
                        // The application context is passed, so the shared helper keeps no
                        // reference to the caller's own context.
                        DatabaseHelper.instance = new DatabaseHelper(context.getApplicationContext());
                    }
                }
            }
            DatabaseHelper helper = DatabaseHelper.instance;
            this.database = helper;
            // DAOs are cached per entity class name
            String simpleName = FractionData.class.getSimpleName();
            Dao dao;
            synchronized (DatabaseHelper.class) {
                if (helper.daoCache.containsKey(simpleName)) {
                    dao = helper.daoCache.get(simpleName);
                } else {
                    dao = DaoManager.createDao(helper.getConnectionSource(), FractionData.class);
                    helper.daoCache.put(simpleName, dao);
                }
            }
            this.dao = dao;
        } catch (SQLException e) {
            // On SQLException the error is only printed. database may already be set while dao
            // stays null, so callers must cope with a null dao.
            e.printStackTrace();
        }
    }

}
