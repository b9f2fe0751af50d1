/*
 * Holds one expression's working state: its type, ready and pending flags, variable names with
 * parallel values, and a list of numbers. setVariables keeps names and values index-aligned, and
 * reset clears everything back to NotSecific. formatResult feeds four of the numbers into a format
 * template, and isVariable checks names against a fixed set.
 */
package app.calc.engine;

import android.annotation.SuppressLint;

import com.zalridor.practice.supercalculatorjava.entity.ExpressionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class ExpressionState {
    public boolean ready = false;
    public boolean pending = false;
    public List<String> variableNames = new ArrayList<>();
    public List<Double> variableValues = new ArrayList<>();
    public List<Double> values = new ArrayList<>(6);
    public ExpressionType type;

    public double valueAt(int i) {
        return values.get(i);
    }

    /**
     * Appends in argument order; formatResult reads indices 0 to 3, so at least four values must
     * be added first or valueAt throws.
     */
    public void addValues(double... d) {
        for (double x : d) {
            values.add(x);
        }
    }

    public boolean hasUnknownVariable() {
        for (String name : variableNames) {
            if (!isVariable(name)) {
                return true;
            }
        }
        return false;
    }

    public ExpressionState reset() {
        type = ExpressionType.NotSecific;
        ready = false;
        pending = false;
        values.clear();
        variableNames.clear();
        variableValues.clear();
        return this;
    }

    /**
     * Each name starts with value 1.0, keeping both lists the same length; duplicate names are
     * kept.
     */
    public void setVariables(Collection<String> names) {
        variableNames.clear();
        variableNames.addAll(names);
        variableValues.clear();
        for (int i = 0; i < variableNames.size(); ++i) {
            variableValues.add(1.0);
        }
    }

    /**
     * Example: values 2, 3, 5, 7 with "x" pass "x", 5.0, 4.0, 9.0, 7.0; with "y" they pass "y",
     * 7.0, 9.0, 4.0, 5.0. Locale.US keeps '.' as decimal point.
     */
    @SuppressLint("DefaultLocale")
    public final String formatResult(String symbol, String template) {
        // Value indices swap depending on whether the symbol is "x"
        int i = "x".equalsIgnoreCase(symbol) ? 2 : 3;
        int j = "x".equalsIgnoreCase(symbol) ? 3 : 2;
        int k = "x".equalsIgnoreCase(symbol) ? 0 : 1;
        int l = "x".equalsIgnoreCase(symbol) ? 1 : 0;

        return String.format(Locale.US, template,
                symbol,
                valueAt(i),
                Math.pow(valueAt(k), 2),
                Math.pow(valueAt(l), 2),
                valueAt(j)
        );
    }


    /**
     * A case-sensitive match against exactly four names, so "X" is not a variable.
     */
    public static boolean isVariable(String variable) {
        String allVars[] = {"x", "y", "ρ", "θ"};
        List<String> generator = Arrays.asList(allVars);
        for (String string : generator) {
            if (variable.equals(string)) {
                return true;
            }
        }
        return false;
    }
}
