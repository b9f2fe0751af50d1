/*
 * Loads every stored user-defined formula and passes each to CalculatorMethod.store7F in query
 * order, doing the database read on whichever thread runs it.
 */
package app.util3;

import app.calendar.model.Formula;
import com.zalridor.practice.supercalculatorjava.util.CalculatorMethod;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;

import java.util.List;

public class RecalculateTask implements Runnable {
    public final MyApplication context;
    public RecalculateTask(MyApplication application) {
        this.context = application;
    }
    @Override
    public void run() {
        List<Formula> all = context.getUserFunctionDatabase().userFunctionDao().queryAll();
        for (Formula f : all) {
            CalculatorMethod.store7F(f);
        }
    }
}
