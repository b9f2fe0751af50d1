package app.calc.engine;

import a.b.k.r;

import app.calendar.model.CalcKeys;

import com.google.gson.annotations.SerializedName;

public class FunctionData {
    @SerializedName("id")
    public String functionId;
    @SerializedName("icon")
    public int icon;
    @SerializedName("page")
    public int page;
    @SerializedName("userfunc")
    public boolean userFunc;

    /**
     * Returns "" for non-user functions or when r.c2(functionId) holds; otherwise the id after
     * CalcKeys.dropFirstChar.
     */
    public String resolveId() {
        if (r.c2(functionId) || !userFunc) {
            return "";
        }
        return CalcKeys.dropFirstChar(functionId);
    }
}
