/*
 * Gives Gson the generic type List<FunctionData>, which a plain Class object cannot carry.
 */
package app.util3;

import com.google.gson.reflect.TypeToken;

import app.calc.engine.FunctionData;

import java.util.List;

public final class AlgorithmListTypeToken extends TypeToken<List<FunctionData>> {
    public AlgorithmListTypeToken() {
        super();
    }
}
