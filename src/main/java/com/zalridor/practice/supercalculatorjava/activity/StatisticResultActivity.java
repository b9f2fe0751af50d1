/*
 * Shows the result of a statistics or polynomial-fit request that arrives in the launching intent
 * as a LaTeX string. onCreate renders that input and unpacks its Statistic2(...) argument list
 * into data.keys and data.values. For a fit, it first has the user pick a formula; then
 * startCompute hands a ComputeTask to taskRunner. computeStatistics evaluates every entry and
 * fills data.pairs with either fitted coefficients or sums, means, deviations and extremes, and
 * showResult turns those pairs into LaTeX lines. For a fit, a label under the results calls back
 * into onAction, which opens a plot of the fitted curve with the input points marked.
 */
package com.zalridor.practice.supercalculatorjava.activity;

import app.util.Helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.calc.engine.task.CalculationCallback;
import app.calc.engine.task.CalculationRunner;
import app.calc.engine.task.Computation;
import app.calendar.model.ParseLists;
import app.plot.curve.IntersectionPoint;
import app.plot.curve.PlotFunction;
import app.util3.FontLoader;
import app.util3.LatexUtils;
import app.util3.NetworkUtils2;
import app.util3.TimeoutGuard;
import app.util3.ToastHelper;

import com.zalridor.practice.supercalculatorjava.flexiblerichtextview.FlexibleRichTextView;
import com.zalridor.practice.supercalculatorjava.util.CalculatorMethod;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;
import com.zalridor.practice.supercalculatorjava.widget.FunctionFlowLayout;
import com.zalridor.practice.supercalculatorjava.widget.FunctionView;
import com.xmovlot.studentcomputers1.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mathlib.eval.Evaluator;

import org.hipparchus.fitting.PolynomialCurveFitter;
import org.hipparchus.fitting.WeightedObservedPoints;

import ru.noties.jlatexmath.JLatexMathAndroid;

public class StatisticResultActivity extends AppCompatActivity implements View.OnClickListener, FunctionFlowLayout.FlowClickListener {

    /**
     * Index into fitFormulas chosen in onCreate; the fitted polynomial degree is this index plus
     * one, so 0 gives a straight line.
     */
    public int polyDegreeIndex = 0;

    public String title;

    public String dataString;

    /**
     * Fit formula with its coefficients filled in, set by computeStatistics and handed as content
     * to the label added in addFunctionFlow.
     */
    public String resultText;

    /**
     * Read from the intent extra; 41 selects the polynomial-fit path in onCreate,
     * computeStatistics and showResult, and any other value selects the summary statistics.
     */
    public int statisticType;

    public LinearLayout inputLayout;

    public LinearLayout statisticLayout;

    /**
     * Candidate formulas offered for a fit; their letters a to e are the placeholders that
     * computeStatistics replaces with coefficients.
     */
    public final List<String> fitFormulas = new ArrayList<>();

    /**
     * Shared by parsing and computing: keys and values hold the raw x and y entries, tokens and
     * operators their evaluated strings, operands and parsedNumbers the numeric values used for
     * plot points, and pairs the label/value lines to show.
     */
    public final ParseLists data = new ParseLists();

    /**
     * Set by the first showResult call; both ComputeTask.onResult and ResultCallback.onSuccess2
     * call showResult, and this flag keeps the lines from being added twice.
     */
    public boolean resultShown = false;

    /**
     * 计算任务调度器
     */
    public final CalculationRunner<ParseLists> taskRunner =
            new CalculationRunner<>(this);

    // ---------------------- UI ----------------------

    /**
     * 将计算结果显示到 UI
     */
    public static void showResult(StatisticResultActivity statisticResultActivity, ParseLists result) {
        // A null result shows the generic expression-error toast and leaves the result area
        // unchanged.
        if (result == null) {
            new ToastHelper()
                    .showToast(statisticResultActivity, statisticResultActivity.getString(R.string.cal_err_err_expr), Toast.LENGTH_SHORT);
            return;
        }

        // 结果只显示一次
        if (statisticResultActivity.resultShown) return;
        statisticResultActivity.resultShown = true;


        List<Pair<String, String>> st = result.pairs;
        statisticResultActivity.statisticLayout.removeAllViews();
        statisticResultActivity.findViewById(R.id.statistic_linear).setVisibility(View.VISIBLE);

        // A pair with both parts becomes "label = value", e.g. (n, 5) gives n = 5; a pair with an
        // empty label, such as a fit formula, shows only its value; a pair with no value is
        // skipped.
        for (int i = 0; i < st.size(); i++) {
            Pair<String, String> pair = st.get(i);
            if (!TextUtils.isEmpty(pair.first) && !TextUtils.isEmpty(pair.second))
                statisticResultActivity.addResultLines(pair.first + " = " + pair.second);
            else if (!TextUtils.isEmpty(pair.second))
                statisticResultActivity.addResultLines(pair.second);
        }

        // Only the fit path gets the drawing label, placed after the result lines.
        if (statisticResultActivity.statisticType == 41) {
            statisticResultActivity.addFunctionFlow();
        }

    }

    public final void addFunctionFlow() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(FontLoader.dpToPx(getBaseContext(),10), FontLoader.dpToPx(getBaseContext(),40), 0, FontLoader.dpToPx(getBaseContext(),20));
        Context baseContext = getBaseContext();
        // Target width is the display width in pixels less 30, or 1080 less 30 when there is no
        // base context; if no window manager is returned, the metrics keep their default width.
        int width;
        if (baseContext != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) baseContext.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                windowManager.getDefaultDisplay().getMetrics(metrics);
            }
            width = metrics.widthPixels;
        } else {
            width = 1080;
        }
        width -= 30;
        FunctionFlowLayout flow = new FunctionFlowLayout(getBaseContext(), null);
        // Clicks on the label arrive in this activity's onAction.
        flow.setFlowClickListener(this);
        flow.setMinimumHeight(FontLoader.dpToPx(getBaseContext(),20));
        flow.setMinimumWidth(width);

        statisticLayout.addView(flow, params);
        // The label row is laid out for the wider of the computed width and the layout's current
        // width, with one label and resultText as the content that onAction later receives.
        flow.setLabels(Math.max(width, statisticLayout.getWidth()), Collections.singletonList(getString(R.string.edit_draw_image)), resultText);
    }

    /**
     * 在UI上添加Latex表达式
     */
    public final void addLatexView(String originString) {
        // Lower-case z is turned into Z before conversion, passing LatexUtils' function names as
        // the parts to leave as they are.
        String latexText = originString.contains("z")
                ? Helpers.replaceExcept(originString, "z", "Z", LatexUtils.getFunctionNames()) : originString;
        StringBuilder latexString = new StringBuilder();
        LatexUtils.appendLatexFormula(latexString, latexText);
        Log.d("zxr", "latexString.toString()====" + latexString.toString());
        String latex = latexString.toString();
        // In TeX an unescaped % starts a comment and would cut the formula. A % already preceded
        // by a backslash is left.
        if (latex.contains("%")) {
            latex = latex.replaceAll("(?<!\\\\)%", "\\\\%");
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(FontLoader.dpToPx(getBaseContext(), 10), FontLoader.dpToPx(getBaseContext(), 40), 0, FontLoader.dpToPx(getBaseContext(), 20));
        FlexibleRichTextView latexView = new FlexibleRichTextView(getBaseContext(), false);
        latexView.setTextSize(20);
        // The double dollar signs make FlexibleRichTextView render the formula as display math;
        // the braces group the whole expression.
        latexView.setText("$${" + latex + "}$$");
        inputLayout.addView(latexView, params);
    }

    /**
     * 在UI上添加结果
     */
    public final void addResultLines(String resultString) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(FontLoader.dpToPx(getBaseContext(), 10), FontLoader.dpToPx(getBaseContext(), 40), 0, FontLoader.dpToPx(getBaseContext(), 20));
        // Each part is rounded to the user's decimal-length setting before display.
        int length = MyApplication.instance.getDecimalLength();
        // Semicolons separate several results packed into one string; each part becomes its own
        // LaTeX line, and all of them share the same layout params.
        String[] arr = resultString.split(";");
        for (String s : arr) {
            FlexibleRichTextView latexView = new FlexibleRichTextView(getBaseContext(), false);
            String text = CalculatorMethod.roundDecimals(s, length);
            latexView.setTextSize(20);
            latexView.setText("$${" + text + "}$$");
            statisticLayout.addView(latexView, params);
        }
    }

    /**
     * 在后台执行统计计算的任务
     */
    public class ComputeTask implements Computation {

        /**
         * Data to compute on; in this activity every startCompute call passes the activity's own
         * data object.
         */
        public final ParseLists data;

        public ComputeTask(ParseLists data) {
            this.data = data;
        }

        @Override
        public Object compute(CalculationCallback callback) {
            return computeStatistics(data, statisticType);
        }

        @Override
        public void onResult(Object result) {
            showResult(StatisticResultActivity.this, (ParseLists) result);
        }
    }

    /**
     * 计算结果回调
     */
    public class ResultCallback implements CalculationCallback {

        @Override
        public void onSuccess2(Object result) {
            showResult(StatisticResultActivity.this, (ParseLists) result);
        }

        @Override
        public void onError(Object key, String message) {
            // Errors without a message are dropped silently; others are shown as a short toast.
            if (!TextUtils.isEmpty(message)) {
                new ToastHelper().showToast(StatisticResultActivity.this, message, Toast.LENGTH_SHORT);
            }
        }
    }

    // ---------------------- 计算逻辑 ----------------------
    public final void startCompute(ParseLists data) {
        // When no task is running, the value held from an earlier run is cleared before a new run
        // starts.
        if (!taskRunner.isRunning()) {
            taskRunner.taskHolder.value = null;
        }

        int timeout = MyApplication.instance.getTimeout();
        // Timeouts below 30 seconds are tripled but capped at 30, e.g. 5 s becomes 15 s and 12 s
        // becomes 30 s; 30 or more is kept as is. The runner takes milliseconds.
        if (timeout < 30) timeout = Math.min(timeout * 3, 30);

        // 启动计算任务
        taskRunner.run(new ComputeTask(data), new ResultCallback(), 200, timeout * 1000);
    }

    /**
     * 对表达式求值
     */
    public final String evaluate(String exp, boolean sort, int timeout, List<String> varNames) {
        // varNames is an out-list; it is emptied first so it holds only the names from this call.
        varNames.clear();

        // sort picks between calculation modes 0 and 2. Callers pass false for the parsed entries
        // and for the mean and squared-deviation sum that are put into later expressions, and true
        // for values that are shown.
        String resultString = CalculatorMethod.calculateWithSymja(exp, sort ? 0 : 2, timeout, varNames);

        // An empty answer counts as a failed expression and is raised as ArithmeticException with
        // the generic error text.
        if (TextUtils.isEmpty(resultString))
            throw new ArithmeticException(getString(R.string.cal_err_err_expr));

        // All commas are stripped, e.g. 1,234.5 becomes 1234.5, so the value can be reused inside
        // later expressions and parsed as a number.
        return resultString.replaceAll(",", "");
    }

    /**
     * 添加三次方和四次方的和
     */
    public final void addPowerSums(List<Pair<String, String>> result, List<String> numbers, String variable, int timeout) {

        var varNames = new ArrayList<String>();
        // Each entry is put in parentheses so a negative or compound entry is raised as a whole,
        // e.g. 1 and -2 give (1)^3+(-2)^3 = -7.
        String exp = TextUtils.join("+", Helpers.map(numbers, x -> "(" + x + ")^3"));
        String third = evaluate(exp, true, timeout, varNames);

        exp = TextUtils.join("+", Helpers.map(numbers, x -> "(" + x + ")^4"));
        String fourth = evaluate(exp, true, timeout, varNames);

        result.add(new Pair<>(String.format("\\sum{%s^3}", variable), third));
        result.add(new Pair<>(String.format("\\sum{%s^4}", variable), fourth));
    }

    /**
     * 添加最小值和最大值
     */
    public final void addMinMax(List<Pair<String, String>> result, List<String> numbers, String variable, int timeout) {
        var varNames = new ArrayList<String>();
        // Builds calls such as Min[(3),(1),(2)] with bracketed arguments for the calculator; the
        // same pattern is repeated for Max.
        String exp = new StringBuilder("Min[").append(
                TextUtils.join(",", Helpers.map(numbers, x -> "(" + x + ")"))
        ).append("]").toString();
        String min = evaluate(exp, true, timeout, varNames);

        exp = new StringBuilder("Max[").append(
                TextUtils.join(",", Helpers.map(numbers, x -> "(" + x + ")"))
        ).append("]").toString();
        String max = evaluate(exp, true, timeout, varNames);

        result.add(new Pair<>(String.format("min(%s)", variable), min));
        result.add(new Pair<>(String.format("max(%s)", variable), max));
    }

    /**
     * 添加方差
     */
    public final void addMeanVariance(List<Pair<String, String>> result, List<String> numbers, String variable, int timeout) {

        var varNames = new ArrayList<String>();
        // Entries are summed without parentheses, which is enough for addition; the mean divides
        // that sum by the count, e.g. 2, 4, 6 give sum 12 and mean (2+4+6) / 3 = 4.
        var exp = TextUtils.join("+", numbers);
        String sum = evaluate(exp, true, timeout, varNames);

        String avgExp = new StringBuilder("(").append(exp).append(") / ").append(numbers.size()).toString();
        String avgValue = evaluate(avgExp, true, timeout, varNames);

        // Sum of squares, e.g. 4+16+36 = 56 for 2, 4, 6.
        exp = TextUtils.join("+", Helpers.map(numbers, x -> "(" + x + ")^2"));
        String sumNumbers2 = evaluate(exp, true, timeout, varNames);

        result.add(new Pair<>(String.format("\\bar{%s}", variable), avgValue));
        result.add(new Pair<>(String.format("\\sum{%s}", variable), sum));
        result.add(new Pair<>(String.format("\\sum{%s^2}", variable), sumNumbers2));

        // The mean is evaluated again with sort false and placed in each squared deviation, e.g.
        // (2-(4))^2+(4-(4))^2+(6-(4))^2 = 8.
        String avgExact = evaluate(avgExp, false, timeout, varNames);
        exp = TextUtils.join("+", Helpers.map(numbers, x -> "(" + x + "-(" + avgExact + "))^2"));
        String varianceTop = evaluate(exp, false, timeout, varNames);

        // Population variance divides the squared-deviation sum by n, e.g. 8/3, and its square
        // root, about 1.633, is the population standard deviation.
        exp = new StringBuilder("(").append(varianceTop).append(")/").append(numbers.size()).toString();
        String variance = evaluate(exp, true, timeout, varNames);
        String stdDeviation = evaluate("sqrt(" + exp + ")", true, timeout, varNames);

        result.add(new Pair<>(String.format("\\sigma^2%s", variable), variance));
        result.add(new Pair<>(String.format("\\sigma{%s}", variable), stdDeviation));

        // Sample variance divides by n - 1 instead, e.g. 8/2 = 4, which gives S = 2.
        exp = "(" + varianceTop + ")/" + (numbers.size() - 1);
        String variance2 = evaluate(exp, true, timeout, varNames);
        String stdDeviation2 = evaluate("sqrt(" + exp + ")", true, timeout, varNames);

        result.add(new Pair<>(String.format("S^2%s", variable), variance2));
        result.add(new Pair<>(String.format("S%s", variable), stdDeviation2));
    }

    /**
     * 计算统计结果
     */
    public final ParseLists computeStatistics(ParseLists data, int type) {
        // The result lists are cleared so a rerun on the same data object starts fresh; pairs is
        // filled below and returned as part of data.
        data.tokens.clear();
        data.operators.clear();
        data.pairs.clear();
        var dataList = data.pairs;

        int timeout = MyApplication.instance.getTimeout();

        Evaluator numberEvaluator = new Evaluator();

        try {
            // 为求值器设置超时检测
            TimeoutGuard timeoutGuard = new TimeoutGuard(false, MyApplication.instance.getTimeout() * 1000L);
            timeoutGuard.timeoutMessage = "计算超时";
            timeoutGuard.accumulatedTime = 0L;
            timeoutGuard.paused = false;
            timeoutGuard.running = true;
            timeoutGuard.startTime = System.currentTimeMillis();
            Evaluator.timeoutGuard = timeoutGuard;
            var names = new ArrayList<String>();

            for (int i = 0; i < data.keys.size(); i++) {
                // Each raw entry is kept both as an evaluated string, used in the statistic
                // expressions, and as a number, used for plot points in onAction.
                String val = evaluate(data.keys.get(i), false, timeout, names);
                data.tokens.add(val);
                data.operands.add(numberEvaluator.evaluate(val));
            }
            for (int i = 0; i < data.values.size(); i++) {
                String val = evaluate(data.values.get(i), false, timeout, names);
                data.operators.add(val);
                data.parsedNumbers.add(numberEvaluator.evaluate(val));
            }
        } finally {
            // 关闭超时检测
            Evaluator.timeoutGuard = TimeoutGuard.DISABLED;
        }

        int decimalLength;
        if (type == 41) {
            // For a fit the degree is polyDegreeIndex + 1, and points are paired index by index up
            // to the shorter of the two lists.
            int power = polyDegreeIndex + 1;
            decimalLength = MyApplication.instance.getDecimalLength();
            WeightedObservedPoints obs = new WeightedObservedPoints();
            for (int i = 0; i < data.tokens.size(); i++) {
                if (i >= data.operators.size()) break;
                obs.add(Double.parseDouble(data.tokens.get(i)), Double.parseDouble(data.operators.get(i)));
            }
            // Hipparchus returns coefficients lowest degree first, so the loop below reads them
            // backwards: a line fit of [-3, 2] gives a = 2 and b = -3. (char)(i + 97) yields the
            // letters a, b, c and so on.
            final PolynomialCurveFitter fitter = PolynomialCurveFitter.create(power).withMaxIterations(Integer.MAX_VALUE);
            final double[] coeff = fitter.fit(obs.toList());
            // The chosen template is added first, as an unlabelled pair, so it is shown above the
            // coefficients.
            String function = fitFormulas.get(polyDegreeIndex);
            dataList.add(new Pair<>("", function));
            for (int i = 0; i < coeff.length; i++) {
                dataList.add(new Pair<>("" + (char) (i + 97), CalculatorMethod.formatDouble(coeff[coeff.length - 1 - i], decimalLength).replace(",", "")));
            }
            for (Pair<String, String> s : dataList) {
                // Unlabelled pairs, here the template, are skipped. A signed coefficient also
                // replaces the "+ " before its letter, e.g. y = a*x + b with a = 2 and b = -3
                // becomes y = 2*x -3 rather than y = 2*x + -3.
                if (TextUtils.isEmpty(s.first)) continue;
                if (s.second.startsWith("-") || s.second.startsWith("+")) {
                    function = function.replace("+ " + s.first, s.second);
                }
                function = function.replace(s.first, s.second);
            }
            // The filled formula is kept for the draw label and added last as another unlabelled
            // line.
            resultText = function;
            dataList.add(new Pair<>("", function));
        } else {
            // n counts the x entries. The remaining pairs are added in display order: x then y
            // means and deviations, x power sums, the mixed sums, y power sums, then minima and
            // maxima.
            dataList.add(new Pair<>("n", Integer.toString(data.tokens.size())));
            addMeanVariance(dataList, data.tokens, "x", timeout);
            addMeanVariance(dataList, data.operators, "y", timeout);
            addPowerSums(dataList, data.tokens, "x", timeout);

            var varNames = new ArrayList<String>();
            // Mixed sums pair the i-th x with the i-th y, e.g. x = 1, 2 and y = 3, 4 give
            // (1)*(3)+(2)*(4) = 11 for the xy sum.
            String expression = TextUtils.join("+", Helpers.zip(data.tokens, data.operators, (v1, v2) -> {
                return "(" + v1 + ")*(" + v2 + ")";
            }));

            String sumXY = evaluate(expression, true, timeout, varNames);

            expression = TextUtils.join("+", Helpers.zip(data.tokens, data.operators, (v1, v2) -> {
                return "(" + v1 + ")^2*(" + v2 + ")";
            }));
            String sumX2Y = evaluate(expression, true, timeout, varNames);

            expression = TextUtils.join("+", Helpers.zip(data.tokens, data.operators, (v1, v2) -> {
                return "(" + v1 + ")*(" + v2 + ")^2";
            }));
            String sumXY2 = evaluate(expression, true, timeout, varNames);

            expression = TextUtils.join("+", Helpers.zip(data.tokens, data.operators, (v1, v2) -> {
                return "(" + v1 + ")^2*(" + v2 + ")^2";
            }));
            String sumX2Y2 = evaluate(expression, true, timeout, varNames);

            dataList.add(new Pair<>(String.format("\\sum{%s%s}", "x", "y"), sumXY));
            dataList.add(new Pair<>(String.format("\\sum{%s^2%s}", "x", "y"), sumX2Y));
            dataList.add(new Pair<>(String.format("\\sum{%s%s^2}", "x", "y"), sumXY2));
            dataList.add(new Pair<>(String.format("\\sum{%s^2%s^2}", "x", "y"), sumX2Y2));

            addPowerSums(dataList, data.operators, "y", timeout);
            addMinMax(dataList, data.tokens, "x", timeout);
            addMinMax(dataList, data.operators, "y", timeout);
        }

        return data;
    }

    @Override
    public void onAction(int type, String content) {
        if (type != 1)
            return;

        PlotFunction plotFunction = new PlotFunction("x");
        plotFunction.label = "";
        plotFunction.symbol = content.substring(content.indexOf('=') + 1);
        List<List<PlotFunction>> lists = new ArrayList<>();
        lists.add(Collections.singletonList(plotFunction));
        List<IntersectionPoint> points = new ArrayList<>();
        // Input points are paired index by index from the numeric lists, up to the shorter one, so
        // they can be marked on the plot.
        for (int i = 0; i < data.operands.size(); i++) {
            if (i >= data.parsedNumbers.size()) break;
            points.add(new IntersectionPoint((byte) 8, data.operands.get(i), data.parsedNumbers.get(i)));
        }

        try {
            // parseExpressions fills the static FunctionView.expressions; the points are attached
            // to its first entry before FunctionActivity starts, and that activity also receives
            // the content text as an extra.
            FunctionView.parseExpressions(content, lists, "y");

            if (FunctionView.expressions != null && FunctionView.expressions.length > 0)
                FunctionView.expressions[0].pointsOfInterest.addAll(points);

            startActivity(new Intent(this, FunctionActivity.class)
                    .putExtra("function_result_data", content));
        } catch (Exception e) {
            // On any failure, connectivity is checked first and a network message is shown when
            // offline; otherwise the toast depends only on whether the exception has a message.
            if (!NetworkUtils2.isNetworkAvailable(this)) {
                Toast.makeText(this, "网络无连接，请检查网络", Toast.LENGTH_SHORT).show();
                return;
            }

            if (TextUtils.isEmpty(e.getMessage())) {
                new ToastHelper().showToast(this,
                        getString(R.string.function_exception_unknown),
                        Toast.LENGTH_SHORT);
            } else {
                new ToastHelper().showToast(this,
                        getString(R.string.formula_error_exception1),
                        Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = getSharedPreferences("student_pref", Context.MODE_PRIVATE);
        // Day mode holds only when theme_type is "light"; a missing value counts as light.
        boolean isDayMode = sp.getString("theme_type", "light").equals("light");
        FontLoader.setStatusBar(this, 0, isDayMode);
        setContentView(R.layout.activity_statistic_result);
        // LaTeX rendering is initialised before addLatexView creates the first formula view.
        JLatexMathAndroid.init(this);
        Intent intent = getIntent();
        statisticType = intent.getIntExtra("statistic_result_type", 0);
        title = statisticType == 41 ? getString(R.string.poly_fit) : getString(R.string.solve_statistic);
        ((TextView) findViewById(R.id.polynomial_title)).setText(title);
        dataString = intent.getStringExtra("statistic_result_data");
        inputLayout = findViewById(R.id.input_linear);
        statisticLayout = findViewById(R.id.statistic_linear);
        addLatexView(dataString);
        findViewById(R.id.statistic_return).setOnClickListener(this);
        findViewById(R.id.statistic_solve).setVisibility(View.VISIBLE);
        // 从 "Statistic2(...)" 提取原始数据，并拆分 keys / values 分组
        String transmittedData = LatexUtils.toExpression(dataString);
        boolean parsed = false;
        // The text between the first ( and the last ) is split only at top-level commas, so commas
        // inside nested calls stay within one entry. For example, Statistic2(3,3,1,2,3,4,5,6)
        // gives eight parts, keys 1, 2, 3 and values 4, 5, 6.
        if (transmittedData.startsWith("Statistic2")) {
            int oi = transmittedData.indexOf('(');
            int ci = transmittedData.lastIndexOf(')');
            if (oi >= 0 && ci >= 0) {
                String content = transmittedData.substring(oi + 1, ci);
                java.util.ArrayList<String> parts = (java.util.ArrayList<String>) Helpers.splitTopLevel(content, ',');
                // parts[0]=numKeys,parts[1]=numValues,parts[2..]=keys 后接 values
                // 所以 keys 从 index 2 开始, values 从 index 2+numKeys 开始
                if (parts.size() >= 4) {
                    int numKeys = Helpers.parseInt(parts.get(0), 0);
                    int numValues = Helpers.parseInt(parts.get(1), 0);
                    // The check lets the list be shorter than the declared counts; missing entries
                    // are stored as empty strings.
                    if (numKeys + numValues + 2 >= parts.size()) {
                        data.keys.clear();
                        data.values.clear();
                        for (int i = 0; i < numKeys; i++)
                            data.keys.add(i + 2 < parts.size() ? parts.get(i + 2) : "");
                        for (int i = 0; i < numValues; i++)
                            data.values.add(i + 2 + numKeys < parts.size() ? parts.get(i + 2 + numKeys) : "");
                        parsed = true;
                    }
                }
            }
        }
        // Input that could not be unpacked only shows a format error, and no computation starts.
        if (!parsed) {
            new ToastHelper().showToast(this, "表达式格式错误", Toast.LENGTH_SHORT);
        } else {
            if (statisticType == 41) {//回归方程
                // A fit needs at least two x entries. Exactly two go straight to a line; three
                // offer a line or a quadratic, four add a cubic, and five or more add a quartic,
                // so each offered degree is below the number of entries.
                if (data.keys.size() < 2) {
                    new ToastHelper().showToast(this, getString(R.string.cal_err_err_expr), Toast.LENGTH_SHORT);
                    return;
                }

                if (data.keys.size() != 2) {//大于2时进行选择
                    fitFormulas.clear();
                    fitFormulas.add("y = a*x + b");
                    fitFormulas.add("y = a*x^2 + b*x + c");
                    if (data.keys.size() >= 4) {
                        fitFormulas.add("y = a*x^3 + b*x^2 + c*x + d");
                    }
                    if (data.keys.size() >= 5) {
                        fitFormulas.add("y = a*x^4 + b*x^3 + c*x^2 + d*x + e");
                    }
                    // Computation starts only after a choice is made; the chosen index selects
                    // both the degree and the template.
                    Helpers.showListDialog(this, R.string.poly_fit, fitFormulas.toArray(new String[0]), (which, text) -> {
                        polyDegreeIndex = which;
                        startCompute(data);
                    });
                } else {//等于2，直接线性拟合
                    polyDegreeIndex = 0;
                    fitFormulas.clear();
                    fitFormulas.add("y = a*x + b");
                    startCompute(data);
                }
            } else {
                startCompute(data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closing uses the custom enter and exit animations; the return button goes through here
        // as well.
        finish();
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.statistic_return) {
            onBackPressed();
        }
    }
}
