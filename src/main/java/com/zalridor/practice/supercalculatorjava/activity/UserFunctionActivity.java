/*
 * Lists the saved user functions in a RecyclerView and wires a popup with entries for new, clear,
 * import and export. Export queries all functions on the shared executor, waits for the result,
 * and puts them on the clipboard as a UFCT header followed by Base64-encoded JSON records. Import
 * reverses this and queues one SaveFormulaTask per record with a shared ImportCallback. It then
 * polls that callback's counters for a bounded time, reports the outcome in a toast, and rebuilds
 * the list when anything was saved. onBackPressed returns the adapter's formulaChanged flag under
 * key_update_keyboard.
 */
package com.zalridor.practice.supercalculatorjava.activity;

import app.util.Helpers;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.FormulaListAdapter;
import app.calendar.model.Formula;
import app.ui.ClearContextClickListener;
import app.ui.NewUserFuncClickListener;
import app.ui.PopupShowClickListener;
import app.ui.UserFuncFirstActionClickListener;
import app.ui.UserFuncMessageHandler;
import app.ui.UserFuncPopupDismissListener;
import app.ui.UserFuncSecondActionClickListener;
import app.util3.FontLoader;
import app.util3.QueryUserFuncTask;
import app.util3.SaveFormulaTask;

import com.zalridor.practice.supercalculatorjava.ScienceFragment;
import com.zalridor.practice.supercalculatorjava.util.CalculatorMethod;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.xmovlot.studentcomputers1.R;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import ru.noties.jlatexmath.JLatexMathAndroid;

public class UserFunctionActivity extends AppCompatActivity implements View.OnClickListener, FormulaListAdapter.FormulaListCallback {

    public int resultCode = -1;
    public RecyclerView recyclerView;
    public View popupRoot;

    public FormulaListAdapter adapter;
    /**
     * Static, so the handler outlives any one activity instance; sendUpdate posts message 1 to it
     * with activity1 as obj and the result code as arg1.
     */
    public static final Handler handler = new UserFuncMessageHandler();

    public static void sendUpdate(UserFunctionActivity activity, Activity activity1, int resultCode) {
        Message message = handler.obtainMessage();
        message.what = 1;
        message.obj = activity1;
        message.arg1 = resultCode;
        handler.sendMessage(message);
    }

    public static void exportFunctions(UserFunctionActivity activity) {
        // get() blocks the calling thread until the query ends. On failure, functions stays null
        // and the empty-list toast is shown.
        Future<List<Formula>> queryTask = MyApplication.executor.submit(new QueryUserFuncTask(MyApplication.instance));
        List<Formula> functions = null;
        try {
            functions = queryTask.get();
        } catch (ExecutionException | InterruptedException e) {
            Log.d("lzhw", "queryUserFuncByName:" + e.getLocalizedMessage());
        }
        if (functions == null || functions.isEmpty()) {
            Toast.makeText(activity, "没有自定义函数可以导出", Toast.LENGTH_LONG).show();
            return;
        }
        Gson gson = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .disableHtmlEscaping()
                .create();
        // With two functions the text is UFCT, a newline, record one, two newlines, record two and
        // two newlines. URL-safe Base64 without wrapping or padding keeps each record on a single
        // line, which importFunctions relies on when it splits on newline.
        StringBuilder exportBuilder = new StringBuilder("UFCT").append("\n");
        for (Formula formula : functions) {
            try {
                exportBuilder.append(
                        Base64.encodeToString(
                                gson.toJson(formula).getBytes("UTF-8"),
                                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
                exportBuilder.append("\n\n");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        ClipboardManager clipboard = (ClipboardManager) ScienceFragment.appContext.getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("functions", exportBuilder.toString());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(activity, "导出" + functions.size() + "条函数到粘贴板", Toast.LENGTH_LONG).show();
    }

    /**
     * Accepts only clipboard text whose first line is exactly UFCT.
     */
    public static void importFunctions(UserFunctionActivity activity) {
        Context context = ScienceFragment.appContext;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
        Gson gson = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .disableHtmlEscaping()
                .create();

        ImportCallback callback = new ImportCallback();
        int count = 0;
        if (clipboard.hasPrimaryClip()) {
            ClipData clip = clipboard.getPrimaryClip();
            int items = clip.getItemCount();
            StringBuilder builder = new StringBuilder();
            // All clip items are joined into one string before any parsing.
            for (int i = 0; i < items; i++) {
                ClipData.Item item = clip.getItemAt(i);
                CharSequence text = item.coerceToText(context);
                builder.append(text);
            }
            if (builder.length() > 0) {
                String[] lines = builder.toString().split("\n");
                if (lines.length < 1 || !"UFCT".equals(lines[0])) {
                    Toast.makeText(activity, "格式不符合，不可以导入", Toast.LENGTH_LONG).show();
                    return;
                }
                // Blanking the header lets the loop skip it along with the empty separator lines.
                lines[0] = "";
                for (String exportedFormulaStr : lines) {
                    if (exportedFormulaStr.isEmpty()) {
                        // ignore
                    } else {
                        try {
                            byte[] bs = Base64.decode(exportedFormulaStr, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                            String formulaJson = new String(bs, "UTF-8");
                            Formula formula = gson.fromJson(formulaJson, Formula.class);
                            if (formula != null) {
                                // Clearing startMillis makes each import a new function;
                                // ImportCallback.onData later sets startMillis from the id it
                                // receives.
                                formula.startMillis = null;
                                MyApplication.executor.execute(
                                        new SaveFormulaTask(MyApplication.instance, formula, callback));
                                // count tallies queued saves, not successes; a record that fails
                                // to decode or parse is skipped without being counted.
                                count++;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            Toast.makeText(activity, "没有数据可以导入", Toast.LENGTH_LONG).show();
            return;
        }
        // block until every submitted save has reported back, or give up after 50 polls
        for (int i = 0; i < 50; i++) {
            try {
                Thread.sleep(50);
                // A save reported through onData with a Formula adds to successCount, and one
                // reported through onError adds to processedCount. When their sum equals count,
                // the loop stops early.
                if (count == callback.successCount.get() + callback.processedCount.get()) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        StringBuilder builder = new StringBuilder();
        if (callback.successCount.get() > 0) {
            builder.append("成功导入").append(callback.successCount.get()).append("条函数");
        }
        if (callback.duplicateCount.get() > 0) {
            if (builder.length() > 0) {
                builder.append("，");
            }
            builder.append(callback.duplicateCount.get());
            builder.append("条函数因为重名而导入失败");
        }
        // processedCount counts every error, so the errors not matched as duplicates are the other
        // failures; 3 errors with 1 duplicate give 2.
        int failedCount = callback.processedCount.get() - callback.duplicateCount.get();
        if (failedCount > 0) {
            if (builder.length() > 0) {
                builder.append("，");
            }
            builder.append(failedCount);
            builder.append("条函数因为其他原因导入失败");
        }
        // Reached when nothing succeeded or failed in time, for example a valid header with no
        // records.
        if (builder.length() < 1) {
            builder.append("没有有效数据可以导入");
        }
        if (callback.successCount.get() > 0) {
            // The list is rebuilt and its new adapter fetched, so formulaChanged is set on the
            // adapter that onBackPressed will read.
            MyApplication.instance.populateRecyclerView(activity, activity.recyclerView, activity);
            activity.adapter = (FormulaListAdapter) activity.recyclerView.getAdapter();
            activity.adapter.formulaChanged = true;
        }
        Toast.makeText(activity, builder.toString(), Toast.LENGTH_LONG).show();
    }

    /**
     * The counters are atomic because save tasks may report from executor threads while
     * importFunctions polls from its own thread.
     */
    public static class ImportCallback implements MyApplication.Listener {

        public final AtomicInteger successCount = new AtomicInteger();
        public final AtomicInteger processedCount = new AtomicInteger();
        public final AtomicInteger duplicateCount = new AtomicInteger();

        @Override
        public void onData(long id, Object data) {
            if (data instanceof Formula) {
                Formula newFunction = new Formula((Formula) data);
                newFunction.startMillis = (id);
                CalculatorMethod.store7F(newFunction);
                AlgorithmSortActivity.addAlgorithm(newFunction);
                successCount.incrementAndGet();
            }
        }

        @Override
        public void onError(String errText) {
            // An error counts as a duplicate name only when its text contains both name and
            // constraint failed. Every error, duplicate or not, adds to processedCount.
            if (!TextUtils.isEmpty(errText) && errText.contains("name") && errText.contains("constraint failed")) {
                duplicateCount.incrementAndGet();
            }
            processedCount.incrementAndGet();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontLoader.setStatusBar(this, 0,
                getSharedPreferences("student_pref", MODE_PRIVATE)
                        .getString("theme_type", "light").equals("light")
        );
        setContentView(R.layout.activity_userfunction);
        // The LaTeX renderer is initialised and its colour set to black before the list is
        // populated.
        JLatexMathAndroid.init(this);
        Helpers.setLatexColor(Color.BLACK);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutView = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Stacking from the end anchors the items to the bottom of the list.
        layoutView.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutView);
        findViewById(R.id.userfunc_return).setOnClickListener(this);
        popupRoot = findViewById(R.id.popup_window);
        View popView = getLayoutInflater().inflate(R.layout.userfunc_popwindow, null);
        PopupWindow popupWindow;
        float dp = getResources().getDisplayMetrics().density;
        // The popup is 120 dp wide in pixels, so 240 px at density 2.0.
        int wait = (int) (120f * dp);
        popupWindow = new PopupWindow(popView, wait, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        View add = popView.findViewById(R.id.userfunc_new);
        View clear = popView.findViewById(R.id.userfunc_clear);
        add.setSelected(true);
        clear.setSelected(true);
        add.setOnClickListener(new NewUserFuncClickListener(this, popupWindow));
        clear.setOnClickListener(new ClearContextClickListener(this, popupWindow));
        View im = popView.findViewById(R.id.userfunc_import);
        View ex = popView.findViewById(R.id.userfunc_export);
        ex.setSelected(true);
        ex.setOnClickListener(new UserFuncFirstActionClickListener(this, popupWindow));
        im.setSelected(true);
        im.setOnClickListener(new UserFuncSecondActionClickListener(this, popupWindow));
        popupRoot.setOnClickListener(new PopupShowClickListener(this, popupWindow));
        popupWindow.setOnDismissListener(new UserFuncPopupDismissListener(this));
        MyApplication.instance.populateRecyclerView(this, recyclerView, this);
    }

    /**
     * alpha is a percentage, so 50 gives 0.5 and 100 gives an opaque window. The blur-behind flag
     * is added on every call and is not cleared here.
     */
    public static void setWindowAlpha(Activity activity, int alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        params.alpha = ((float) alpha / 100f);
        activity.getWindow().setAttributes(params);
    }

    @Override
    public void onBackPressed() {
        // The adapter is read back from the RecyclerView, since populateRecyclerView may have
        // replaced it, and its formulaChanged flag becomes the result extra. finish closes the
        // activity without calling super.
        adapter = (FormulaListAdapter) recyclerView.getAdapter();
        Intent intent = new Intent().putExtra("key_update_keyboard", adapter.formulaChanged);
        setResult(resultCode, intent);
        finish();
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userfunc_return: {
                onBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
