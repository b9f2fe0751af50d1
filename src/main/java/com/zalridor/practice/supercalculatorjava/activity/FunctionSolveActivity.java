/*
 * Shows an expression entered elsewhere, sends it to a remote calculation service, and renders the
 * answer and, for equation solving, the worked steps. onCreate reads the expression from
 * FormulaManager and the display pattern and type from the intent, draws each input part, then
 * calls requestSolve. requestSolve builds form parameters, with the endpoint and method chosen by
 * functionType, and posts them through EncryptedPostTask. The callback parses the JSON and hands
 * it to showSolveResult, which fills functionLayout with results and stepLayout with steps through
 * the add*View helpers. The switch button flips switchOn, which changes the request flags, and
 * re-runs requestSolve, which first clears both layouts.
 */
package com.zalridor.practice.supercalculatorjava.activity;

import app.util.Helpers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.calc.engine.FilterOptions;
import app.calendar.model.CalcKeys;
import app.util3.EncryptedPostTask;
import app.util3.LatexUtils;
import app.util3.FontLoader;
import app.util3.FormulaManager;
import app.util3.NetworkUtils2;

import com.zalridor.practice.supercalculatorjava.ScienceFragment;
import com.zalridor.practice.supercalculatorjava.flexiblerichtextview.FlexibleRichTextView;
import com.zalridor.practice.supercalculatorjava.util.CalculatorMethod;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;
import com.zalridor.practice.supercalculatorjava.widget.MarkImageView;
import com.xmovlot.studentcomputers1.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.noties.jlatexmath.JLatexMathAndroid;

public class FunctionSolveActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String BASE_URL = "https://calc-service.example";

    /**
     * Raw expression tag sent to the service; it is kept so the switch button can resend the same
     * expression.
     */
    public String expression;
    /**
     * Toggled by the switch button; when true, buildSolveFlags sets bit 1.
     */
    public boolean switchOn;
    /**
     * Read from the intent in onCreate. 7 sends to the solveEquation endpoint and renders steps;
     * for other types, 5 requests factor, 9 expand, and any other evalf. The values 5, 8, 9 and 11
     * also pick the title.
     */
    public int functionType;
    public LinearLayout inputLayout, functionLayout, stepLayout;
    public ImageView switchImage;
    public Dialog loadingDialog;
    /**
     * Set in onCreate: a ';' in the expression marks a group of equations, and inequality mode
     * drops the 'name=' prefix from solution parts.
     */
    public boolean multiVariable = false,inequalityMode=false;
    /**
     * Shown in the header and reused as the start of every failure or no-solution message.
     */
    public String titlePrefix="";


    /**
     * Labels for step indices 0 to 19; buildStepLabel switches to a parenthesised number from
     * index 20 on.
     */
    public String[] strings = new String[]{"①", "②", "③", "④", "⑤", "⑥", "⑦", "⑧", "⑨", "⑩"
            , "⑪", "⑫", "⑬", "⑭", "⑮", "⑯", "⑰", "⑱", "⑲", "⑳"};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FontLoader.setStatusBar(this, 0, getSharedPreferences("student_pref", Context.MODE_PRIVATE).getString("theme_type", "light").equals("light"));

        Intent receiverIntent = getIntent();
        String pattern = receiverIntent.getStringExtra("function_result_data");

        // The expression sent to the service comes from the shared FormulaManager, not from the
        // intent, which only supplies the display pattern.
        expression = FormulaManager.getInstance().getFormulaResult().tag;
        multiVariable = expression.contains(";");
        inequalityMode = ScienceFragment.containsInequality(expression);

        setContentView(R.layout.activity_function_solve);
        JLatexMathAndroid.init(this);
        // Created once per instance and reused by every request, including re-runs from the
        // switch.
        if (loadingDialog == null) {
            loadingDialog = Helpers.createLoadingDialog(this,false, "", null);
        }

        switchImage = (ImageView) findViewById(R.id.img_switch);

        functionType = receiverIntent.getIntExtra("function_result_type", 0);
        if (functionType == 8) {
            titlePrefix =getString(R.string.definite_integral);
        }else if (functionType == 11) {
            titlePrefix =getString(R.string.calculate_result);
        }else if (functionType == 5) {
            titlePrefix =getString(R.string.edit_polynomial_decomposition);
        }else if (functionType == 9){
            titlePrefix =getString(R.string.edit_polynomial_open);
        }else{
            // Any other type is titled as solving, with group and inequality wording picked from
            // the two flags set above.
            titlePrefix =multiVariable?
                    (getString(inequalityMode?R.string.solve_inequality_group:R.string.solve_group)):
                    getString(inequalityMode?R.string.solve_inequality:R.string.solve);
        }
        ((TextView) findViewById(R.id.polynomial_title)).setText(titlePrefix);

        inputLayout = (LinearLayout) findViewById(R.id.input_linear);
        functionLayout = (LinearLayout) findViewById(R.id.function_linear);
        stepLayout = (LinearLayout) findViewById(R.id.step_linear);

        // Each ';'-separated part of the pattern is rendered as its own input line, and the group
        // marker shows only with more than one part; for example 'x+y=2;x-y=0' gives two lines and
        // a visible marker.
        String[] split = pattern.split(";");
        for (int i = 0; i < split.length; i++) {
            addInputView(split[i]);
        }

        ((MarkImageView) findViewById(R.id.group_marker)).setVisibility(split.length > 1 ? View.VISIBLE : View.GONE);

        findViewById(R.id.function_return).setOnClickListener(this);
        findViewById(R.id.img_switch).setOnClickListener(this);

        // The static flag is set only while requestSolve runs on this thread, so the synchronous
        // preprocessing inside it sees the flag; it is cleared right after, and the network reply
        // arrives later.
        CalcKeys.hyperbolic = true;
        requestSolve(expression);
        CalcKeys.hyperbolic = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Converts one input part to LaTeX and appends it to inputLayout as a display-math view.
     * Lowercase z is replaced with Z everywhere except inside the function names that LatexUtils
     * reports.
     */
    public final void addInputView(String exp) {
        if (exp.contains("z")) {
            exp = Helpers.replaceExcept(exp, "z", "Z", LatexUtils.getFunctionNames());
        }
        StringBuilder latexString = new StringBuilder();
        LatexUtils.appendLatexFormula(latexString, exp);
        Log.d("zxr", "latexString.toString()====" + latexString.toString());

        String formula = latexString.toString();
        // A bare % would start a LaTeX comment, so it is escaped. A % already preceded by a
        // backslash is left.
        if (formula.contains("%")) {
            // For example 50% becomes 50\% while \% stays unchanged; the lookbehind checks only
            // the one preceding character.
            formula = formula.replaceAll("(?<!\\\\)%", "\\\\%");
        }

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.setMargins(FontLoader.dpToPx(getBaseContext(), 10), FontLoader.dpToPx(getBaseContext(), 40)
                , 0, FontLoader.dpToPx(getBaseContext(), 20));
        FlexibleRichTextView textView = new FlexibleRichTextView(getBaseContext(), false);
        textView.setTextSize(20);
        // The $$ delimiters make FlexibleRichTextView render the formula as display math.
        textView.setText("$${" + formula + "}$$");
        inputLayout.addView(textView, linearParams);
    }

    public final void addLabelView(LinearLayout parentLay, LinearLayout.LayoutParams defaultParams, String text) {
        TextView tv = new TextView(getBaseContext());
        tv.setText(text);
        tv.setTextColor(getResources().getColor(R.color.main_text_color));
        parentLay.addView(tv, defaultParams);
    }

    /**
     * Appends one solution entry to functionLayout. When index is above 0, a separator label comes
     * first so that later solution sets are divided from earlier ones. Each ';'-separated part of
     * text becomes its own view after conversion to LaTeX and rounding to the app precision.
     */
    public final void addResultViews(int index, String text) {
        LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        subParams.setMargins(FontLoader.dpToPx(getBaseContext(), 10), FontLoader.dpToPx(getBaseContext(), 40)
                , 0, FontLoader.dpToPx(getBaseContext(), 20));

        //显示原始结果，或带变量结果，用或者隔开
        if (index > 0) {
            TextView tvOr = new TextView(getBaseContext());
            tvOr.setText("或者");
            tvOr.setTextColor(getResources().getColor(R.color.main_text_color));
            functionLayout.addView(tvOr, subParams);
        }

        int precision = MyApplication.instance.getPrecision();
        String[] split = text.split(";");
        for (String s : split) {
            String latex = CalculatorMethod.roundDecimals(LatexUtils.toLatex(s), precision);

            // A plain TextView is used only when the user prefers plain output and the LaTeX holds
            // no markup; otherwise the part is rendered as math.
            if (MyApplication.instance.isPlainTextResult() &&   isPlainText(latex)) {
                TextView tvText = new TextView(getBaseContext());
                tvText.setText(latex);
                tvText.setTextSize(17);
                tvText.setTextColor(getBaseContext().getResources().getColor(R.color.text_color));
                functionLayout.addView(tvText, subParams);
            } else {
                FlexibleRichTextView tvResult = new FlexibleRichTextView(getBaseContext(), false);
                tvResult.setTextSize(20);
                tvResult.setText("$${" + latex + "}$$");
                functionLayout.addView(tvResult, subParams);
            }
        }

    }

    /**
     * True when s has no '[', '{' or backslash; 'x=2' passes, while '\frac{1}{2}' does not.
     */
    public static boolean  isPlainText(String s) {
        return s.indexOf('[') < 0 && s.indexOf('{') < 0 && s.indexOf('\\') < 0;
    }

    /**
     * Same choice between plain text and math as in addResultViews, but for a step, with the
     * parent and params supplied by the caller and no rounding here, because callers round first.
     */
    public final void addStepView(LinearLayout parentLay, LinearLayout.LayoutParams defaultParams, String s) {
        String latex = LatexUtils.toLatex(s);

        if (MyApplication.instance.isPlainTextResult() &&  isPlainText(latex)) {
            TextView tvText = new TextView(getBaseContext());
            tvText.setText(latex);
            tvText.setTextSize(17);
            tvText.setTextColor(getBaseContext().getResources().getColor(R.color.text_color));
            // The params object is shared between calls, so its width is set to MATCH_PARENT only
            // for this addView and then put back to its previous value on the same object.
            int temp = defaultParams.width;
            defaultParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            parentLay.addView(tvText, defaultParams);
            defaultParams.width = temp;
        } else {
            FlexibleRichTextView tvValue = new FlexibleRichTextView(getBaseContext(), false);
            tvValue.setTextSize(20);
            tvValue.setText("$${" + latex + "}$$");
            parentLay.addView(tvValue, defaultParams);
        }
    }

    /**
     * Adds one step expression with its heading to stepLayout. Sub-index 0 always gets the
     * numbered label from buildStepLabel. Later sub-expressions get an 'and' label when dType is
     * 'and' and an 'or' label otherwise, except in 'group' steps, where only sub-index 0 is
     * labelled. Example: dType 'and' with three expressions at i=1 gives '② label', expr,
     * and-label, expr, and-label, expr.
     */
    public final void addStepItem(int i, int subIndex, String dType, String label, String value) {
        LinearLayout.LayoutParams defaultParams = createParams();
        if (!"group".equalsIgnoreCase(dType) || subIndex == 0) {
            String text;
            if ("and".equalsIgnoreCase(dType)) {
                text = "  并且";
            } else {
                text = "  或者";
            }
            if (subIndex == 0) {
                text = buildStepLabel(i, label);
            }
            addLabelView(stepLayout, defaultParams, text);
        }
        int precision = MyApplication.instance.getPrecision();
        // The value is rounded here, before addStepView converts it to LaTeX.
        String s = CalculatorMethod.roundDecimals(value, precision);
        addStepView(stepLayout, defaultParams, s);
    }


    /**
     * Sends exp to the service and renders the reply. Without a network connection it shows a
     * toast and returns before touching the layouts, so earlier results stay visible.
     */
    public final void requestSolve(String exp) {
        StringBuilder params = new StringBuilder();
        boolean hasInternet = NetworkUtils2.isNetworkAvailable(FunctionSolveActivity.this);
        if (!hasInternet) {
            Toast.makeText(this, "网络无连接，请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.d("zxr", "count=" + functionLayout.getChildCount());
        // Both result areas are cleared before each request, so a re-run from the switch does not
        // append to the old output.
        functionLayout.removeAllViews();
        stepLayout.removeAllViews();

        // The dialog is not shown while the activity is finishing.
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }

        String url;
        boolean solveMode = functionType == 7;
        // Options for the two preprocessing calls below. debugMode follows solve mode; everything
        // else is fixed off, apart from hideAds, which is on.
        FilterOptions userPres = new FilterOptions();
        userPres.debugMode=solveMode;
        userPres.vibrateOn=false;
        userPres.soundOn=false;
        userPres.autoSave=false;
        userPres.hideAds=true;
        userPres.enabled=false;
        userPres.showHistory=false;
        String equations = LatexUtils.normalizeEquation(LatexUtils.preprocess(exp, userPres), userPres);
        // If building the functions JSON throws, extra stays empty and the request is still sent.
        String extra = "";
        try {
            extra = CalculatorMethod.buildFunctionsJson(exp, solveMode);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (CalculatorMethod.UserFuncCallException e) {
            e.printStackTrace();
        }

        // Variable names found in the normalised equations, separated by ';'; the solve branch
        // splits them to decide which are unknowns.
        String vars = Helpers.variablesOf(equations, false);

        if (functionType != 7) {
            url = BASE_URL + "/auth/api/handleExpr";

            Log.d("zxr", "多项式分解 equations= " + equations + "&method=factor&variables=" + vars + "&constants=a&extra=" + URLEncoder.encode(extra));
            params.append("expression=").append(URLEncoder.encode(equations)).append("&extra=").append(URLEncoder.encode(extra));
            if (functionType == 9) {
                params.append("&method=expand");
            } else if (functionType ==  5) {
                params.append("&method=factor");
            } else {//计算，定积分
                params.append("&method=evalf");
            }
            params.append("&flag=").append(buildSolveFlags());
            // When no variables were detected, x is sent as the default.
            params.append("&variables=").append( vars.isEmpty() ? "x" : vars);
            params.append("&constants=a");
        } else {
            url = BASE_URL + "/auth/api/solveEquation";

            Log.d("zxr", "param 加密前===  equations= " + equations);
            params.append("equations=").append(URLEncoder.encode(equations)).append("&flag=").append(buildSolveFlags());

            String variablePr;
            // A group of equations sends every detected variable as an unknown. A single equation
            // takes x, else y, else z as the unknown prefix, testing the whole list by substring,
            // and sends the rest as constants.
            if (multiVariable) {
                variablePr = "&variables=" + vars + "&constants=a";
            } else {
                String[] split = vars.split(";");
                if (vars.contains("x")) {//一元
                    variablePr = buildVariableParams(split, "x");
                } else if (vars.contains("y")) {
                    variablePr = buildVariableParams(split, "y");
                } else {
                    variablePr = buildVariableParams(split, "z");
                }
            }
            params.append(variablePr);
            params.append("&extra=").append(URLEncoder.encode(extra));

            Log.d("zxr", "params.toString()==" + params.toString());
        }

        // The callback parses code, data, and the optional steps and evalf fields. A code of 0
        // renders the result; any other code, a JSON error or any other exception shows a failure
        // message that starts with titlePrefix. A non-numeric code ends in the generic exception
        // branch.
        new EncryptedPostTask(getApplicationContext(), new EncryptedPostTask.PostCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("zxr", "onSuccess: " + response);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                try {
                    JSONObject baseResult = new JSONObject(response);
                    int status = Integer.parseInt(baseResult.getString("code"));
                    String result = baseResult.getString("data");
                    String steps = "";
                    if (baseResult.has("steps")) {
                        steps = baseResult.getString("steps");
                    }
                    String message = baseResult.optString("message");
                    if (status == 0) {
                        showSolveResult(FunctionSolveActivity.this, status, result, baseResult.optString("evalf"), steps);
                    } else {
                        Log.e("zxr", "请求失败 原因" + message);
                        FontLoader.showMessage(FunctionSolveActivity.this, titlePrefix+"失败，请检查输入是否正确");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    FontLoader.showMessage(FunctionSolveActivity.this, titlePrefix+"失败，请检查输入是否正确");
                } catch (Exception e) {
                    e.printStackTrace();
                    FontLoader.showMessage(FunctionSolveActivity.this, titlePrefix+"失败，方便请报告给客服");
                }
            }

            @Override
            public void onFailure() {
                // On a transport failure only the dialog is dismissed; no message is shown and the
                // cleared layouts stay empty.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Log.d("zxr", "onFailure: ");
            }
        }).executeOnExecutor(Executors.newCachedThreadPool(), url, params.toString());
    }

    /**
     * Bit flags sent with every request: 1 when the switch is on, 2 when the cal_solveresult pref
     * is 1 (its default of 2 leaves the bit off), and 8 when isSolveFlagEnabled. All three
     * together give 1|2|8 = 11.
     */
    public final int buildSolveFlags() {
        int flags = 0;
        if (switchOn) flags |= 1;
        if (MyApplication.instance.getIntPref("cal_solveresult", 2) == 1) flags |= 2;
        if (MyApplication.instance.isSolveFlagEnabled()) flags |= 8;
        return flags;
    }

    /**
     * Entries that start with type become unknowns and the rest become constants, with a always
     * appended to the constants. Example: ['x','y','b'] with type 'x' gives
     * '&variables=x&constants=y;b;a', and ['x'] gives '&variables=x&constants=a'.
     */
    public static String buildVariableParams(String[] split, String type) {

        ArrayList<String> xyzList = new ArrayList<>();
        ArrayList<String> abcList = new ArrayList<>();
        for (String s : split) {
            if (s.startsWith(type)) {
                xyzList.add(s);
            } else {
                abcList.add(s);
            }
        }
        String abc = TextUtils.join(";", abcList);
        return "&variables=" + TextUtils.join(";", xyzList)
                + "&constants=" + (abc.isEmpty() ? "a" : abc + ";a");
    }

    /**
     * Numbers a step from its zero-based index: 0 gives ①, 19 gives ⑳, 20 gives (21), and a
     * negative index gives no number. A non-empty label is added after a space, so index 0 with
     * label 'move' gives '① move'.
     */
    public final String buildStepLabel(int i, String label) {
        String prefix = i >= 0 ? (i < strings.length ? strings[i] : "(" + (i + 1) + ")") : "";
        if (!TextUtils.isEmpty(label)) {
            prefix += " " + label;
        }
        return prefix;
    }

    /**
     * Renders a service reply. An empty or '[]' result shows a red message in equation_solve, with
     * no-solution wording when status is 0 and failure wording otherwise. For types other than 7,
     * the result and any evalf value are each shown as '= value' with index 0, so no separator
     * comes between them. Type 7 renders the steps first, then reads result as a JSON array of
     * solution objects.
     */
    public static void showSolveResult(FunctionSolveActivity activity, int status, String result, String evalf, String steps) throws JSONException {
        result = result.trim();
        Log.d("zxr", "result" + result);

        if (TextUtils.isEmpty(result) || result.equals("[]")) {
            String text;
            if (status == 0) {
                text = activity.titlePrefix+"无解，请检查输入是否正确";
            } else {
                text = activity.titlePrefix+"失败，请检查输入是否正确";
            }
            TextView view = (TextView) activity.findViewById(R.id.equation_solve);
            view.setVisibility(View.VISIBLE);
            view.setText(text);
            view.setTextColor(Color.RED);
            return;
        }

        if (activity.functionType != 7) {
            activity.findViewById(R.id.equation_solve).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.function_linear).setVisibility(View.VISIBLE);
            String s0 = result;
            activity.addResultViews(0, "= " + s0);

            if (!TextUtils.isEmpty(evalf)){
                String s = evalf;
                activity.addResultViews(0, "= " + s);
            }
            return;
        }

        // steps is parsed only when it is not blank. Each element has exp, either a string or an
        // array, and optional dtype and label fields.
        if (!TextUtils.isEmpty(steps.trim())) {
            JSONArray stepArray = new JSONArray(steps);
            for (int i = 0; i < stepArray.length(); i++) {
                JSONObject stepObj = stepArray.getJSONObject(i);
                activity.findViewById(R.id.equation_step).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.line).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.step_linear).setVisibility(View.VISIBLE);
                if (stepObj.get("exp") instanceof JSONArray) {
                    JSONArray subExpArray = stepObj.getJSONArray("exp");
                    // Only a 'group' step with more than one expression gets its own inflated
                    // container under a single label. A one-element group falls through to
                    // addStepItem with sub-index 0 and is labelled normally.
                    boolean isGroup = subExpArray.length() > 1 && "group".equals(stepObj.optString("dtype"));
                    if (isGroup) {
                        String label = stepObj.optString("label");
                        LinearLayout subLay = (LinearLayout) LayoutInflater.from(activity.stepLayout.getContext()).inflate(R.layout.view_step_group, null);
                        LinearLayout.LayoutParams subParams = activity.createParams();
                        activity.addLabelView(activity.stepLayout, subParams, activity.buildStepLabel(i, label));
                        LinearLayout subLayout = subLay.findViewById(R.id.step_linear);
                        int precision = MyApplication.instance.getPrecision();
                        for (int j = 0; j < subExpArray.length(); j++) {
                            String mathJaxString = CalculatorMethod.roundDecimals(subExpArray.optString(j), precision);
                            activity.addStepView(subLayout, subParams, mathJaxString);
                        }
                        activity.stepLayout.addView(subLay);
                    } else {
                        int count = subExpArray.length();
                        for (int j = 0; j < count; j++) {
                            activity.addStepItem(i, j, stepObj.optString("dtype"), stepObj.optString("label"), subExpArray.optString(j));
                        }
                    }
                } else {
                    activity.addStepItem(i, 0, stepObj.optString("dtype"), stepObj.optString("label"), stepObj.optString("exp"));
                }
            }
        }


        // Each element is one solution set mapping variable names to values, with optional
        // name:origin and name:evalf siblings.
        JSONArray resultArray = new JSONArray(result);
        for (int i = 0; i < resultArray.length(); i++) {
            JSONObject jsonObj;
            jsonObj = resultArray.getJSONObject(i);
            //solves的结果
            Iterator<String> it = jsonObj.keys();
            ArrayList<String> keyList = new ArrayList<>();
            while (it.hasNext()) {
                String key = it.next();
                // Companion keys are left out here. Each :evalf value is added back below, right
                // after its variable, while :origin values are never shown.
                if (!key.endsWith(":origin") && !key.endsWith(":evalf")) {
                    keyList.add(key);
                }
            }
            // Sorting puts the variables in alphabetical order. Example:
            // {'y':'2','x':'1','x:evalf':'1.0'} gives 'x=1;x=1.0;y=2', or '1;1.0;2' in inequality
            // mode.
            Collections.sort(keyList);
            StringBuilder combineBuilder = new StringBuilder();
            for (String key : keyList) {
                appendStepPart(combineBuilder, jsonObj, key,activity.inequalityMode?null: key);
                appendStepPart(combineBuilder, jsonObj, key + ":evalf",activity.inequalityMode?null:key);
            }
            String combineStr = combineBuilder.toString();

            activity.findViewById(R.id.equation_solve).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.function_linear).setVisibility(View.VISIBLE);
            // Passing i means every solution set after the first starts with a separator label.
            activity.addResultViews(i, combineStr);
        }
    }

    /**
     * Appends 'leftPart=value' for key, or only the value when leftPart is null or empty, with a
     * ';' before every part except the first. A missing key appends nothing, and every
     * '\operatorname' is removed from the value.
     */
    public static void appendStepPart(StringBuilder builder, JSONObject jsonObj, String key,String leftPart) throws JSONException {
        if (!jsonObj.has(key)) return;

        if (builder.length() > 0) builder.append(";");

        String value = jsonObj.get(key).toString();
        if (!TextUtils.isEmpty(leftPart)){
            builder.append(leftPart);
            builder.append('=');
        }

        String newValue = value.replace("\\operatorname", "");
        builder.append(newValue);
    }

    /**
     * New wrap-content params with a 10dp bottom margin, where inputs and results use 20dp; a
     * fresh object is returned on each call.
     */
    public final LinearLayout.LayoutParams createParams() {
        LinearLayout.LayoutParams stepParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                , LinearLayout.LayoutParams.WRAP_CONTENT);

        stepParams.setMargins(FontLoader.dpToPx(getBaseContext(), 10), FontLoader.dpToPx(getBaseContext(), 40)
                , 0, FontLoader.dpToPx(getBaseContext(), 10));
        return stepParams;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.function_return:
                onBackPressed();
                break;
            case R.id.img_switch:
                // Flipping the switch changes bit 1 of the flags and resends the same expression.
                switchOn = !switchOn;
                if (switchOn) {
                    switchImage.setBackgroundResource(R.drawable.img_switch_open);
                } else {
                    switchImage.setBackgroundResource(R.drawable.img_switch_close);
                }
                requestSolve(expression);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Both the back key and the return button close the screen with the custom transition.
        finish();
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
    }
}
