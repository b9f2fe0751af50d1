package com.zalridor.practice.supercalculatorjava.activity;

import app.util.Helpers;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.calc.engine.CardItem;
import app.calc.engine.FunctionData;
import app.calendar.model.CalcKeys;
import app.calendar.model.Formula;
import app.ui.adapter.AlgorithmAdapter;
import app.util3.AlgorithmDragCallback;

import com.xmovlot.studentcomputers1.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Keyboard keys: the keypad's keys under a header for each of the three key pages and one for the
 * hidden keys. A long press drags a key to another place or page. Leaving the screen stores the
 * order in custom_algorithm and returns 223, on which MainActivity refreshes the keypad.
 */
public class AlgorithmSortActivity extends AppCompatActivity implements AlgorithmAdapter.OnAlgorithmClickListener {
    /**
     * The page of the hidden keys: the keypad builds its pages 0 to 2 from the keys and none from
     * this one.
     */
    public static final int HIDDEN_PAGE = 3;

    public final List<CardItem> items = new ArrayList<>();
    public ItemTouchHelper touchHelper;

    /**
     * Puts a user function's key on the keypad, unless it has one already.
     */
    public static void addAlgorithm(Formula formula) {
        List<CardItem> keys = CalcKeys.cachedItems;
        if (keys == null) {
            return;
        }
        String id = CalcKeys.prefixUnderscore(formula.title);
        for (CardItem key : keys) {
            if (key.algorithmData != null && id.equals(key.algorithmData.functionId)) {
                return;
            }
        }
        keys.add(Helpers.userFunctionCard(formula));
        Helpers.preferences.saveCustomAlgorithms();
    }

    /**
     * Takes a deleted user function's key off the keypad.
     */
    public static void removeAlgorithm(String title) {
        List<CardItem> keys = CalcKeys.cachedItems;
        if (keys == null) {
            return;
        }
        String id = CalcKeys.prefixUnderscore(title);
        for (int i = keys.size() - 1; i >= 0; i--) {
            if (keys.get(i).algorithmData != null && id.equals(keys.get(i).algorithmData.functionId)) {
                keys.remove(i);
            }
        }
        Helpers.preferences.saveCustomAlgorithms();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_algorithm_sort);
        findViewById(R.id.algorithm_return).setOnClickListener(v -> onBackPressed());
        List<CardItem> keys = CalcKeys.cachedItems;
        if (keys == null || keys.isEmpty()) {
            keys = Helpers.offeredCards(this, Helpers.defaultCards(this));
        }
        for (int page = 0; page <= HIDDEN_PAGE; page++) {
            items.add(newHeader(page));
            for (CardItem key : keys) {
                if (key.algorithmData != null && page == Math.min(Math.max(key.algorithmData.page, 0), HIDDEN_PAGE)) {
                    items.add(key);
                }
            }
        }
        AlgorithmAdapter adapter = new AlgorithmAdapter(this, items, this);
        RecyclerView list = findViewById(R.id.algorithm_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        touchHelper = new ItemTouchHelper(new AlgorithmDragCallback(adapter, items));
        touchHelper.attachToRecyclerView(list);
    }

    /**
     * Each key takes the page of the header above it; the keys in list order become the keypad's
     * keys, stored for the next start.
     */
    @Override
    public void onBackPressed() {
        List<CardItem> keys = new ArrayList<>();
        int page = 0;
        for (CardItem item : items) {
            if (item.algorithmData.functionId == null) {
                page = item.algorithmData.page;
            } else {
                item.algorithmData.page = page;
                keys.add(item);
            }
        }
        CalcKeys.cachedItems = keys;
        Helpers.preferences.saveCustomAlgorithms();
        setResult(223);
        super.onBackPressed();
    }

    /**
     * A header row (type 226) that opens the keys of a page; it holds no key id.
     */
    public final CardItem newHeader(int page) {
        CardItem header = new CardItem();
        header.type = 226;
        if (page == HIDDEN_PAGE) {
            header.title = getString(R.string.algorithm_hidden_title);
            header.subhead = getString(R.string.algorithm_hidden_subhead);
        } else {
            header.title = getString(R.string.algorithm_page_title, page + 1);
            header.subhead = getString(R.string.algorithm_page_subhead);
        }
        header.algorithmData = new FunctionData();
        header.algorithmData.page = page;
        return header;
    }
}
