/*
 * Stores a formula's text fields, flags, precision and a nullable start timestamp. buildParamList
 * makes positional parameter names. bindParameters rewrites the notes text by swapping each listed
 * variable name for a token built from this formula's timestamp and reports those tokens. The copy
 * constructor duplicates every field.
 */
package app.calendar.model;

import app.util.Helpers;

import java.util.List;

import android.text.TextUtils;

public class Formula {
    public String title;
    public String notes;
    public String variableList;
    public String expression;
    public String label;
    public boolean enabled;
    public Long startMillis;
    public boolean negated;
    public int precision;

    public Formula() {
        super();
    }

    /**
     * Builds comma-separated names a1 to aN: 3 gives "a1,a2,a3", 1 gives "a1", and zero or a
     * negative count gives "". No comma follows the last name.
     */
    public static String buildParamList(int count) {
        if (count <= 0) {
            return "";
        }
        if (count == 1) {
            return "a1";
        }
        StringBuilder builder = new StringBuilder();
        int index = 0;
        while (index < count) {
            builder.append('a');
            builder.append(index + 1);
            if (index != count - 1) {
                builder.append(',');
            }
            index++;
        }
        return builder.toString();
    }

    /**
     * Clears output, then adds one token per comma-separated name in variableList, in the same
     * order. An empty or null list returns notes unchanged and leaves output empty.
     */
    public String bindParameters(List<String> output) {
        String[] names;
        if (TextUtils.isEmpty(variableList)) {
            names = new String[]{};
        } else {
            names = variableList.split(",");
        }
        String body = notes;
        output.clear();
        for (int index = 0; index < names.length; index++) {
            // With startMillis 5 and list "x,b", the tokens are "p50" and "p51"; a null
            // startMillis gives "pnull0".
            String token = "p" + startMillis + index;
            // Each Helpers.replaceVariable call works on the result of the previous one, in list order.
            body = Helpers.replaceVariable(body, names[index], token);
            // String.contains tests for a substring, so "x", "xy", "yz", "xyz" and an empty name
            // also replace their upper-case form, while "zx" does not.
            if ("xyz".contains(names[index])) {
                body = Helpers.replaceVariable(body, names[index].toUpperCase(), token);
            }
            output.add(token);
        }
        return body;
    }

    public Formula(Formula other) {
        super();
        Long startMillis = other.startMillis;
        String title = other.title;
        String notes = other.notes;
        String variableList = other.variableList;
        String expression = other.expression;
        String label = other.label;
        boolean enabled = other.enabled;
        int precision = other.precision;
        boolean negated = other.negated;
        this.startMillis = startMillis;
        this.title = title;
        this.notes = notes;
        this.variableList = variableList;
        this.expression = expression;
        this.label = label;
        this.enabled = enabled;
        this.precision = precision;
        this.negated = negated;
    }

    public String getTitle() {
        return title;
    }

    /**
     * True when startMillis is null, which bindParameters would render as "null" inside its
     * tokens.
     */
    public boolean hasNoTimestamp() {
        return startMillis == null;
    }
}
