/*
 * Runs the scientific calculator screen. Each key press becomes a call on the shared formula
 * editor, and after every change the formula is classified again. The result is one of three
 * things: action labels offered in actionFlowLayout, an immediate background calculation, or a
 * toast. A tapped label comes back through onAction, which either opens a solver, statistics or
 * user-function screen or posts the formula to a remote solver. That solver's reply goes through
 * parseResultJson and messageHandler before FunctionActivity is opened. State is shared through
 * static fields and the FormulaManager, FormulaEditor, EditViewContainer and CalcKeys singletons,
 * and onCreateView must run before any other method because the others use the views it finds.
 */
package com.zalridor.practice.supercalculatorjava;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.history.IntegHistoryCleaner;
import app.calc.engine.Holder;
import app.calc.engine.task.CalculationCallback;
import app.calc.engine.task.CalculationRunner;
import app.calc.engine.task.Computation;
import app.latex.view.BaseEquationView;
import app.latex.view.EditViewContainer;
import app.plot.curve.PlotFunction;
import app.calendar.model.CalcKeys;
import app.calendar.model.Formula;
import app.calendar.model.Option;
import app.calendar.model.TextMessage;
import app.calendar.model.ViewState;
import app.util.Helpers;
import app.util3.ConfigFetcher;
import app.util3.EncryptedPostTask;
import app.util3.ExpressionFormatter;
import app.util3.FontLoader;
import app.util3.FormulaEditor;
import app.util3.FormulaManager;
import app.util3.LatexUtils;
import app.util3.NetworkUtils2;
import app.util3.RefreshHistoryTask;
import app.util3.SaveHistoryTask;
import app.util3.ToastHelper;

import org.matheclipse.parser.client.ast.ASTNode;
import org.matheclipse.parser.client.eval.DoubleEvaluator;

import com.zalridor.practice.supercalculatorjava.activity.FunctionActivity;
import com.zalridor.practice.supercalculatorjava.activity.FunctionSolveActivity;
import com.zalridor.practice.supercalculatorjava.activity.StatisticResultActivity;
import com.zalridor.practice.supercalculatorjava.activity.UserFuncAddActivity;
import com.zalridor.practice.supercalculatorjava.entity.BizMsgException;
import com.zalridor.practice.supercalculatorjava.entity.ExpressionType;
import com.zalridor.practice.supercalculatorjava.flexiblerichtextview.FlexibleRichTextView;
import com.zalridor.practice.supercalculatorjava.preferences.Preferences;
import com.zalridor.practice.supercalculatorjava.util.CalculatorMethod;
import com.zalridor.practice.supercalculatorjava.util.MathFormula;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;
import com.zalridor.practice.supercalculatorjava.widget.EditView;
import com.zalridor.practice.supercalculatorjava.widget.FunctionFlowLayout;
import com.zalridor.practice.supercalculatorjava.widget.FunctionView;
import com.zalridor.practice.supercalculatorjava.widget.KeyboardLayout;
import com.zalridor.practice.supercalculatorjava.widget.MarkImageView;
import com.xmovlot.studentcomputers1.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.noties.jlatexmath.JLatexMathAndroid;

/**
 * The fragment is itself the listener for three things: key presses from KeyboardLayout, label
 * taps from both FunctionFlowLayouts, and horizontal scrolls of the formula's scroll view. NewApi
 * is suppressed because setOnScrollChangeListener is only reached on API 23 and above, and an
 * older path uses a touch listener instead.
 */
@SuppressLint("NewApi")
public class ScienceFragment extends Fragment implements KeyboardLayout.KeyboardListener,
        FunctionFlowLayout.FlowClickListener, View.OnScrollChangeListener {

    /**
     * appContext and instance are set by onCreateView and set to null by onDestroyView, so they
     * are null whenever no view exists. Several callbacks and refresh calls read appContext.
     */
    public static Context appContext;
    public static ScienceFragment instance;
    /**
     * userFuncEditMode marks a user function being defined (editingUserFunc), and
     * userFuncTestMode, with testingUserFunc, marks one being tried out. Both change which labels
     * refreshFormulaView offers and stop the enter key from adding lines. historyRestored is true
     * after a formula was loaded back from history.
     */
    public static boolean userFuncEditMode, historyRestored;
    public static Formula editingUserFunc;
    public KeyboardLayout keyboardLayout;
    public EditView latexEditView;
    public HorizontalScrollView scrollView;
    public FunctionFlowLayout resultFlowLayout, actionFlowLayout;
    /**
     * lastMode is the decimal length setting at the last full refresh. refreshFormulaView reruns
     * when the current setting differs, even while needsRefresh is false.
     */
    public int lastMode;
    public Preferences preferences;
    public View rootView;
    public RelativeLayout keyboardBox;
    @BindView(R.id.layout)
    public RelativeLayout layout;
    public LinearLayout groupLayout;
    public Vibrator vibrator;
    /**
     * historyFormula is the text loaded from history, or the last one saved while historyRestored
     * is true. addToHistory compares new formulas against it to avoid saving an unchanged one.
     */
    public String historyFormula;
    /**
     * These are filled by parseResultJson: one list of PlotFunction per ';'-separated formula, and
     * the matching key names joined with ';'. messageHandler passes both to
     * FunctionView.parseExpressions.
     */
    public List<List<PlotFunction>> resultGroups;
    public String resultTypes;
    /**
     * needsRefresh is set whenever the formula or the result area changes. It is cleared when a
     * branch of refreshFormulaView offers labels or a calculation result is shown. While it is
     * false and the decimal length is unchanged, refreshFormulaView does nothing.
     */
    public boolean needsRefresh;
    /**
     * Holds four views, found by the ids latex_midresult1 to latex_midresult4, that show the names
     * of intermediate variables above the result. onCreateView fills all four slots.
     */
    public final FlexibleRichTextView[] midResultViews;
    public boolean vibrateOnKey;
    public String lastFormula;
    public static List<String> userFuncVariables = new ArrayList<>();
    public static boolean userFuncTestMode = false;
    public static Formula testingUserFunc = null;
    /**
     * While true, the next addToHistory inserts a new record; after that, calls rewrite the record
     * identified by historyId. resetMathState and the history restore path set it back to true.
     */
    public static boolean historyNeedsSave = true;
    @BindView(R.id.status_bar)
    public FrameLayout status_bar;
    public String resultString;
    /**
     * Holds the id returned by the last history insert, or -99999 as a marker meaning no id is
     * known yet.
     */
    public static long historyId;

    /**
     * Curve type picked through the equation template keys or restored from history. It is written
     * into history entries through getExpressionTypeName.
     */
    public static ExpressionType expressionType = ExpressionType.NotSecific;
    /**
     * Runs CalculateTask away from the UI thread. startCalculation returns early while it is busy,
     * so at most one calculation per fragment is in flight.
     */
    public final CalculationRunner<String> asyncRunner;
    /**
     * originalString holds the text last sent to the remote solver, or the reply handed to
     * messageHandler. inputFormula is the ';'-separated formula text that parseResultJson splits
     * by formula.
     */
    public String originalString;
    public String inputFormula;

    /**
     * Stands in for the scroll change listener on API levels below 23.
     */
    public View.OnTouchListener scrollTouchListener;

    /**
     * variableNames is cleared before each calculation and read afterwards to label the mid result
     * views. pendingRequest holds the formula to log in history once its calculation result
     * arrives, or null when nothing should be logged.
     */
    public final List<String> variableNames;
    public final Holder<String> pendingRequest;

    /**
     * Callback handed to the runner with each calculation. Only the error path acts, showing the
     * error text as a toast when it is not empty.
     */
    public class ResultCallback implements CalculationCallback {
        @Override
        public void onSuccess2(Object data) {
            String result = (String) data;
        }

        @Override
        public void onError(Object data, String error) {
            if (!TextUtils.isEmpty(error)) {
                new ToastHelper().showToast(appContext, error, 0);
            }
        }
    }

    @Override
    public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Only scrolls of the formula's own scroll view move the mid result views; events from any
        // other view are ignored.
        if (view == this.scrollView) {
            syncScrollPadding();
        }
    }

    /**
     * One calculation of a formula string. compute runs through the runner and also stores its
     * string result in the fragment's resultString, and onResult then renders that result into the
     * result views.
     */
    public class CalculateTask implements Computation {
        public final String formula;

        public CalculateTask(String formula) {
            this.formula = formula;
        }

        @Override
        public Object compute(CalculationCallback callback) {
            // Explicit multiplication signs are inserted before the text reaches the Symja-based
            // evaluator, which also receives the fragment's variableNames list that onResult reads
            // afterwards.
            String latex2Exp = ExpressionFormatter.insertMultiplication(this.formula);
            ScienceFragment.this.resultString = CalculatorMethod.calculateWithSymja(
                    latex2Exp,
                    1,
                    MyApplication.instance.getTimeout(),
                    ScienceFragment.this.variableNames);
            return ScienceFragment.this.resultString;
        }

        @Override
        public void onResult(Object data) {
            String resultStr = (String) data;
            ScienceFragment fragment = ScienceFragment.this;
            // An empty result or the literal text "null" leaves the result area untouched and
            // needsRefresh still set, so the next refresh will calculate again.
            if (TextUtils.isEmpty(resultStr)) {
                return;
            }
            if (resultStr.equals("null")) {
                return;
            }
            Resources resources = fragment.getContext().getResources();
            // Only the first four variable names get a view, matching the four slots. Each is
            // drawn as display LaTeX, for example $${=a}$$ for a variable named a.
            for (int i = 0; i < fragment.variableNames.size(); i++) {
                if (i < 4) {
                    int midResId = resources.getIdentifier(
                            new StringBuilder("latex_midresult").append(i + 1).toString(),
                            "id",
                            fragment.getContext().getPackageName());
                    fragment.midResultViews[i] = (FlexibleRichTextView) fragment.rootView.findViewById(midResId);
                    if (fragment.midResultViews[i] != null) {
                        fragment.midResultViews[i].setVisibility(View.VISIBLE);
                        fragment.midResultViews[i].setText(
                                new StringBuilder("$${=").append(fragment.variableNames.get(i)).append("}$$").toString());
                    }
                }
            }
            // A space is added after each comma, so a result "1,2" is shown as "=1, 2".
            fragment.resultFlowLayout.setResultText(
                    fragment.scrollView.getWidth(),
                    new StringBuilder("=").append(resultStr.replaceAll(",", ", ")).toString());
            // In test mode the back and cancel labels set by refreshFormulaView are left in place.
            if (!userFuncTestMode) {
                fragment.actionFlowLayout.setResultText(fragment.scrollView.getWidth(), "");
            }
            fragment.needsRefresh = false;
            fragment.syncScrollPadding();
            // History is written only when startCalculation was asked to record it, which happens
            // in the plain expression branch of refreshFormulaView only.
            if (fragment.pendingRequest.value != null) {
                Log.d("ScienceFragment", new StringBuilder("message2==").append(fragment.pendingRequest.value).toString());
                fragment.addToHistory(fragment.pendingRequest.value, resultStr,
                        Helpers.todayText(), null);
            }
        }
    }

    /**
     * Wraps what and obj in a Message for messageHandler. The POST callbacks call this from the
     * task's side, so views and activities are only touched from the handler's thread.
     */
    public static void sendHandlerMessage(ScienceFragment fragment, int what, Object obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        fragment.messageHandler.sendMessage(message);
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the fragment. Only what == 1, the remote solver's reply, is handled.
     */
    @SuppressLint("HandlerLeak")
    public final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    // msg.obj is either the solver result or the text that was sent, depending on
                    // how the request ended. It is trimmed and kept in originalString.
                    originalString = (String) msg.obj;
                    originalString = originalString.trim();
                    // Any exception here, or while building the intent, falls to the catch below.
                    FunctionView.parseExpressions(inputFormula, resultGroups, resultTypes);
                    ViewState tagged = FormulaManager.getInstance().getFormulaResult();
                    // The reply can arrive after getContext() stops returning a value; nothing is started
                    // then.
                    if (getContext() != null) {
                        // FunctionActivity is given the tag of the formula now in the editor, not
                        // the solver reply itself.
                        startActivity(new Intent(
                                        getContext(),
                                        FunctionActivity.class)
                                .putExtra("function_result_data", tagged.tag));
                    }
                } catch (Exception e) {
                    // When offline, a fixed network message is shown and the method returns.
                    // Otherwise one of two string resources is shown, chosen by whether the
                    // exception carries a message.
                    if (getContext() != null) {
                        if (!NetworkUtils2.isNetworkAvailable(getContext())) {
                            Toast.makeText(getContext(), "网络无连接，请检查网络", 0)
                                    .show();
                            return;
                        }
                        if (TextUtils.isEmpty(e.getMessage())) {
                            new ToastHelper().showToast(getContext(),
                                    getString(R.string.function_exception_unknown), 0);
                        } else {
                            new ToastHelper().showToast(getContext(),
                                    getString(R.string.formula_error_exception1), 0);
                        }
                    }
                }
            }
        }
    };

    /**
     * Never returns null; a null type falls back to the name of NotSecific.
     */
    public static String getExpressionTypeName() {
        return expressionType == null ? ExpressionType.NotSecific.name() :
                expressionType.name();
    }

    /**
     * True when any of <, ≤, > or ≥ appears anywhere in the text. An "=" on its own does not
     * count.
     */
    public static boolean containsInequality(String str) {
        return str.contains("<") || str.contains("≤") || str.contains(">") ||
                str.contains("≥");
    }

    /**
     * True only for a non-null string equal to the title of the user function under test; false
     * when no function is under test.
     */
    public static boolean isUserFuncFormula(String str) {
        if (str == null) {
            return false;
        }
        Formula formula = testingUserFunc;
        return formula != null && str.equals(formula.title);
    }

    /**
     * Re-arms history saving: the next addToHistory inserts a new record, restored formulas are no
     * longer compared, and the id marker is reset.
     */
    public static void resetMathState() {
        historyNeedsSave = true;
        historyRestored = false;
        historyId = -99999L;
    }

    /**
     * Null is stored as NotSecific, so this setter never leaves expressionType null.
     */
    public static void setExpressionType(ExpressionType expressionType2) {
        if (expressionType2 == null) {
            expressionType2 = ExpressionType.NotSecific;
        }
        expressionType = expressionType2;
    }

    /**
     * Throws any Throwable, checked or not, without declaring it. The cast to T is unchecked and
     * erased, so the compiler accepts it. parseResultJson uses it to pass a JSONException out
     * unwrapped.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    public static void parseResultJson(ScienceFragment fragment, JSONArray results) {
        try {
            DoubleEvaluator engine = new DoubleEvaluator();
            fragment.inputFormula.contains(";");
            // Example: "y=x^2;y=2x" gives two formulas, so idx 0 and 1 are accepted and items with
            // any other idx are skipped.
            String[] formulas = fragment.inputFormula.split(";");
            String[] variables = new String[formulas.length];
            String[] labels = new String[formulas.length];
            String[] symbols = new String[formulas.length];
            ArrayList<List<Integer>> indexLists = new ArrayList<>();
            ArrayList<String> suffixes = new ArrayList<>();
            for (int i = 0; i < formulas.length; i++) {
                indexLists.add(new ArrayList<>());
                suffixes.add("");
            }
            String[] keys = {"y", "x", "ρ", "θ"};
            fragment.resultGroups = new ArrayList<>();
            String[] keySuffixes = {":origin", ":evalf"};
            // Walking from the last item to the first leaves each formula's position list in
            // descending order. The suffix remembered for a formula is the one set by the
            // lowest-positioned matching item.
            for (int position = results.length() - 1; position >= 0; position--) {
                int index = ((JSONObject) results.get(position)).has("idx") ? ((JSONObject) results.get(position)).getInt("idx") : 0;
                if (index >= 0 && index < indexLists.size()) {
                    List<Integer> indices = indexLists.get(index);
                    JSONObject item = (JSONObject) results.get(position);
                    for (String key : keys) {
                        for (String suffix : keySuffixes) {
                            ASTNode representation;
                            try {
                                String fullKey = key + suffix;
                                // A missing key, or a value that fails to normalize or parse,
                                // moves on to the next suffix for the same key.
                                if (!item.has(fullKey)) {
                                    continue;
                                }
                                representation = engine.parse(LatexUtils.normalizeExpression(item.getString(fullKey)));
                            } catch (Exception e) {
                                continue;
                            }
                            try {
                                // Only results without an imaginary unit are plotted
                                if (!representation.dependsOn("I") && !representation.dependsOn("i")) {
                                    indices.add(Integer.valueOf(position));
                                }
                                // The suffix is recorded even when the position was not kept
                                // because of an imaginary unit.
                                suffixes.set(index, suffix);
                                // This leaves only the suffix loop, so the next key is still
                                // checked. An item holding both a y and an x form can therefore
                                // add its position once per key.
                                break;
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
            // The second pass builds one group per formula, in formula order, so resultGroups
            // always has as many groups as there are formulas.
            for (int i = 0; i < formulas.length; i++) {
                ArrayList<PlotFunction> group = new ArrayList<>();
                fragment.resultGroups.add(group);
                // A formula with no kept item gets a placeholder function on x with an empty label
                // and symbol. Its variable is y and its label slot stays null.
                if (indexLists.get(i).isEmpty()) {
                    PlotFunction emptyFunction = new PlotFunction("x");
                    emptyFunction.label = "";
                    emptyFunction.symbol = "";
                    group.add(emptyFunction);
                    variables[i] = keys[0];
                } else {
                    // For each kept item, the variable is the first bare key present in the order
                    // y, x, ρ, θ. The label is that value with x turned into X and LaTeX replaced.
                    // The symbol is the value under the key plus the remembered suffix, converted
                    // to an expression unless the suffix is ":origin".
                    for (Integer position : indexLists.get(i)) {
                        JSONObject item = (JSONObject) results.get(position);
                        for (String key : keys) {
                            if (item.has(key)) {
                                variables[i] = key;
                                break;
                            }
                        }
                        labels[i] = item.getString(variables[i]).replaceAll("x", "X");
                        StringBuilder sb = new StringBuilder();
                        LatexUtils.appendReplacedLatex(sb, labels[i]);
                        labels[i] = sb.toString();
                        symbols[i] = item.getString(variables[i] + suffixes.get(i));
                        if (!suffixes.get(i).contains(":origin")) {
                            StringBuilder sb2 = new StringBuilder();
                            LatexUtils.appendReplacedLatex(sb2, symbols[i]);
                            symbols[i] = LatexUtils.toExpressionSimple(sb2.toString(), false);
                        }
                        // A function whose variable Helpers.isPolar accepts is plotted against θ;
                        // all others are plotted against x.
                        PlotFunction function = new PlotFunction(Helpers.isPolar(variables[i]) ? "θ" : "x");
                        function.label = labels[i];
                        function.symbol = symbols[i];
                        group.add(function);
                    }
                }
            }
            // labels and variables keep the entry from the last item handled for each formula.
            // They are joined with ';', for example "X^2;2X" and "y;y".
            fragment.resultString = TextUtils.join(";", Arrays.asList(labels));
            fragment.resultTypes = TextUtils.join(";", Arrays.asList(variables));
        } catch (Throwable th) {
            // Any failure, including JSON errors, reaches the caller unchanged.
            throw rethrow(th);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Exceptions from applying the result are printed and not passed on to the framework.
        try {
            handleActivityResult(requestCode, resultCode, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // A view kept from an earlier call is reused. It is first detached from its old parent,
        // since a view can have only one parent, and then the shared edit container and the static
        // fields are pointed back at this fragment.
        if (this.rootView != null) {
            ViewGroup viewGroup2 = (ViewGroup) this.rootView.getParent();
            if (viewGroup2 != null) {
                viewGroup2.removeView(this.rootView);
            }
            EditViewContainer editViewContainer = EditViewContainer.getInstance();
            editViewContainer.lastFormulaView = this.latexEditView;
            editViewContainer.context = this.latexEditView.getContext().getApplicationContext();
            editViewContainer.scrollView = this.scrollView;
            editViewContainer.container = this.groupLayout;
            appContext = getContext();
            instance = this;
        } else {
            // First creation inflates and binds the layout, then looks up and wires every view the
            // other methods rely on.
            this.rootView = LayoutInflater.from(getContext()).inflate(R.layout.activity_main, viewGroup, false);
            ButterKnife.bind(this, this.rootView);
            Activity activity = getActivity();
            // A transparent spacer as tall as the status bar is inserted at index 0 of the status
            // bar frame.
            ViewGroup statusBar = this.status_bar;
            View view = new View(activity);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1,
                    FontLoader.getStatusBarHeight(activity));
            view.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
            view.setLayoutParams(layoutParams);
            statusBar.addView(view, 0);
            this.vibrator = (Vibrator) getActivity().
                    getSystemService(Context.VIBRATOR_SERVICE);
            // Starts an empty list of recent results for the keyboard's last result key.
            CalcKeys.history = new ArrayList<>();
            this.preferences = new Preferences(getContext());
            this.vibrateOnKey = this.preferences.isShakeEnabled();
            // This must come after inflation, because adjustKeyboardWeight looks up keyboard_box
            // in rootView.
            adjustKeyboardWeight(getResources().getConfiguration().orientation);
            this.keyboardLayout = (KeyboardLayout) rootView.findViewById(R.id.math_keyboard);
            this.keyboardLayout.setOnKeyBoardListener(this);
            this.latexEditView = (EditView) this.rootView.findViewById(R.id.latex_view);
            this.scrollView = (HorizontalScrollView) this.rootView.findViewById(R.id.hsvLatex);
            if (Build.VERSION.SDK_INT >= 23) {
                this.scrollView.setOnScrollChangeListener(this);
            } else {
                this.scrollView.setOnTouchListener(this.scrollTouchListener);
            }
            // The result view used depends on the result-wrap setting in MyApplication.
            this.resultFlowLayout = (FunctionFlowLayout) this.rootView.findViewById(MyApplication.instance.isResultWrap() ? R.id.latex_result2 : R.id.latex_result1);
            this.resultFlowLayout.setFlowClickListener(this);
            this.actionFlowLayout = (FunctionFlowLayout) this.rootView.findViewById(R.id.latex_action);
            this.actionFlowLayout.setFlowClickListener(this);
            // All four mid result slots are filled here; syncScrollPadding and hideMidResults
            // dereference them without checks.
            for (int i = 0; i < 4; i++) {
                int midResId = getResources().getIdentifier(
                        new StringBuilder("latex_midresult").append(i + 1).toString(),
                        "id",
                        getContext().getPackageName());
                this.midResultViews[i] = (FlexibleRichTextView) this.rootView.findViewById(midResId);
                this.midResultViews[i].setLimitLatexWidth(false);
                this.midResultViews[i].setTextSize(22.0f);
            }
            this.groupLayout = (LinearLayout) this.rootView.findViewById(R.id.group_linear);
            MarkImageView markImageView = (MarkImageView) this.rootView.findViewById(R.id.group_marker);
            // The shared edit container is pointed at this fragment's edit view, scroll view and
            // line container; onDestroyView clears these references.
            EditViewContainer editViewContainer = EditViewContainer.getInstance();
            editViewContainer.lastFormulaView = this.latexEditView;
            editViewContainer.context = this.latexEditView.getContext().getApplicationContext();
            editViewContainer.scrollView = this.scrollView;
            editViewContainer.container = this.groupLayout;
            // Clears the edit state and cached formula views left from earlier, then shows the
            // first formula line.
            FormulaManager formulaManager = FormulaManager.getInstance();
            formulaManager.editState = null;
            formulaManager.formulaViews.clear();
            FormulaManager.getInstance().showFormulaAt(0);
            // Seeds lastMode, so the first refresh compares against the current decimal setting.
            this.lastMode = MyApplication.instance.getDecimalLength();
            Thread thread = new Thread(new ConfigFetcher(getContext()));
            thread.start();
            appContext = getContext();
            instance = this;
            // The runner was built in the constructor with whatever the static appContext held at
            // that moment, possibly null, so it gets the current context here.
            this.asyncRunner.context = appContext;
            // The cleaner thread starts only while the delete_integ preference is unset and
            // write-storage permission is granted.
            if (!this.preferences.prefs.getBoolean("delete_integ", false) && ContextCompat.checkSelfPermission(appContext, "android.permission.WRITE_EXTERNAL_STORAGE") ==
                    PackageManager.PERMISSION_GRANTED) {
                Thread thread2 = new Thread(new IntegHistoryCleaner(this));
                thread2.start();
            }
            this.keyboardLayout.updateLastResultVisibility();
        }
        // This runs on both paths, so the LaTeX renderer is initialized with the root view's
        // context every time a view is returned.
        JLatexMathAndroid.init(this.rootView.getContext());
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        // Drops the singleton and static references to this fragment's views and to the fragment
        // itself, so nothing shared keeps them once the view is gone. A reused rootView gets them
        // back in onCreateView.
        super.onDestroyView();
        EditViewContainer.getInstance().scrollView = null;
        EditViewContainer.getInstance().lastFormulaView = null;
        EditViewContainer.getInstance().titleView = null;
        EditViewContainer.instance = null;
        Map<String, BaseEquationView> map = FormulaManager.getInstance().formulaViews;
        if (map != null) {
            map.clear();
        }
        instance = null;
        appContext = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        FormulaManager.getInstance().reloadCurrentState();
    }

    /**
     * Shifts visible mid result views with left padding so they follow the horizontal scroll.
     * width is the widest of the scroll view and its children, leaving out rich text views and
     * flow layouts. min caps the shift at both the scroll offset and the scrollable range. Hidden
     * views get zero padding.
     */
    public final void syncScrollPadding() {
        int scrollX = this.scrollView.getScrollX();
        int width = this.scrollView.getWidth();
        for (int i = 0; i < this.scrollView.getChildCount(); i++) {
            View childAt = this.scrollView.getChildAt(i);
            if (!(childAt instanceof FlexibleRichTextView) && !(childAt instanceof FunctionFlowLayout)) {
                width = Math.max(width, childAt.getWidth());
            }
        }
        // Example: a scroll view 400 wide with an edit child 1000 wide, scrolled to 300, gives
        // min(300, 600) = 300.
        int min = Math.min(scrollX, width - this.scrollView.getWidth());
        for (int i = 0; i < 4; i++) {
            if (this.midResultViews[i].getVisibility() != View.VISIBLE) {
                this.midResultViews[i].setPadding(0, 0, 0, 0);
            } else {
                LinearLayout linearLayout = this.midResultViews[i];
                View view = this.midResultViews[i];
                // Continuing the example: a mid view 500 wide with no padding gives max(0, 0 +
                // 1000 - 500) = 500, and min(300, 500) sets a left padding of 300.
                linearLayout.setPadding(Math.min(min, Math.max(0, view.getPaddingLeft() + (width - view.getWidth()))), 0, 0, 0);
            }
        }
    }

    public ScienceFragment() {
        super();
        // needsRefresh starts true so the first refreshFormulaView does its work. Vibration stays
        // on until preferences are read in onCreateView.
        this.lastFormula = "";
        this.needsRefresh = true;
        this.midResultViews = new FlexibleRichTextView[4];
        this.vibrateOnKey = true;
        this.scrollTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (view == scrollView && (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_MOVE)) {
                    syncScrollPadding();
                }
                return false;
            }
        };
        // Built with the static appContext at construction time; onCreateView replaces it with the
        // current context.
        this.asyncRunner = new CalculationRunner<String>(appContext);
        this.variableNames = new ArrayList<>();
        this.pendingRequest = new Holder<>(null);
    }

    /**
     * Classifies the current formula again and decides what the result area offers. It only works
     * when needsRefresh is set or the decimal length changed. The branches are tried in this
     * order: test mode, edit mode, several lines, statistics, equation or inequality, derivative
     * or limit, definite integral, polynomial patterns, other variables, and finally a plain
     * expression that is calculated at once.
     */
    public final void refreshFormulaView(Context context, boolean showErrors) {
        int decimalLength = MyApplication.getInstance().getDecimalLength();
        if (this.needsRefresh || this.lastMode != decimalLength) {
            hideMidResults();
            this.lastMode = decimalLength;
            CalcKeys.inverse = false;
            ViewState formulaResult = FormulaManager.getInstance().getFormulaResult();
            // When the tag equals the formula_switch_null string, history state and lastFormula
            // are reset.
            if (context.getString(R.string.formula_switch_null).equals(formulaResult.tag)) {
                resetMathState();
                this.lastFormula = "";
            }
            // An unfocused result is not evaluated. In the user-function modes their action labels
            // come back with no formula, and the tag is shown as a toast when showErrors is set or
            // the result is checked. needsRefresh is left as it was.
            if (!formulaResult.focused) {
                if (userFuncTestMode) {
                    this.actionFlowLayout.setLabels(this.scrollView.getWidth(), Arrays.asList(new String[]{getString(R.string.userfunc_test_back), getString(R.string.userfunc_test_cancel)}), "");
                } else if (userFuncEditMode) {
                    this.actionFlowLayout.setLabels(this.scrollView.getWidth(), Collections.singletonList(getString(R.string.userfunc_edit_cancel)), "");
                }
                if (showErrors || formulaResult.isChecked()) {
                    new ToastHelper().showShortToast(getContext(), formulaResult.tag);
                }
                return;
            }
            // Redundant brackets are stripped before any other step reads the tag, and the
            // stripped tag becomes lastFormula.
            formulaResult.tag = LatexUtils.removeRedundantBrackets(formulaResult.tag, false);
            this.lastFormula = formulaResult.tag;
            try {
                boolean multiLine = EditViewContainer.getInstance().getChildCount() > 1;
                boolean contains = formulaResult.tag.contains("=");
                boolean hasInequality = containsInequality(formulaResult.tag);
                // checkBrackets runs before every branch. Whatever it throws goes to the catch,
                // where a BizMsgException message is shown even when showErrors is false.
                CalculatorMethod.checkBrackets(formulaResult.tag);
                // Test mode: formulas with diff, uinteg, lim or integ are refused with a toast,
                // and any others are calculated without history. Back and cancel labels carrying
                // the formatted formula are offered either way.
                if (userFuncTestMode) {
                    String formatted = ExpressionFormatter.insertMultiplication(formulaResult.tag);
                    boolean unsupported = formatted.contains("\\diff") || formatted.contains("\\uinteg") || formatted.contains("\\lim") || formatted.contains("\\integ");
                    if (unsupported) {
                        new ToastHelper().showLongToast(getContext(), "存在积分或求导等不支持函数");
                        this.actionFlowLayout.setLabels(this.scrollView.getWidth(), Arrays.asList(new String[]{getString(R.string.userfunc_test_back), getString(R.string.userfunc_test_cancel)}), formatted);
                    } else {
                        startCalculation(formulaResult, false);
                        this.actionFlowLayout.setLabels(this.scrollView.getWidth(), Arrays.asList(new String[]{getString(R.string.userfunc_test_back), getString(R.string.userfunc_test_cancel)}), formatted);
                    }
                } else if (userFuncEditMode) {
                    String formatted = ExpressionFormatter.insertMultiplication(formulaResult.tag);
                    boolean unsupported = formatted.contains("\\diff") || formatted.contains("\\uinteg") || formatted.contains("\\lim") || formatted.contains("\\integ");
                    if (unsupported) {
                        new ToastHelper().showLongToast(getContext(), "存在积分或求导等不支持函数");
                        this.actionFlowLayout.setLabels(this.scrollView.getWidth(), Collections.singletonList(getString(R.string.userfunc_edit_cancel)), formatted);
                    } else if (!CalculatorMethod.testExprSymja(formatted, userFuncVariables)) {
                        this.actionFlowLayout.setLabels(this.scrollView.getWidth(), Collections.singletonList(getString(R.string.userfunc_edit_cancel)), formatted);
                    } else if (TextUtils.isEmpty(editingUserFunc.getTitle())) {
                        this.actionFlowLayout.setLabels(this.scrollView.getWidth(), Arrays.asList(new String[]{getString(R.string.userfunc_save), getString(R.string.userfunc_edit_cancel)}), formatted);
                    } else {
                        this.actionFlowLayout.setLabels(this.scrollView.getWidth(), Arrays.asList(new String[]{getString(R.string.userfunc_save), getString(R.string.userfunc_saveas), getString(R.string.userfunc_edit_cancel)}), formatted);
                    }
                } else if (multiLine) {
                    // Several lines: each line's result is built and classified, and only focused
                    // lines are collected.
                    ArrayList<String> formulas = new ArrayList<>(EditViewContainer.getInstance().getChildCount());
                    boolean mixedCoordinates = false;
                    boolean allFocused = true;
                    boolean allSolvable = true;
                    boolean allEquations = true;
                    boolean hasPolar = false;
                    boolean hasVariables = false;
                    boolean allPlottable = true;
                    for (int i = 0; i < EditViewContainer.getInstance().getChildCount(); i++) {
                        ViewState lineResult = FormulaManager.getInstance().buildFormulaResult(i);
                        if (lineResult.focused) {
                            formulas.add(lineResult.tag);
                            boolean hasXyz = Helpers.hasXYZ(lineResult.tag);
                            boolean isPlane = Helpers.isPlanar(lineResult.tag);
                            // A polar line sets hasPolar, and also mixedCoordinates if it has x, y
                            // or z. Otherwise, a line Helpers.isPlanar rejects clears
                            // allPlottable, and a planar line without x, y or z clears
                            // allSolvable.
                            if (Helpers.isPolar(lineResult.tag)) {
                                if (hasXyz) {
                                    mixedCoordinates = true;
                                }
                                hasPolar = true;
                            } else if (!isPlane) {
                                allPlottable = false;
                            } else if (!hasXyz) {
                                allSolvable = false;
                            }
                            if (isPlane || hasXyz) {
                                hasVariables = true;
                            }
                            // A line with neither '=' nor an inequality sign clears allEquations.
                            if (!lineResult.tag.contains("=") && !containsInequality(lineResult.tag)) {
                                allEquations = false;
                            }
                        } else {
                            allFocused = false;
                        }
                    }
                    // lastFormula becomes the focused lines joined with ';', so unfocused lines
                    // drop out of it.
                    this.lastFormula = TextUtils.join(";", formulas);
                    if (mixedCoordinates) {
                        new ToastHelper().showLongToast(getContext(), "一个表达式不要既存在xyz又包含ρθ");
                    } else if (allFocused && allSolvable && allEquations) {
                        String joined = TextUtils.join(";", formulas);
                        String formatted = ExpressionFormatter.insertMultiplication(joined);
                        if (hasInequality) {
                            this.actionFlowLayout.setLabels(this.scrollView.getWidth(), Collections.singletonList(getString(R.string.solve_inequality_group)), formatted);
                        } else if (Helpers.containsVariable(formulaResult.tag, "z")) {
                            this.actionFlowLayout.setLabels(this.scrollView.getWidth(), Collections.singletonList(getString(R.string.solve_group)), formatted);
                        } else if (hasPolar) {
                            this.actionFlowLayout.setLabels(this.scrollView.getWidth(), Collections.singletonList(getString(R.string.edit_draw_image)), formatted);
                        } else if (hasVariables) {
                            this.actionFlowLayout.setLabels(this.scrollView.getWidth(), allPlottable ? Arrays.asList(new String[]{getString(R.string.edit_draw_image), getString(R.string.solve_group)}) : Arrays.asList(new String[]{getString(R.string.solve_group)}), formatted);
                        }
                        // needsRefresh is cleared once this branch is reached, even when no label
                        // was set.
                        this.needsRefresh = false;
                        this.scrollView.scrollTo(0, 0);
                        Log.d("SolveGroup", "求解方程组 ===" + joined);
                    }
                } else if (formulaResult.tag.contains("Statistic2")) {
                    // Statistic2 data gets the statistics and polynomial fit labels, unless the
                    // result is hovered.
                    if (!formulaResult.hovered) {
                        String formatted = ExpressionFormatter.insertMultiplication(formulaResult.tag);
                        this.actionFlowLayout.setLabels(this.scrollView.getWidth(), Arrays.asList(new String[]{getString(R.string.solve_statistic), getString(R.string.poly_fit)}), formatted);
                        this.needsRefresh = false;
                        this.scrollView.scrollTo(0, 0);
                    }
                } else if ((Helpers.hasXYZ(formulaResult.tag) || Helpers.isPolar(formulaResult.tag)) && (contains || hasInequality)) {
                    Log.d("ScienceFragment", "aaa=" + formulaResult.tag);
                    if (Helpers.hasXYZ(formulaResult.tag) && Helpers.isPolar(formulaResult.tag)) {
                        new ToastHelper().showLongToast(getContext(), "方程不要既存在xyz又包含ρθ");
                    } else if (formulaResult.tag.contains("\\log[0]") || formulaResult.tag.contains("\\log[1]")) {
                        new ToastHelper().showLongToast(getContext(), "对数函数底数需大于0 且 不等于1");
                    } else if (formulaResult.tag.contains("\\frac[0]")) {
                        new ToastHelper().showLongToast(getContext(), "反比例函数K不能为0");
                    } else if (formulaResult.tag.contains("\\power[0]") || formulaResult.tag.contains("\\power[1]")) {
                        new ToastHelper().showLongToast(getContext(), "指数函数底数需大于0 且 不等于1");
                    } else if (!formulaResult.tag.endsWith("=")) {
                        // The contains tests find the text anywhere, while matches needs the whole
                        // tag to fit. For example, "X+0×" fits "\D+0×" but "X+0×2" does not.
                        if (formulaResult.tag.contains("{0}") || formulaResult.tag.contains("[0]") || formulaResult.tag.startsWith("0X") || formulaResult.tag.matches("\\D+0\\\\") || formulaResult.tag.contains("X0") || formulaResult.tag.contains("}0") || formulaResult.tag.matches("\\D+0×") || formulaResult.tag.matches("\\D+0÷") || formulaResult.tag.contains("Y0")) {
                            new ToastHelper().showShortToast(getContext(), "该函数表达式中，0不能当做乘数、除数和被除数");
                        } else {
                            String formatted = ExpressionFormatter.insertMultiplication(formulaResult.tag);
                            // With '=': z gives solve only, polar gives draw only, and a planar
                            // formula gives draw and solve; anything else gets solve only. Without
                            // '=' the formula is an inequality and gets the inequality solve
                            // label.
                            if (contains) {
                                if (Helpers.containsVariable(formulaResult.tag, "z")) {
                                    this.actionFlowLayout.setLabels(this.scrollView.getWidth(), Collections.singletonList(getString(R.string.solve)), formatted);
                                } else if (Helpers.isPolar(formulaResult.tag)) {
                                    this.actionFlowLayout.setLabels(this.scrollView.getWidth(), Collections.singletonList(getString(R.string.edit_draw_image)), formatted);
                                } else {
                                    this.actionFlowLayout.setLabels(this.scrollView.getWidth(), Helpers.isPlanar(formulaResult.tag) ? Arrays.asList(new String[]{getString(R.string.edit_draw_image), getString(R.string.solve)}) : Arrays.asList(new String[]{getString(R.string.solve)}), formatted);
                                }
                            } else {
                                this.actionFlowLayout.setLabels(this.scrollView.getWidth(), Collections.singletonList(getString(R.string.solve_inequality)), formatted);
                            }
                            this.needsRefresh = false;
                            this.scrollView.scrollTo(0, 0);
                            Log.d("ScienceFragment", "求解方程 message2==" + formulaResult.tag);
                        }
                    }
                } else if (formulaResult.tag.contains("\\diff") || formulaResult.tag.contains("\\uinteg") || formulaResult.tag.contains("\\lim")) {
                    String formatted = ExpressionFormatter.insertMultiplication(formulaResult.tag);
                    this.actionFlowLayout.setLabels(this.scrollView.getWidth(), Arrays.asList(new String[]{getString(R.string.calculate_result)}), formatted);
                    this.needsRefresh = false;
                    this.scrollView.scrollTo(0, 0);
                    Log.d("ScienceFragment", "计算结果 message2==" + formulaResult.tag);
                } else if (formulaResult.tag.contains("\\integ")) {
                    String formatted = ExpressionFormatter.insertMultiplication(formulaResult.tag);
                    this.actionFlowLayout.setLabels(this.scrollView.getWidth(), Arrays.asList(new String[]{getString(R.string.definite_integral)}), formatted);
                    this.needsRefresh = false;
                    this.scrollView.scrollTo(0, 0);
                    Log.d("ScienceFragment", "定积分 message2==" + formulaResult.tag);
                } else if ((formulaResult.tag.contains("\\power[X]") || formulaResult.tag.contains("\\power[Y]") || formulaResult.tag.contains("XX") || formulaResult.tag.contains("YY") || formulaResult.tag.contains("×X") || formulaResult.tag.contains("×Y")) && !contains && !hasInequality) {
                    String formatted = ExpressionFormatter.insertMultiplication(formulaResult.tag);
                    this.actionFlowLayout.setLabels(this.scrollView.getWidth(), Arrays.asList(new String[]{getString(R.string.edit_polynomial_decomposition), getString(R.string.edit_polynomial_open)}), formatted);
                    this.needsRefresh = false;
                    this.scrollView.scrollTo(0, 0);
                } else if ((Helpers.hasXYZ(formulaResult.tag) || Helpers.hasOtherVariable(formulaResult.tag)) && !formulaResult.tag.contains("\\integ") && !contains && !hasInequality) {
                    String formatted = ExpressionFormatter.insertMultiplication(formulaResult.tag);
                    Log.d("ScienceFragment", "tempStr=" + formatted);
                    this.actionFlowLayout.setLabels(this.scrollView.getWidth(), Arrays.asList(new String[]{getString(R.string.edit_polynomial_decomposition), getString(R.string.edit_polynomial_open)}), formatted);
                    this.needsRefresh = false;
                    this.scrollView.scrollTo(0, 0);
                    Log.d("ScienceFragment", "多项式分解 message2==" + formulaResult.tag);
                } else if (!contains && !hasInequality) {
                    startCalculation(formulaResult, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // With showErrors the exception text is shown, or a generic string when it has
                // none. Without showErrors only BizMsgException text is shown.
                if (showErrors) {
                    if (TextUtils.isEmpty(e.getMessage())) {
                        new ToastHelper().showShortToast(getContext(), getString(R.string.formula_error_exception));
                    } else {
                        new ToastHelper().showShortToast(getContext(), e.getMessage());
                    }
                } else if (e instanceof BizMsgException) {
                    new ToastHelper().showShortToast(getContext(), e.getMessage());
                }
            }
        }
    }

    /**
     * Applies the results of activities started from this fragment, matched by request code and
     * result code.
     */
    public final void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        String userFuncContent = "";
        // 102 with 103 means a history entry was picked. The result area and editor are cleared
        // and the stored text is typed back in. The history flags are set so a new record is
        // inserted only once the formula differs from historyFormula.
        if (requestCode == 102 && resultCode == 103) {
            this.resultFlowLayout.setResultText(this.scrollView.getWidth(), "");
            this.actionFlowLayout.setResultText(this.scrollView.getWidth(), "");
            FormulaEditor.getInstance().clearAll();
            String historyData = intent.getStringExtra("history_formula_data");
            intent.getLongExtra("history_formula_uid", -1L);
            String historyType = intent.getStringExtra("history_formula_type");
            this.historyFormula = historyData;
            historyNeedsSave = true;
            historyRestored = true;
            historyId = -99999L;
            Helpers.typeFormula(getContext(), historyData);
            setExpressionType(ExpressionType.fromName(historyType));
            FormulaEditor.getInstance().deleteCurrent();
            this.needsRefresh = true;
            // needsRefresh is forced so the restored formula is classified again at once.
            refreshFormulaView(appContext, false);
        } else if (requestCode == 223 && resultCode == 223) {
            refreshKeyboard();
            this.preferences.getCustomAlgorithms();
        } else if (requestCode == 224) {
            if (intent.getBooleanExtra("key_update_keyboard", false)) {
                refreshKeyboard();
                this.preferences.getCustomAlgorithms();
            }
            // 225 in edit mode: the host leaves edit mode when it is MainActivity, and the
            // function's notes, or empty text when there are none, are typed back into a cleared
            // editor.
            if (resultCode == 225 && userFuncEditMode) {
                Context context = appContext;
                if (context instanceof MainActivity) {
                    ((MainActivity) context).finishUserFuncEdit();
                }
                this.resultFlowLayout.setResultText(this.scrollView.getWidth(), "");
                this.actionFlowLayout.setResultText(this.scrollView.getWidth(), "");
                FormulaEditor.getInstance().clearAll();
                Formula formula = editingUserFunc;
                if (formula != null && formula.notes != null) {
                    userFuncContent = formula.notes;
                }
                resetMathState();
                Helpers.typeFormula(getContext(), userFuncContent);
                FormulaEditor.getInstance().deleteCurrent();
                this.needsRefresh = true;
                refreshFormulaView(appContext, false);
            } else if (resultCode == 226) {
                userFuncEditMode = false;
                editingUserFunc = null;
                userFuncTestMode = false;
                testingUserFunc = null;
                FormulaEditor.getInstance().clearAll();
                refreshAfterEdit();
            } else if (resultCode == 227) {
                FormulaEditor.getInstance().clearAll();
                refreshAfterEdit();
                CalculatorMethod.store7F(testingUserFunc);
                FormulaEditor.getInstance().insertFormula(appContext, MathFormula.UserFunc, testingUserFunc, false);
                refreshFormulaView(appContext, false);
            } else {
                refreshAfterEdit();
            }
        }
    }

    /**
     * Hides all four mid result views, looking each one up again by its id.
     */
    public final void hideMidResults() {
        Resources resources = getResources();
        for (int i = 0; i < 4; i++) {
            this.midResultViews[i] = (FlexibleRichTextView) this.rootView.findViewById(
                    resources.getIdentifier(
                            new StringBuilder("latex_midresult").append(i + 1).toString(),
                            "id",
                            getContext().getPackageName()));
            this.midResultViews[i].setVisibility(View.GONE);
        }
    }

    /**
     * Handles a tap on an action label. content is the formula text the label was set with, and
     * action is the code chosen by FunctionFlowLayout.
     */
    @Override
    public void onAction(final int action, final String content) {
        Intent intent;
        switch (action) {
            // Cases 1 to 3 send the current formula to the remote solver as a form body. equations
            // and extra are URL-encoded. variables lists those found in the equations followed by
            // ρ and θ, so "x;y" becomes "x;y;ρ;θ" and an empty list becomes "ρ;θ".
            case 1:
            case 2:
            case 3:
                Log.d("ScienceFragment", "flowClickListener message==" + content);
                // The old result state is cleared before the request, so a reply is parsed against
                // this content only.
                FormulaManager.getInstance().removeLineView();
                this.inputFormula = content;
                this.originalString = content;
                this.resultGroups = null;
                this.resultString = "";
                Log.d("ScienceFragment", "first str==" + this.resultString);
                ViewState formulaResult = FormulaManager.getInstance().getFormulaResult();
                Log.d("ScienceFragment", "convertResult.messagehhhhh=" + formulaResult.tag);
                String formula = formulaResult.tag;
                String equations = LatexUtils.toExpressionSimple(formula, true);
                String baseUrl = FunctionSolveActivity.BASE_URL;
                String requestUrl = new StringBuilder().append("https://member.solver.example").append("/auth/api/solveEquation").toString();
                StringBuilder sb = new StringBuilder();
                String variables = Helpers.variablesOf(equations, true);
                String extra = "";
                try {
                    extra = CalculatorMethod.buildFunctionsJson(formula, true);
                } catch (JSONException | CalculatorMethod.UserFuncCallException e) {
                    e.printStackTrace();
                }
                sb.append("equations=");
                sb.append(URLEncoder.encode(equations));
                sb.append("&flag=");
                sb.append(1034);
                sb.append("&variables=");
                sb.append(!variables.isEmpty() ? variables + ";" : variables)
                        .append("ρ;θ").append("&constants=a").append("&extra=");
                sb.append(URLEncoder.encode(extra));
                EncryptedPostTask encryptedPostTask = new EncryptedPostTask(getContext(),
                        new EncryptedPostTask.PostCallback() {
                            @Override
                            public void onSuccess(String response) {
                                Log.d("ScienceFragment", "onSuccess: " + response);
                                try {
                                    // Every path through this callback, success or failure, ends
                                    // by sending one what == 1 message, so the handler runs once
                                    // per request.
                                    JSONObject jsonObject = new JSONObject(response);
                                    int code = Integer.parseInt(jsonObject.getString("code"));
                                    resultString = jsonObject.getString("data");
                                    String message = jsonObject.getString("message");
                                    // For code 0, a non-empty data array is parsed into plot
                                    // groups. The handler then gets resultString, or
                                    // originalString when that is empty or "[]".
                                    if (code == 0) {
                                        Log.d("ScienceFragment", "最后结果为=" + resultString);
                                        try {
                                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                                            // An empty data array sends the request text back
                                            // unchanged.
                                            if (jsonArray.length() < 1) {
                                                sendHandlerMessage(ScienceFragment.this, 1, originalString);
                                                return;
                                            }
                                            parseResultJson(ScienceFragment.this, jsonArray);
                                            Log.d("ScienceFragment", "result 2==" + resultString);
                                            Log.d("ScienceFragment", "最后结果为22222=" + resultString);
                                            sendHandlerMessage(ScienceFragment.this, 1,
                                                    (TextUtils.isEmpty(resultString) || resultString.equals("[]")) ? originalString : resultString);
                                        } catch (Exception e) {
                                            Log.e("ScienceFragment", "转换失败 原因" + e.getMessage());
                                            sendHandlerMessage(ScienceFragment.this, 1, originalString);
                                            return;
                                        }
                                        Log.d("ScienceFragment", "ggggg");
                                        return;
                                    }
                                    Log.e("ScienceFragment", "请求失败 原因" + message);
                                    sendHandlerMessage(ScienceFragment.this, 1, originalString);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    sendHandlerMessage(ScienceFragment.this, 1, originalString);
                                }
                            }

                            @Override
                            public void onFailure() {
                                Log.d("ScienceFragment", "onFailure: ");
                                sendHandlerMessage(ScienceFragment.this, 1, originalString);
                            }
                        });
                // Each request runs on a newly created cached thread pool.
                encryptedPostTask.executeOnExecutor(Executors.newCachedThreadPool(),
                        requestUrl, sb.toString());
                // History is written as soon as the request is sent, without waiting for the
                // reply.
                addToHistory(content, getString(R.string.edit_draw_image),
                        Helpers.todayText(), getExpressionTypeName());
                getActivity().overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                break;
            case 5:
                // Case 5 opens factorization in FunctionSolveActivity, and any formula containing
                // "mod" is refused with a warning toast. Cases 7, 8 and 9 follow the same pattern
                // with their own type codes, and 7 and 8 also check the network first.
                if (!content.contains("mod")) {
                    intent = new Intent(getContext(), FunctionSolveActivity.class);
                    intent.putExtra("function_result_type", 5);
                    intent.putExtra("function_result_data", content);
                    startActivity(intent);
                    addToHistory(content,
                            getString(R.string.edit_polynomial_decomposition),
                            Helpers.todayText(), null);
                    getActivity().overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                } else {
                    new ToastHelper().showToast(getContext(), getString(R.string.polynomial_not_support_warning), 0);
                }
                break;
            case 6:
                // Case 6 types content back into a cleared editor one character at a time.
                FormulaEditor.getInstance().clearAll();
                for (char c : content.toCharArray()) {
                    FormulaEditor.getInstance().insertText(getContext(), String.valueOf(c));
                }
                break;
            case 7:
                if (!NetworkUtils2.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getContext(), "网络无连接，请检查网络", 0).show();
                    break;
                }
                FormulaManager.getInstance().removeLineView();
                if (!content.contains("mod")) {
                    intent = new Intent(getContext(), FunctionSolveActivity.class);
                    intent.putExtra("function_result_type", 7);
                    intent.putExtra("function_result_data", content);
                    startActivity(intent);
                    addToHistory(content,
                            getString(content.contains(";") ? R.string.solve_group : R.string.solve),
                            Helpers.todayText(), getExpressionTypeName());
                    getActivity().overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                } else {
                    new ToastHelper().showToast(getContext(), getString(R.string.solve_not_support_warning), 0);
                }
                break;
            case 8:
                if (!NetworkUtils2.isNetworkAvailable(getContext())) {
                    Toast.makeText(getContext(), "网络无连接，请检查网络", 0).show();
                    break;
                }
                FormulaManager.getInstance().removeLineView();
                if (!content.contains("mod")) {
                    intent = new Intent(getContext(), FunctionSolveActivity.class);
                    intent.putExtra("function_result_type", 8);
                    intent.putExtra("function_result_data", content);
                    startActivity(intent);
                    addToHistory(content, getString(R.string.definite_integral),
                            Helpers.todayText(), null);
                    getActivity().overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                } else {
                    new ToastHelper().showToast(getContext(), getString(R.string.solve_not_support_warning), 0);
                }
                break;
            case 9:
                if (!content.contains("mod")) {
                    intent = new Intent(getContext(), FunctionSolveActivity.class);
                    intent.putExtra("function_result_type", 9);
                    intent.putExtra("function_result_data", content);
                    startActivity(intent);
                    addToHistory(content, getString(R.string.edit_polynomial_open), Helpers.todayText(), null);
                    getActivity().overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                } else {
                    new ToastHelper().showToast(getContext(), getString(R.string.polynomial_not_support_warning), 0);
                }
                break;
            case 10:
                // Case 10 stores content as the last result and puts it at the front of the recent
                // list. Equal entries are removed first, and when five or more remain the one at
                // index 4 is dropped. For example, [a, b, c, d, e] with a new f becomes [f, a, b,
                // c, d]. In visitor mode only a notice is shown.
                if (preferences == null || !preferences.isVisitorMode()) {
                    CalcKeys.input = content;
                    if (!TextUtils.isEmpty(content)) {
                        keyboardLayout.setResult(CalcKeys.input);
                        for (int i = 0; i < CalcKeys.history.size(); i++) {
                            if (CalcKeys.input.equals(CalcKeys.history.get(i))) {
                                CalcKeys.history.remove(i);
                            }
                        }
                        if (CalcKeys.history.size() >= 5) {
                            CalcKeys.history.remove(4);
                        }
                        CalcKeys.history.add(0, CalcKeys.input);
                        keyboardLayout.updateLastResultVisibility();
                    }
                } else {
                    Helpers.showVisitorNotice(getContext());
                    return;
                }
                break;
            case 11:
                if (!NetworkUtils2.isNetworkAvailable(getContext())) {
                    Toast.makeText(getContext(), "网络无连接，请检查网络", 0).show();
                    break;
                }
                // Case 11, the calculate-result label, requires a network connection before
                // opening FunctionSolveActivity.
                intent = new Intent(getContext(), FunctionSolveActivity.class);
                intent.putExtra("function_result_type", 11);
                intent.putExtra("function_result_data", content);
                startActivity(intent);
                addToHistory(content, getString(R.string.calculate_result),
                        Helpers.todayText(), null);
                getActivity().overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                break;
            case 40:
                // Cases 40 and 41 open the statistics result screen with that code as its type.
                intent = new Intent(getContext(), StatisticResultActivity.class);
                intent.putExtra("statistic_result_type", 40);
                intent.putExtra("statistic_result_data", content);
                startActivity(intent);
                addToHistory(content, getString(R.string.calculate_result),
                        Helpers.todayText(), null);
                getActivity().overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                break;
            case 41:
                intent = new Intent(getContext(), StatisticResultActivity.class);
                intent.putExtra("statistic_result_type", 41);
                intent.putExtra("statistic_result_data", content);
                startActivity(intent);
                addToHistory(content, getString(R.string.poly_fit),
                        Helpers.todayText(), null);
                getActivity().overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                break;
            case 30:
            case 31:
                String testTitle;
                // Cases 30 and 31 leave both user-function modes and clear the result area and
                // editor. Case 31 also puts back the saved definition of the function that was
                // under test, found by its title.
                if (testingUserFunc != null) {
                    testTitle = testingUserFunc.title;
                } else {
                    testTitle = "";
                }
                userFuncEditMode = false;
                editingUserFunc = null;
                userFuncTestMode = false;
                testingUserFunc = null;
                this.resultFlowLayout.setResultText(this.scrollView.getWidth(), "");
                this.actionFlowLayout.setResultText(this.scrollView.getWidth(), "");
                hideMidResults();
                FormulaEditor.getInstance().clearAll();
                if (action == 31) {
                    saveUserFunc(testTitle);
                }
                refreshFormulaView(appContext, false);
                break;
            case 32:
            case 34:
                String savedTitle;
                // Cases 32 and 34 save a user function. Case 34 takes the notes and
                // comma-separated variables of the function under test. Case 32 takes content and
                // the current variables and writes both into editingUserFunc. Only 32 writes
                // history, and only 34 restores the tested function's saved definition.
                if (testingUserFunc != null) {
                    savedTitle = testingUserFunc.title;
                } else {
                    savedTitle = "";
                }
                if (action == 34) {
                    UserFuncAddActivity.setEditTarget(false,
                            testingUserFunc.notes,
                            !TextUtils.isEmpty(testingUserFunc.variableList) ?
                                    Arrays.asList(testingUserFunc.variableList.split(",")) : Collections.emptyList(),
                            testingUserFunc);
                } else {
                    UserFuncAddActivity.setEditTarget(false, content, userFuncVariables, editingUserFunc);
                    editingUserFunc.notes = content;
                    editingUserFunc.variableList = TextUtils.join(",", userFuncVariables);
                }
                userFuncTestMode = false;
                testingUserFunc = null;
                if (action != 34) {
                    addToHistory(content, getString(R.string.userfunc_save), Helpers.todayText(), null);
                }
                if (action == 34) {
                    saveUserFunc(savedTitle);
                }
                // Request code 224 routes the reply to the 224 branch of handleActivityResult.
                startActivityForResult(new Intent(getActivity(), UserFuncAddActivity.class), 224);
                getActivity().overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                break;
            case 33:
                // Case 33 opens the add screen in save-as mode for the function being edited.
                UserFuncAddActivity.setEditTarget(true, content, userFuncVariables, editingUserFunc);
                addToHistory(content, getString(R.string.userfunc_saveas), Helpers.todayText(), null);
                startActivityForResult(new Intent(getActivity(), UserFuncAddActivity.class), 224);
                getActivity().overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                break;
            default:
                break;
        }
    }

    /**
     * Starts a background calculation of result.tag, unless one is already running. With
     * recordHistory the tag is kept in pendingRequest for CalculateTask.onResult to log; otherwise
     * pendingRequest is null and no history is written.
     */
    public final void startCalculation(ViewState result, boolean recordHistory) {
        String str = result.tag;
        if (this.asyncRunner.isRunning()) {
            return;
        }
        Holder<String> optional = this.pendingRequest;
        optional.value = recordHistory ? str : null;
        this.variableNames.clear();
        CalculationRunner<String> runner = this.asyncRunner;
        if (!runner.isRunning()) {
            runner.taskHolder.value = null;
        }
        // The timeout from MyApplication is multiplied by 1000 before it reaches the runner.
        runner.run(
                new CalculateTask(result.tag),
                new ResultCallback(),
                200,
                MyApplication.instance.getTimeout() * 1000);
    }

    /**
     * Handles one key; empty keys are ignored. Clickable keys insert content, and the rest edit or
     * move the cursor. Every handled key ends with refreshFormulaView, which shows no error toasts
     * here.
     */
    public void onKeyboardClick(String key, boolean clickable) {
        if (!TextUtils.isEmpty(key)) {
            if (vibrateOnKey) {
                vibrator.vibrate(50L);
            }
            FormulaEditor editor;
            Context context;
            BaseEquationView insertedFormula = null;
            // Any insertion clears the result and action areas and marks the formula for a fresh
            // classification.
            if (clickable) {
                resultFlowLayout.setResultText(scrollView.getWidth(), "");
                actionFlowLayout.setResultText(scrollView.getWidth(), "");
                needsRefresh = true;
                editor = FormulaEditor.getInstance();
                context = getContext();
                if (!TextUtils.isEmpty(key)) {
                    // Keys starting with '_' name a user function; the first character is dropped
                    // before insertion.
                    if (key.startsWith("_")) {
                        insertedFormula = editor.insertFormula(context, MathFormula.UserFunc, CalcKeys.dropFirstChar(key), true);
                    } else if (key.equals(context.getString(R.string.keyboard_sqrt))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Sqrt, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_frac))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Fraction, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_abs))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.AbsoluteValue, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_power))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Power, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_log))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Log, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_ln))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Ln, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_factorial))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Factorial, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_factorial2))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Factorial2, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_log2))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Log2, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_log10))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Log10, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_sin))) {
                        // sin, cos and tan are not inserted while getCurrentLevel returns 9.
                        if (FormulaManager.getInstance().getCurrentLevel() != 9) {
                            insertedFormula = editor.insertFormula(context, MathFormula.Sin, null, true);
                        }
                    } else if (key.equals(context.getString(R.string.keyboard_cos))) {
                        if (FormulaManager.getInstance().getCurrentLevel() != 9) {
                            insertedFormula = editor.insertFormula(context, MathFormula.Cos, null, true);
                        }
                    } else if (key.equals(context.getString(R.string.keyboard_tan))) {
                        if (FormulaManager.getInstance().getCurrentLevel() != 9) {
                            insertedFormula = editor.insertFormula(context, MathFormula.Tan, null, true);
                        }
                    } else if (key.equals(context.getString(R.string.keyboard_arcsin))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Arcsin, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_arccos))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Arccos, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_arctan))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Arctan, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_degree))) {
                        editor.insertText(context, "°");
                    } else if (key.equals(context.getString(R.string.keyboard_minute))) {
                        editor.insertText(context, "'");
                    } else if (key.equals(context.getString(R.string.keyboard_second))) {
                        editor.insertText(context, "\"");
                    } else if (key.equals(context.getString(R.string.keyboard_last_result))) {
                        // The last result is typed back in. A value starting with '{' is wrapped
                        // as a vector, so "{1,2}" becomes "\vector{1,2}".
                        if (!TextUtils.isEmpty(CalcKeys.input)) {
                            if (CalcKeys.input.startsWith("{")) {
                                Helpers.typeFormula(context, new StringBuilder("\\vector").append(CalcKeys.input).toString());
                            } else {
                                editor.insertText(context, CalcKeys.input);
                            }
                        }
                    } else if (key.equals(context.getString(R.string.keyboard_zero))) {
                        editor.insertText(context, "0");
                    } else if (key.equals(context.getString(R.string.keyboard_one))) {
                        editor.insertText(context, "1");
                    } else if (key.equals(context.getString(R.string.keyboard_two))) {
                        editor.insertText(context, "2");
                    } else if (key.equals(context.getString(R.string.keyboard_three))) {
                        editor.insertText(context, "3");
                    } else if (key.equals(context.getString(R.string.keyboard_four))) {
                        editor.insertText(context, "4");
                    } else if (key.equals(context.getString(R.string.keyboard_five))) {
                        editor.insertText(context, "5");
                    } else if (key.equals(context.getString(R.string.keyboard_six))) {
                        editor.insertText(context, "6");
                    } else if (key.equals(context.getString(R.string.keyboard_seven))) {
                        editor.insertText(context, "7");
                    } else if (key.equals(context.getString(R.string.keyboard_eight))) {
                        editor.insertText(context, "8");
                    } else if (key.equals(context.getString(R.string.keyboard_nine))) {
                        editor.insertText(context, "9");
                    } else if (key.equals(context.getString(R.string.keyboard_left_brace))) {
                        editor.insertText(context, "{");
                        // With auto-closing on, the closing bracket is typed too. deleteFormula,
                        // the same call the cursor-left key makes, then puts the cursor back
                        // between the pair.
                        if (Helpers.autoClosesBrackets()) {
                            editor.insertText(context, "}");
                            FormulaManager.getInstance().deleteFormula();
                        }
                    } else if (key.equals(context.getString(R.string.keyboard_left_bracket))) {
                        editor.insertText(context, "[");
                        if (Helpers.autoClosesBrackets()) {
                            editor.insertText(context, "]");
                            FormulaManager.getInstance().deleteFormula();
                        }
                    } else if (key.equals(context.getString(R.string.keyboard_left_paren))) {
                        editor.insertText(context, "(");
                        if (Helpers.autoClosesBrackets()) {
                            editor.insertText(context, ")");
                            FormulaManager.getInstance().deleteFormula();
                        }
                    } else if (key.equals(context.getString(R.string.keyboard_right_brace))) {
                        closeBracket(editor, context, "}");
                    } else if (key.equals(context.getString(R.string.keyboard_right_bracket))) {
                        closeBracket(editor, context, "]");
                    } else if (key.equals(context.getString(R.string.keyboard_right_paren))) {
                        closeBracket(editor, context, ")");
                    } else if (key.equals(context.getString(R.string.keyboard_plus))) {
                        editor.insertText(context, "+");
                    } else if (key.equals(context.getString(R.string.keyboard_minus))) {
                        editor.insertText(context, "-");
                    } else if (key.equals(context.getString(R.string.keyboard_multiply))) {
                        editor.insertText(context, "×");
                    } else if (key.equals(context.getString(R.string.keyboard_divide))) {
                        editor.insertText(context, "÷");
                    } else if (key.equals(context.getString(R.string.keyboard_dot))) {
                        editor.insertText(context, ".");
                    } else if (key.equals(context.getString(R.string.keyboard_pi))) {
                        editor.insertText(context, "π");
                    } else if (key.equals(context.getString(R.string.keyboard_e))) {
                        editor.insertText(context, "e");
                    } else if (key.equals(context.getString(R.string.keyboard_i))) {
                        editor.insertText(context, "i");
                    } else if (key.equals(context.getString(R.string.keyboard_percent))) {
                        editor.insertText(context, "%");
                    } else if (key.equals(context.getString(R.string.keyboard_mod))) {
                        editor.insertText(context, "mod");
                    } else if (key.equals(context.getString(R.string.keyboard_x))) {
                        editor.insertText(context, "X");
                    } else if (key.equals(context.getString(R.string.keyboard_y))) {
                        editor.insertText(context, "Y");
                    } else if (key.equals(context.getString(R.string.keyboard_z))) {
                        editor.insertText(context, "z");
                    } else if (key.equals(context.getString(R.string.keyboard_a))) {
                        editor.insertText(context, "a");
                    } else if (key.equals(context.getString(R.string.keyboard_b))) {
                        editor.insertText(context, "b");
                    } else if (key.equals(context.getString(R.string.keyboard_c))) {
                        editor.insertText(context, "c");
                    } else if (key.equals(context.getString(R.string.keyboard_k))) {
                        editor.insertText(context, "k");
                    } else if (key.equals(context.getString(R.string.keyboard_m))) {
                        editor.insertText(context, "m");
                    } else if (key.equals(context.getString(R.string.keyboard_n))) {
                        editor.insertText(context, "n");
                    } else if (key.equals(context.getString(R.string.keyboard_rho))) {
                        editor.insertText(context, "ρ");
                    } else if (key.equals(context.getString(R.string.keyboard_theta))) {
                        editor.insertText(context, "θ");
                    } else if (key.equals(context.getString(R.string.keyboard_vector))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Vector, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_vec_dot))) {
                        editor.insertText(context, "•");
                    } else if (key.equals(context.getString(R.string.keyboard_vec_cross))) {
                        editor.insertText(context, "⨉");
                    } else if (key.equals(context.getString(R.string.keyboard_angle))) {
                        editor.insertText(context, "∠");
                    } else if (key.equals(context.getString(R.string.keyboard_inf))) {
                        editor.insertText(context, "∞");
                    } else if (key.equals(context.getString(R.string.keyboard_statistic))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Statistic, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_equal))) {
                        editor.insertText(context, "=");
                    } else if (key.equals(context.getString(R.string.keyboard_permutation))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Permutation, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_combination))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Combination, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_lcm))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Lcm, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_gcd))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Gcd, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_integ))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Integ, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_uinteg))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Uinteg, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_diff))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Diff, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_sum))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Sum, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_prod))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Prod, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_lim))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Lim, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_greater))) {
                        editor.insertText(context, ">");
                    } else if (key.equals(context.getString(R.string.keyboard_ge))) {
                        editor.insertText(context, "≥");
                    } else if (key.equals(context.getString(R.string.keyboard_less))) {
                        editor.insertText(context, "<");
                    } else if (key.equals(context.getString(R.string.keyboard_le))) {
                        editor.insertText(context, "≤");
                    } else if (key.equals(context.getString(R.string.keyboard_ratio))) {
                        editor.insertText(context, ":");
                    } else if (key.equals(context.getString(R.string.keyboard_equa1))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Equation1, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_equa2))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Equation2, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_equa3))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Equation3, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_equa4))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Equation4, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_equa5))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Equation5, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_equa6))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Equation6, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_equa7))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Equation7, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_equa8))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Equation8, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_equa9))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Equation9, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_equa10))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Equation10, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_equa11))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Equation11, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_equa12))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Equation12, null, true);
                    } else if (key.equals(context.getString(R.string.keyboard_equa13))) {
                        insertedFormula = editor.insertFormula(context, MathFormula.Equation13, null, true);
                    }
                    // A newly inserted structure takes edit focus so that typing goes inside it.
                    if (insertedFormula != null) {
                        insertedFormula.requestEditFocus();
                    }
                }
                // Template keys are matched by their raw key text. Every "equa" key resets the
                // type and the inverse flag; equa5 and equa7 to equa13 then pick a curve type, and
                // the other templates stay NotSecific.
                if (key.contains("equa")) {
                    setExpressionType(ExpressionType.NotSecific);
                    CalcKeys.inverse = false;
                    if (key.equals("equa7") || key.equals("equa8")) {
                        setExpressionType(ExpressionType.Circle);
                    } else if (key.equals("equa9") || key.equals("equa10")) {
                        setExpressionType(ExpressionType.Oval);
                    } else if (key.equals("equa11") || key.equals("equa12")) {
                        setExpressionType(ExpressionType.Hyperbola);
                    } else if (key.equals("equa13")) {
                        setExpressionType(ExpressionType.Parabola);
                    } else if (key.equals("equa5")) {
                        setExpressionType(ExpressionType.Exponential);
                    }
                }
            } else {
                // Cursor moves keep the shown result, while every other key in this group clears
                // it.
                if (!key.equals(getString(R.string.keyboard_cursor_left)) && !key.equals(getString(R.string.keyboard_cursor_right))) {
                    resultFlowLayout.setResultText(scrollView.getWidth(), "");
                    actionFlowLayout.setResultText(scrollView.getWidth(), "");
                    needsRefresh = true;
                }
                if (key.equals(appContext.getString(R.string.keyboard_clear))) {
                    lastFormula = "";
                }
                editor = FormulaEditor.getInstance();
                context = getContext();
                if (key.equals(context.getString(R.string.keyboard_clear))) {
                    editor.clearAll();
                } else if (key.equals(context.getString(R.string.keyboard_cursor_enter))) {
                    // Enter tries to move the cursor past the current child of the formula being
                    // edited, named by editState's key and value. If that formula cannot, the
                    // search climbs to the nearest enclosing BaseEquationView, using the key of
                    // its child that holds the previous one.
                    FormulaManager manager = FormulaManager.getInstance();
                    Option cursor = manager.editState;
                    BaseEquationView current = null;
                    if (cursor != null && !TextUtils.isEmpty(cursor.key) && !TextUtils.isEmpty(cursor.value)) {
                        current = manager.formulaViews.get(cursor.key);
                    }
                    String childKey = cursor != null ? cursor.value : null;
                    boolean moved = false;
                    // Walk up the enclosing formulas until one of them can move the cursor past the current child
                    while (current != null) {
                        if (current.insertByKey(childKey)) {
                            moved = true;
                            break;
                        }
                        ViewParent child = current;
                        ViewParent parent = current.getParent();
                        // Plain views between two formulas are skipped, so child ends up as the
                        // direct child of the enclosing formula.
                        while (parent != null && !(parent instanceof BaseEquationView)) {
                            child = parent;
                            parent = parent.getParent();
                        }
                        if (parent != null) {
                            current = (BaseEquationView) parent;
                            childKey = child instanceof View ? current.getViewKey((View) child) : "";
                        } else {
                            current = null;
                        }
                    }
                    // When no formula moves the cursor and there is no next line, a new line is
                    // appended. In the user-function modes a notice is shown instead.
                    if (!moved && !manager.moveToNextLine()) {
                        EditViewContainer container = EditViewContainer.getInstance();
                        int childCount = container.container.getChildCount();
                        if (userFuncEditMode || userFuncTestMode) {
                            new ToastHelper().showToast(container.context,
                                    container.context.getString(R.string.userfunc_cannot_enter), 0);
                        } else {
                            container.addEditView(childCount);
                        }
                    }
                } else if (key.equals(context.getString(R.string.keyboard_cursor_left))) {
                    // Cursor-left maps to deleteFormula, cursor-right to deleteCurrent, and delete
                    // removes backwards.
                    FormulaManager.getInstance().deleteFormula();
                } else if (key.equals(context.getString(R.string.keyboard_cursor_right))) {
                    editor.deleteCurrent();
                } else if (key.equals(context.getString(R.string.keyboard_delete))) {
                    editor.deleteBackward();
                }
            }
            refreshFormulaView(appContext, false);
        }
    }

    /** Types a closing bracket, or steps over the one that its opening key closed for the user, as the right key does. */
    private static void closeBracket(FormulaEditor editor, Context context, String bracket) {
        if (Helpers.autoClosesBrackets() && bracket.equals(Helpers.nextCharacter())) {
            editor.deleteCurrent();
        } else {
            editor.insertText(context, bracket);
        }
    }

    /**
     * Clears both result areas and forces a fresh classification of the current formula.
     */
    public void refreshAfterEdit() {
        needsRefresh = true;
        resultFlowLayout.setResultText(scrollView.getWidth(), "");
        actionFlowLayout.setResultText(scrollView.getWidth(), "");
        refreshFormulaView(appContext, false);
    }

    /**
     * Puts back the stored definition of a user function, looked up by title. The in-memory
     * function is removed, and the copy queried from MyApplication is stored again if one is
     * found. An empty title does nothing.
     */
    public final void saveUserFunc(String title) {
        if (!TextUtils.isEmpty(title)) {
            CalculatorMethod.removeFunction(title);
            Formula queryUserFunction = MyApplication.instance.queryUserFunction(title);
            if (queryUserFunction != null) {
                CalculatorMethod.store7F(queryUserFunction);
            }
        }
    }

    /**
     * Writes the formula, its action label, the date text and a category to history, and records
     * it as lastFormula.
     */
    public final void addToHistory(String formula, String type, String scale, String category) {
        this.lastFormula = formula;
        TextMessage message = new TextMessage(formula, type, scale, category, "", false);
        // A formula restored from history is only saved again once it has changed
        if (historyRestored) {
            // handleActivityResult sets historyFormula at the same time as historyRestored, so
            // both are in place when this is reached.
            if (historyFormula.equals(formula)) {
                return;
            }
            historyFormula = formula;
        }
        try {
            // After the first insert, later calls rewrite that record through RefreshHistoryTask
            // with historyId as its timestamp. Until the insert's listener supplies an id, these
            // updates are skipped.
            if (!historyNeedsSave) {
                if (historyId != -99999L) {
                    message.timestamp = historyId;
                    MyApplication.executor.execute(new RefreshHistoryTask(MyApplication.instance, message));
                }
            } else {
                MyApplication application = MyApplication.instance;
                MyApplication.Listener listener = new MyApplication.Listener() {
                    @Override
                    public void onData(long id, Object data) {
                        ScienceFragment.historyId = id;
                    }

                    @Override
                    public void onError(String error) {
                        new ToastHelper().showToast(appContext, "保存失败", 0);
                    }
                };
                // The insert runs on the shared executor and its listener stores the new id.
                // historyNeedsSave is cleared straight away, so a quick second call does not
                // insert a second record.
                MyApplication.executor.execute(new SaveHistoryTask(application, message, listener));
                historyNeedsSave = false;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets the layout weight of the keyboard box from the screen height. Orientation 2 (landscape)
     * keeps weight 1. In portrait the height in dp, less 45 and 25, is the base; the keyboard
     * wants 350 dp but leaves at least 240 dp free. The weight is 1/ratio - 1 when the ratio lies
     * between 0.2 and 0.9, otherwise 1.
     */
    public void adjustKeyboardWeight(int orientation) {
        float f = 1.0f;
        if (orientation != 2) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getContext().
                    getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            }
            // Example: 800 dp gives 730; since 730 - 350 = 380 is at least 240, 350 is kept, the
            // ratio is 0.479 and the weight about 1.09. At 560 dp: 490, 140 is under 240, so 250
            // is used, the ratio is 0.510 and the weight about 0.96.
            int dp = (int) (displayMetrics.heightPixels / displayMetrics.density);
            int calculateHeight = dp - 45 - 25;
            int desiredHeight = 350;
            if (calculateHeight - desiredHeight < 240) {
                desiredHeight = calculateHeight - 240;
            }
            float ratio = (float) desiredHeight / calculateHeight;
            if (ratio < 0.9d && ratio > 0.2d) {
                f = 1.0f / ratio - 1.0f;
            }
        }
        this.keyboardBox = (RelativeLayout) rootView.findViewById(R.id.keyboard_box);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) keyboardBox.getLayoutParams();
        params.weight = f;
        keyboardBox.setLayoutParams(params);
    }

    /**
     * Re-reads the vibration setting, creating Preferences first if onCreateView has not yet done
     * so.
     */
    public void onThemeChanged(Context context) {
        if (this.preferences == null) {
            this.preferences = new Preferences(context);
        }
        this.vibrateOnKey = this.preferences.isShakeEnabled();
    }

    /**
     * Redraws the keys through the keyboard's adapter; does nothing before the keyboard or its
     * adapter exists.
     */
    public void refreshKeyboard() {
        KeyboardLayout keyboardLayout = this.keyboardLayout;
        if (keyboardLayout != null) {
            if (keyboardLayout.keyboardAdapter != null) {
                keyboardLayout.keyboardAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Re-themes the keyboard, the background and every formula line. The edit state is captured
     * before recoloring and restored afterwards, and then the formula is classified again. Does
     * nothing before the keyboard exists.
     */
    public void onThemeChanged2(Context context) {
        if (this.keyboardLayout != null) {
            this.keyboardLayout.applyTheme();
            if (this.layout != null) {
                this.layout.setBackgroundColor(context.getResources().getColor(R.color.theme_color));
            }
            FormulaManager manager = FormulaManager.getInstance();
            Option editState = manager.editState;
            for (int i = 0; i < EditViewContainer.getInstance().getChildCount(); i++) {
                FormulaManager.applyThemeColor(manager.getPanelAt(i), context);
            }
            manager.restoreEditState(editState);
            this.needsRefresh = true;
            refreshFormulaView(context, false);
        }
    }
}
