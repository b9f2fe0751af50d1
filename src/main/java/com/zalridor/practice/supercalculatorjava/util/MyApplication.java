package com.zalridor.practice.supercalculatorjava.util;

import app.util.Helpers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.recyclerview.widget.RecyclerView;

import app.calendar.model.Formula;
import app.calendar.model.TextMessage;
import app.ui.adapter.FormulaListAdapter;
import app.util3.DecimalPrefs;
import app.util3.HistoryDaoImpl;
import app.util3.UserFunctionDaoImpl;

import com.zalridor.practice.supercalculatorjava.preferences.Preferences;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The application: the shared instance, the background executors, and the calculator settings that
 * SettingActivity writes to the "student_pref" file (decimal places live in "decimal_places").
 */
public class MyApplication extends Application {

    public static MyApplication instance;

    /** Background work: database reads and writes, recalculation. */
    public static ExecutorService executor = Executors.newCachedThreadPool();

    /** Short tasks started from the main screen. */
    public static Executor taskExecutor = Executors.newSingleThreadExecutor();

    /** Permission bitmask from the remote config ("preps"): 1 location, 2 phone, 4 storage, 8 camera, 16 audio. */
    public static int counter;

    /** The recommended app that the splash screen shows, picked from the remote config's "recomApps". */
    public static JSONObject database;

    /** Set once the hidden debug rows of the settings screen are unlocked. */
    public boolean initialized;

    /** Result of a background save: the new row id and the saved item, or an error text. */
    public interface Listener {
        void onData(long id, Object data);

        void onError(String error);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Helpers.preferences = new Preferences(this);
        Helpers.applyTheme(Helpers.preferences.getThemeType());
    }

    /** Stores an edited history entry (remark or lock) over its row, off the main thread. */
    public void updateHistory(TextMessage item) {
        executor.execute(() -> ((HistoryDaoImpl) HistoryDatabase.getInstance(this).historyDao()).update(item));
    }

    public UserFunctionDatabase getUserFunctionDatabase() {
        return UserFunctionDatabase.getInstance(this);
    }

    /** The stored user function with that name, or null. */
    public Formula queryUserFunction(String name) {
        return ((UserFunctionDaoImpl) getUserFunctionDatabase().userFunctionDao()).findByName(name);
    }

    /** Writes a stored user function's fields back to its row (found by uuid). */
    public void saveUserFunction(Formula formula) {
        UserFunctionDaoImpl dao = (UserFunctionDaoImpl) getUserFunctionDatabase().userFunctionDao();
        dao.database.beginTransaction();
        try {
            dao.updateAdapter.handle(formula);
            dao.database.setTransactionSuccessful();
        } finally {
            dao.database.endTransaction();
        }
    }

    /**
     * Shows the stored user functions in the list through a new adapter, set on the UI thread: at
     * once when called there, else posted to it.
     */
    public void populateRecyclerView(Activity activity, RecyclerView recyclerView, FormulaListAdapter.FormulaListCallback callback) {
        List<Formula> formulas = ((UserFunctionDaoImpl) getUserFunctionDatabase().userFunctionDao()).queryAll();
        activity.runOnUiThread(() -> recyclerView.setAdapter(new FormulaListAdapter(activity, formulas, callback)));
    }

    private SharedPreferences getPrefs() {
        return getSharedPreferences("student_pref", Context.MODE_PRIVATE);
    }

    public int getIntPref(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public void putIntPref(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public void putBooleanPref(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    /** Decimal places of a result, 1 to 10; the settings picker writes it through DecimalPrefs. */
    public int getDecimalLength() {
        DecimalPrefs.getInstance(this);
        return DecimalPrefs.prefs.getInt("decimalLength", 10);
    }

    /** Digits shown in solver answers: the same decimal places setting. */
    public int getPrecision() {
        return getDecimalLength();
    }

    /** Calculation timeout in seconds (3 to 3600). */
    public int getTimeout() {
        return getIntPref("cal_timeout", 30);
    }

    public int getKeyboardColumns() {
        return getIntPref("keyboard_colnum", 5);
    }

    /** Angle setting code, 1 or 2, as listed by the settings picker. */
    public int getAngleResult() {
        return getIntPref("cal_angleresult", 1);
    }

    public boolean isMixedFrac() {
        return getPrefs().getBoolean("mixed_frac", false);
    }

    public boolean isSimplifyPi() {
        return getPrefs().getBoolean("simplify_pi", false);
    }

    public boolean isHideFuncDraw() {
        return getPrefs().getBoolean("hidefunc_draw", false);
    }

    public boolean isResultWrap() {
        return getPrefs().getBoolean("result_wrap", false);
    }

    /** Solver answers that need no TeX markup shown as plain text; no settings row writes it, so it stays off. */
    public boolean isPlainTextResult() {
        return getPrefs().getBoolean("plain_text_result", false);
    }

    /** Sets flag 8 of the solver's requests; no settings row writes it, so it stays off. */
    public boolean isSolveFlagEnabled() {
        return getPrefs().getBoolean("solve_flag", false);
    }

    public boolean isHideTraceAlgm() {
        return getPrefs().getBoolean("hide_trace_algm_enable", false);
    }
}
