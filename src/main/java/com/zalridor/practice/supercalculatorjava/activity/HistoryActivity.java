/*
 * Lists saved calculation history and lets the user clear it or pick an entry to return to the
 * caller. onCreate sets up a RecyclerView anchored at the bottom and fills it on the shared
 * MyApplication.executor through LoadHistoryAdapterTask, with this activity as listener. Clearing
 * goes through a confirmation dialog and a HistoryCleaner task on the same executor. A picked
 * entry arrives through returnSelectedFormula, which sets result code 103 with the entry's fields
 * before closing; otherwise the result stays RESULT_OK.
 */
package com.zalridor.practice.supercalculatorjava.activity;

import app.util.Helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.calendar.model.TextMessage;
import app.ui.adapter.HistoryAdapter;
import app.util3.FontLoader;
import app.util3.HistoryCleaner;
import app.util3.LoadHistoryAdapterTask;
import app.util3.ToastHelper;

import com.zalridor.practice.supercalculatorjava.ScienceFragment;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;
import com.xmovlot.studentcomputers1.R;

import ru.noties.jlatexmath.JLatexMathAndroid;

public class HistoryActivity extends AppCompatActivity implements View.OnClickListener,
        HistoryAdapter.HistoryListener {

    public RecyclerView historyList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FontLoader.setStatusBar(this, 0, getSharedPreferences("student_pref", Context.MODE_PRIVATE).getString("theme_type", "light").equals("light"));

        setContentView(R.layout.activity_history);
        // RESULT_OK is the result when the user leaves without picking an entry;
        // returnSelectedFormula replaces it with 103.
        setResult(Activity.RESULT_OK);
        JLatexMathAndroid.init(this);
        Helpers.setLatexColor(Color.BLACK);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        historyList = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager historyLM = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Stacking from the end keeps the last items in view when the list is taller than the
        // screen.
        historyLM.setStackFromEnd(true);
        historyList.setLayoutManager(historyLM);

        findViewById(R.id.btn_empty).setOnClickListener(this);
        findViewById(R.id.btn_return).setOnClickListener(this);

        // The adapter is attached by this background task, so historyList may have no adapter
        // until the task finishes; the check in onClick handles that case.
        MyApplication.executor.execute(new LoadHistoryAdapterTask(MyApplication.instance, this, this, historyList));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_return:
                onBackPressed();
                break;
            case R.id.btn_empty:
                // With no adapter yet, or with zero items, a toast is shown instead of the
                // confirmation dialog.
                if (historyList.getAdapter() == null || historyList.getAdapter().getItemCount() <= 0) {
                    new ToastHelper().showToast(this, getString(R.string.no_history), Toast.LENGTH_SHORT);
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alertDialog);
                    final View deleteLayout = LayoutInflater.from(this).inflate(R.layout.delete_layout, null);
                    ((TextView) deleteLayout.findViewById(R.id.text)).setText(getString(R.string.history_clear_context));
                    builder.setView(deleteLayout);
                    final AlertDialog dialog = builder.create();

                    deleteLayout.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clearing runs on the executor, while the science screen's math state
                            // is reset right away, without waiting for that task.
                            MyApplication.executor.execute(new HistoryCleaner(MyApplication.instance, HistoryActivity.this, historyList, HistoryActivity.this));
                            ScienceFragment.resetMathState();
                            dialog.dismiss();
                        }
                    });
                    deleteLayout.findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                break;
        }
    }

    @Override
    public void returnSelectedFormula(TextMessage data) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("history_formula_data", data.title);
        resultIntent.putExtra("history_formula_type", data.body);
        resultIntent.putExtra("history_formula_uid", data.timestamp);
        setResult(103, resultIntent);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
    }
}
