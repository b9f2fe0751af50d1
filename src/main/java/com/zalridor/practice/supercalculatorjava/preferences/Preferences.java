/*
 * Wraps the private SharedPreferences file "student_pref" with typed getters and setters for app
 * settings, and loads and saves the list of custom algorithm cards. getCustomAlgorithms parses the
 * stored text into the static CalcKeys.cachedItems, either from the short-key JSON form or through
 * Gson, and returns that shared list. saveCustomAlgorithms writes the same static list back with
 * Gson, so callers change CalcKeys.cachedItems and then save. Missing keys fall back to defaults:
 * shake and the left keyboard button on, visitor mode off, theme "light", version code 0.
 */
package com.zalridor.practice.supercalculatorjava.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.calc.engine.CardItem;
import app.calc.engine.FunctionData;
import app.calendar.model.CalcKeys;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Preferences {

    /**
     * Opened once in the constructor; every accessor below reads or edits this same file.
     */
    public SharedPreferences prefs;

    public Preferences(Context context) {
        prefs = context.getSharedPreferences("student_pref", Context.MODE_PRIVATE);
    }

    public boolean isShakeEnabled() {
        return prefs.getBoolean("shake", true);
    }

    public boolean isKeyboardLeftShowButton() {
        return prefs.getBoolean("keyboard_left_show_bt", true);
    }

    public int getVersionCode() {
        return prefs.getInt("versionCode", 0);
    }


    public enum DevHint {
        KeyBoardLayoutHint;

        DevHint() {
        }
    }

    public void setThemeType(String type) {
        // apply writes asynchronously, unlike the commit calls in the two setters below, which
        // block until the write finishes.
        prefs.edit().putString("theme_type", type).apply();
    }




    public void setShowAgreement(boolean showDialog) {
        prefs.edit().putBoolean("show_agreement", showDialog).commit();
    }


    public void setVisitorMode(boolean lockVisitorMode) {
        prefs.edit().putBoolean("visitor_mode", lockVisitorMode).commit();
    }

    public boolean isVisitorMode() {
        return prefs.getBoolean("visitor_mode", false);
    }



    public String getThemeType() {
        return prefs.getString("theme_type", "light");
    }



    /**
     * Missing or empty stored text returns cachedItems unchanged, so the current cache, whatever
     * it holds, is the fallback.
     */
    public List<CardItem> getCustomAlgorithms() {
        String data = prefs.getString("custom_algorithm", null);
        if (TextUtils.isEmpty(data)) {
            return CalcKeys.cachedItems;
        }

        //旧格式数据，逐项解析
        if (!data.contains("algorithmData") && !data.contains("\"type\":")) {
            // Text without "algorithmData" or a "type" key is read as the short-key array: "a" is the type,
            // "b"/"c" are title and subhead for type 226, and "d" holds "a" (function id) and "b"
            // (quick flag). Quick items get page 0.
            List<CardItem> items = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(data);
                final int length = array.length();
                for (int i = 0; i < length; ++i) {
                    JSONObject object = array.getJSONObject(i);
                    CardItem item = new CardItem();

                    item.type = object.getInt("a");
                    // Type 226 items carry only a title and a subhead; every other type carries a
                    // FunctionData with a function id and page.
                    if (item.type == 226) {
                        item.title = object.getString("b");
                        item.subhead = object.getString("c");
                    } else {
                        item.type = object.getInt("a");
                        FunctionData algorithmData = new FunctionData();
                        JSONObject data1 = object.getJSONObject("d");
                        algorithmData.functionId = data1.getString("a");

                        boolean quick = data1.getBoolean("b");
                        if (quick) {
                            algorithmData.page = 0;
                        } else if (algorithmData.page == 0) {
                            algorithmData.page = 1;
                        }
                        item.algorithmData = algorithmData;
                    }

                    items.add(item);
                }

                // The cache is replaced only after the whole array parses; a JSONException
                // discards the partial list and leaves the previous cachedItems to be returned.
                CalcKeys.cachedItems = items;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Built with the same options as in saveCustomAlgorithms, so text written there is
            // read back with matching settings.
            Gson gson = new GsonBuilder()
                    .enableComplexMapKeySerialization()
                    .disableHtmlEscaping()
                    .create();
            CalcKeys.cachedItems = gson.fromJson(data, new TypeToken<List<CardItem>>() {
            }.getType());
        }

        return CalcKeys.cachedItems;
    }


    //自定义算法
    public void saveCustomAlgorithms() {
        Gson gson = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .disableHtmlEscaping()
                .create();
        // Serializes whatever is currently in the shared cache; the commit call blocks until the
        // text is stored under the key that getCustomAlgorithms reads.
        String data = gson.toJson(CalcKeys.cachedItems);
        prefs.edit().putString("custom_algorithm", data).commit();
    }

}
