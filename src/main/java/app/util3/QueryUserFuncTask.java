/*
 * Background query that returns every stored user function as the result of call. It returns null
 * if getting the DAO or running the query throws, and each failure is logged at debug level.
 */
package app.util3;

import android.util.Log;

import com.zalridor.practice.supercalculatorjava.util.MyApplication;

import java.util.concurrent.Callable;

public class QueryUserFuncTask implements Callable {

    public final MyApplication application;

    public QueryUserFuncTask(MyApplication application) {
        this.application = application;
    }

    @Override
    public Object call() {
        UserFunctionDao dao;
        try {
            dao = this.application.getUserFunctionDatabase().userFunctionDao();
        } catch (Exception e) {
            Log.d("jdoe", "queryUserFuncByName:" + e.getLocalizedMessage());
            return null;
        }
        UserFunctionDaoImpl daoImpl = (UserFunctionDaoImpl) dao;
        try {
            // queryAll refuses the main thread, so this task must run elsewhere.
            return daoImpl.queryAll();
        } catch (Exception e) {
            Log.d("jdoe", "queryUserFuncByName:" + e.getLocalizedMessage());
        }

        return null;
    }
}
