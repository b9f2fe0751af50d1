/*
 * Walks every stored user function in sort order. Functions whose enabled flag is set have their
 * titles appended to the caller's list. All others are deleted from the table and removed from
 * CalculatorMethod. Afterwards it asks the application to fill the RecyclerView, but only if the
 * activity is still alive.
 */
package app.util3;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import app.calendar.model.Formula;
import app.ui.adapter.FormulaListAdapter;

import com.zalridor.practice.supercalculatorjava.util.CalculatorMethod;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;

import java.util.List;
import java.util.concurrent.Callable;

public class LoadUserFuncsTask implements Callable {
    public final MyApplication application;
    public final List resultList;
    public final Activity activity;
    public final RecyclerView recyclerView;
    public final FormulaListAdapter.FormulaListCallback callback;

    public LoadUserFuncsTask(
        MyApplication application,
        List resultList,
        Activity activity,
        RecyclerView recyclerView,
        FormulaListAdapter.FormulaListCallback callback
    ) {
        this.application = application;
        this.resultList = resultList;
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.callback = callback;
    }

    @Override
    public Object call() {
        // queryAll asserts it is off the main thread, so call must run on a background thread.
        UserFunctionDaoImpl dao = (UserFunctionDaoImpl) application.getUserFunctionDatabase().userFunctionDao();
        List<Formula> items = dao.queryAll();
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                Formula item = items.get(i);
                try {
                    if (item.enabled) {
                        // A null result list is allowed; enabled titles are then simply not
                        // collected.
                        if (resultList != null) {
                            resultList.add(item.title);
                        }
                    } else {
                        // A failure while deleting one disabled function is swallowed, so the rest
                        // of the list is still processed.
                        try {
                            UserFunctionDaoImpl dao2 = (UserFunctionDaoImpl) application.getUserFunctionDatabase().userFunctionDao();
                            dao2.deleteItem(item);
                            CalculatorMethod.removeFunction(item.title);
                        } catch (Exception e) {
                            // skip this item
                        }
                    }
                } catch (Exception e) {
                    // skip this item
                }
            }
        }

        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            application.populateRecyclerView(activity, recyclerView, callback);
        }

        // Always returns null; the caller gets its data through resultList and the RecyclerView.
        return null;
    }
}
