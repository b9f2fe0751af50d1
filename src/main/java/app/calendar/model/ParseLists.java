/*
 * Bundles seven lists that start empty. The fields are final, so each instance keeps the same list
 * objects, and callers reuse them by clearing or appending rather than replacing them.
 */
package app.calendar.model;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class ParseLists {
    public final List<String> keys = new ArrayList<>();
    public final List<String> values = new ArrayList<>();
    public final List<Pair<String, String>> pairs = new ArrayList<>();
    public final List<String> tokens = new ArrayList<>();
    public final List<String> operators = new ArrayList<>();
    public final List<Double> operands = new ArrayList<>();
    public final List<Double> parsedNumbers = new ArrayList<>();
}
