/*
 * Holds calculator state in static fields shared by every caller, five alternative key layouts,
 * and three small string helpers. The fields are public and mutable with no locking, so readers of
 * input, expression, result or the display texts see whatever was written last. Only cachedItems
 * is volatile, so a list assigned to it on one thread is visible to others.
 */
package app.calendar.model;

import app.util.Helpers;

import app.calc.engine.CardItem;
import app.util.StringHelpers;

import java.util.ArrayList;
import java.util.List;

import android.text.TextUtils;

public class CalcKeys {
    public static String title;
    public static String input = "";
    public static ArrayList<String> history;
    public static String expression;
    public static String result;
    public static String displayText = "";
    public static String previewText = "";
    public static boolean inverse = false;
    public static boolean hyperbolic = false;
    /**
     * Each of the five layout arrays holds the same 30 key tokens in a different order, so a key
     * grid can switch layouts without changing which keys exist.
     */
    public static final String[] mainKeys = {
        "log", "^", "sqrt", "frac", "x", "7", "8", "9", "y", "4", "5", "6", "z",
        "1", "2", "3", "percent", "0", ".", "=", "+", "-", "*", "/",
        "(", ")", "{", "}", "[", "]"
    };
    public static final String[] altKeys = {
        "log", "^", "sqrt", "frac", "/", "x", "7", "8", "9", "*", "y", "4", "5", "6", "-",
        "percent", "1", "2", "3", "+", "(", ")", "0", ".", "=", "z", "{", "}", "[", "]"
    };
    public static final String[] shiftKeys = {
        "log", "^", "sqrt", "frac", "/", "*", "x", "7", "8", "9", "-", "+", "y", "4", "5", "6", "(", ")", "z", "1", "2", "3", "{", "}",
        "percent", "0", ".", "=", "[", "]"
    };
    public static final String[] extraKeys = {
        "log", "^", "sqrt", "frac", "/", "*", "percent", "x", "6", "7", "8", "9", "-",
        "+", "y", "2", "3", "4", "5", "(", ")", "z", "0", "1", ".", "=", "{", "}", "[", "]"
    };
    public static final String[] padKeys = {
        "log", "^", "sqrt", "frac", "/", "*", "(", ")", "x", "6", "7", "8", "9", "-", "{", "}", "y",
        "2", "3", "4", "5", "+", "[", "]", "z", "0", "1", ".", "=", "percent"
    };
    public static volatile List<CardItem> cachedItems;

    /**
     * Returns everything after the first character, so "abc" gives "bc"; null, "" and a
     * one-character string such as "a" all give "".
     */
    public static String dropFirstChar(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        if (1 >= value.length()) {
            return "";
        }
        return value.substring(1);
    }

    public static String prefixUnderscore(String value) {
        return StringHelpers.concatStrings("_", value);
    }

    public static boolean containsVariable(String value) {
        // The bound 5 matches the length of the literal below. Each pass wraps one of its
        // characters as a one-character string and asks Helpers.containsVariable about it,
        // returning true on the first match and false when none match.
        for (int index = 0; index < 5; index++) {
            if (Helpers.containsVariable(value, StringHelpers.newBuilderFrom("").append("XYz\u03c1\u03b8".charAt(index)).toString())) {
                return true;
            }
        }
        return false;
    }
}
