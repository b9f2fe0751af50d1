/*
 * Callable that loads every user-defined Formula and, for each one whose key is absent from the
 * given map, adds a card built by Helpers.userFunctionCard to the caller's list. It returns null;
 * its only result is the change to the shared list, so the caller reads the list after call()
 * finishes.
 */
package app.util3;

import app.calendar.model.CalcKeys;
import app.calendar.model.Formula;
import app.util.Helpers;

import com.zalridor.practice.supercalculatorjava.util.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class UnmatchedItemCollector implements Callable {

    public final MyApplication app;
    public final Map existingKeys;
    public final List result;

    public UnmatchedItemCollector(MyApplication app, Map existingKeys, List result) {
        this.app = app;
        this.existingKeys = existingKeys;
        this.result = result;
    }

    @Override
    public Object call() {
        // The DAO must be a UserFunctionDaoImpl and queryAll must return an ArrayList, or these
        // casts throw ClassCastException.
        ArrayList<Formula> all = (ArrayList<Formula>) ((UserFunctionDaoImpl)
                app.getUserFunctionDatabase().userFunctionDao()).queryAll();

        for (Formula formula : all) {
            // Keys are derived from the title by CalcKeys.prefixUnderscore, so the map must be
            // keyed the same way for any match to be found.
            String key = CalcKeys.prefixUnderscore(formula.title);
            if (!existingKeys.containsKey(key)) {
                result.add(Helpers.userFunctionCard(formula));
            }
        }
        return null;
    }
}
