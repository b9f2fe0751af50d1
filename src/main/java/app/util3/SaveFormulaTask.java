/*
 * Inserts one user-defined formula inside a database transaction and reports the new row id, or
 * the error message, to an optional listener. It then trims the table. It must run off the main
 * thread, which the insert asserts. The trim runs only after a successful save and removes at most
 * one entry per save.
 */
package app.util3;

import app.calendar.model.Formula;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;

import java.util.List;

public class SaveFormulaTask implements Runnable {
    public final MyApplication context;
    public final Formula formula;
    public final MyApplication.Listener callback;

    public SaveFormulaTask(MyApplication context, Formula formula, MyApplication.Listener callback) {
        this.context = context;
        this.formula = formula;
        this.callback = callback;
    }

    @Override
    public void run() {
        long id;
        try {
            // The cast relies on the DAO being the generated implementation, whose database and
            // insert adapter fields are used directly.
            UserFunctionDaoImpl dao = (UserFunctionDaoImpl) context.getUserFunctionDatabase().userFunctionDao();

            // insert inside a transaction on the database
            dao.database.assertNotMainThread();
            dao.database.beginTransaction();
            // endTransaction() in the finally block runs whether or not the insert throws.
            try {
                id = dao.insertAdapter.insertAndReturnId(formula);
                dao.database.setTransactionSuccessful();
            } finally {
                dao.database.endTransaction();
            }
        } catch (Exception e) {
            // On failure the listener gets only the localized message, and the trim step is
            // skipped.
            if (callback != null) {
                callback.onError(e.getLocalizedMessage());
            }
            return;
        }

        if (callback != null) {
            callback.onData(id, formula);
        }

        List<Formula> allUserFuncInfo = context.getUserFunctionDatabase().userFunctionDao().queryAll();

        // drop the oldest entry once more than 900 are stored
        if (allUserFuncInfo.size() > 900) {
            Formula oldestFunc = allUserFuncInfo.get(0);
            context.getUserFunctionDatabase().userFunctionDao().deleteItem(oldestFunc);
        }
    }
}
