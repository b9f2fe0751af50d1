/*
 * Gson fills these fields from the JSON keys id, icon, page and userfunc; resolveId can give a
 * non-empty result only for a user function with an id.
 */
package app.calc.engine;

import app.calendar.model.CalcKeys;

import com.google.gson.annotations.SerializedName;

import android.text.TextUtils;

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
     * Returns "" for non-user functions or when TextUtils.isEmpty(functionId) holds; otherwise the id after
     * CalcKeys.dropFirstChar.
     */
    public String resolveId() {
        if (TextUtils.isEmpty(functionId) || !userFunc) {
            return "";
        }
        return CalcKeys.dropFirstChar(functionId);
    }
}
