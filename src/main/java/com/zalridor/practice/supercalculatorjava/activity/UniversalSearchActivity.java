/*
 * Lets the user pick a world-clock city from the fixed CITIES table and hands it back to the
 * caller. onCreate builds two lists: a full one with a letter row before each run of cities, and a
 * result list that the text watcher refills on each edit, showing whichever list fits the query.
 * Taps on either list go to pick, which returns the city's name and zone ID and closes the screen.
 */
package com.zalridor.practice.supercalculatorjava.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.calc.engine.VersionInfo;
import app.ui.adapter.MirrorAdapter;
import app.ui.adapter.UniversalSearchAdapter;

import com.xmovlot.studentcomputers1.R;

import java.util.ArrayList;
import java.util.List;

/**
 * World-clock city search: all cities under their index letters, or the cities whose name holds
 * the typed text. A tap returns result 9909 with the city's name ("address") and time zone ID
 * ("timezone"). The list rows are VersionInfo items: forced marks a letter row, updateLog holds
 * the letter, apkUrl the city name and highVersion its time zone ID.
 */
public class UniversalSearchActivity extends AppCompatActivity {

    /** Index letter, name and time zone ID of each city, in letter order. */
    static final String[][] CITIES = {
            {"A", "阿姆斯特丹", "Europe/Amsterdam"},
            {"B", "北京", "Asia/Shanghai"},
            {"B", "柏林", "Europe/Berlin"},
            {"B", "巴黎", "Europe/Paris"},
            {"D", "东京", "Asia/Tokyo"},
            {"D", "迪拜", "Asia/Dubai"},
            {"K", "开罗", "Africa/Cairo"},
            {"L", "伦敦", "Europe/London"},
            {"L", "洛杉矶", "America/Los_Angeles"},
            {"M", "莫斯科", "Europe/Moscow"},
            {"M", "曼谷", "Asia/Bangkok"},
            {"N", "纽约", "America/New_York"},
            {"S", "首尔", "Asia/Seoul"},
            {"T", "台北", "Asia/Taipei"},
            {"W", "温哥华", "America/Vancouver"},
            {"X", "悉尼", "Australia/Sydney"},
            {"X", "新加坡", "Asia/Singapore"},
            {"X", "香港", "Asia/Hong_Kong"},
            {"X", "新德里", "Asia/Kolkata"},
            {"Z", "芝加哥", "America/Chicago"},
    };

    /**
     * Passed to matchAdapter and never reassigned, only cleared and refilled, and each refill is
     * followed by notifyDataSetChanged.
     */
    public final List<VersionInfo> matches = new ArrayList<>();

    /**
     * The city name of a time zone ID, or the ID itself when no city has it.
     */
    public static String getCountryByTimeZone(String timeZone) {
        // Linear scan where the first matching row wins. For example "Asia/Tokyo" yields the Tokyo
        // row's name, while "UTC", which is in no row, comes back as "UTC".
        for (String[] city : CITIES) {
            if (city[2].equals(timeZone)) {
                return city[1];
            }
        }
        return timeZone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_universal_search);
        findViewById(R.id.universal_search_return).setOnClickListener(v -> finish());

        List<VersionInfo> all = new ArrayList<>();
        // The empty start value makes the first city always emit a header. Headers appear wherever
        // the letter differs from the previous row's, so CITIES must stay sorted by letter, or one
        // letter gets two groups.
        String letter = "";
        for (String[] city : CITIES) {
            if (!city[0].equals(letter)) {
                letter = city[0];
                VersionInfo header = new VersionInfo();
                header.forced = true;
                header.updateLog = letter;
                all.add(header);
            }
            all.add(cityItem(city));
        }
        ListView allList = findViewById(R.id.universal_search_list);
        allList.setAdapter(new UniversalSearchAdapter(this, all));
        // position indexes the combined list, headers included, matching the adapter's rows one to
        // one.
        allList.setOnItemClickListener((parent, view, position, id) -> pick(all.get(position)));

        ListView matchList = findViewById(R.id.universal_search_result);
        MirrorAdapter matchAdapter = new MirrorAdapter(this, matches);
        matchList.setAdapter(matchAdapter);
        matchList.setOnItemClickListener((parent, view, position, id) -> pick(matches.get(position)));

        EditText input = findViewById(R.id.universal_search_input);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so a query of only spaces counts as empty: no matches, and the full
                // list shows again.
                String query = s.toString().trim();
                matches.clear();
                for (String[] city : CITIES) {
                    // Case-sensitive substring test on the city name, so a one-character query
                    // lists every name containing that character, in table order.
                    if (!query.isEmpty() && city[1].contains(query)) {
                        matches.add(cityItem(city));
                    }
                }
                matchAdapter.notifyDataSetChanged();
                matchList.setVisibility(query.isEmpty() ? View.GONE : View.VISIBLE);
                allList.setVisibility(query.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    static VersionInfo cityItem(String[] city) {
        VersionInfo item = new VersionInfo();
        item.apkUrl = city[1];
        item.highVersion = city[2];
        return item;
    }

    public final void pick(VersionInfo city) {
        Intent data = new Intent();
        data.putExtra("address", city.apkUrl);
        data.putExtra("timezone", city.highVersion);
        // The result code is 9909, not RESULT_OK, so the caller must test for that value.
        setResult(9909, data);
        finish();
    }
}
