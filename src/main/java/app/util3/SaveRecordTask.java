/*
 * Background job that removes a user-defined function: it deletes the Formula through the user
 * function DAO, then removes the function by title from CalculatorMethod.
 */
package app.util3;

import app.calendar.model.Formula;

import com.zalridor.practice.supercalculatorjava.util.CalculatorMethod;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;

public class SaveRecordTask implements Runnable{
    public final MyApplication application;
    public final Formula formula;

    public SaveRecordTask(MyApplication application, Formula formula) {
        this.application= application;
        this.formula=formula;
    }

    @Override
    public void run() {
        try {
            UserFunctionDao historyDao = application.getUserFunctionDatabase().userFunctionDao();
            historyDao.deleteItem(formula);
            CalculatorMethod.removeFunction(formula.title);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
