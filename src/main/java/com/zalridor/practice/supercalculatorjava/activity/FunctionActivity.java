/*
 * Shows the functions passed in the launching intent as a numbered list of coloured LaTeX rows,
 * one per function, under a FunctionView that draws them, and lets the user change each function's
 * domain, its parameter values and whether it is shown. onCreate splits the intent string on
 * semicolons, converts each piece to LaTeX, and inflates a row whose id is the function index plus
 * LATEX_VIEW_ID_OFFSET. Clicks on an icon, on an inline mode item or on a tapped half of a row map
 * that id back to the index. The range and parameter dialogs then validate the input, write it
 * into the function's GraphPlotter, redraw the FunctionView and re-render the row through
 * renderFormula. The latexViews, iconViews and latexStrings lists stay parallel, indexed by
 * function position, and renderFormula relies on that.
 */
package com.zalridor.practice.supercalculatorjava.activity;

import app.util.Helpers;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.calc.engine.ExpressionState;
import app.calc.engine.ResultPair;
import app.plot.curve.GraphPlotter;
import app.plot.curve.LabeledRange;
import app.richtext.spans.RichTextBase;
import app.util3.FontLoader;
import app.util3.FormulaConverter;
import app.util3.FormulaManager;
import app.util3.LatexUtils;
import app.util3.ToastHelper;

import com.zalridor.practice.supercalculatorjava.flexiblerichtextview.FlexibleRichTextView;
import com.zalridor.practice.supercalculatorjava.util.CalculatorMethod;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;
import com.zalridor.practice.supercalculatorjava.widget.FunctionView;
import com.xmovlot.studentcomputers1.R;

import java.util.ArrayList;
import java.util.List;

import ru.noties.jlatexmath.JLatexMathAndroid;

public class FunctionActivity extends AppCompatActivity implements View.OnClickListener,
        FlexibleRichTextView.OnRichTextClickListener,
        View.OnTouchListener, GestureDetector.OnGestureListener {
    public LinearLayout formulaLayout;
    public FunctionView functionView;
    /**
     * Rendered LaTeX row for each function, indexed by function position and parallel to iconViews
     * and latexStrings.
     */
    public final List<FlexibleRichTextView> latexViews = new ArrayList<>();
    public final List<ImageView> iconViews = new ArrayList<>();
    /**
     * Escaped LaTeX body of each function, read back by renderFormula on every re-render so the
     * row text is rebuilt without reconverting the formula.
     */
    public final List<String> latexStrings = new ArrayList<>();
    public GestureDetector gestureDetector;
    /**
     * Row colours for shown functions; renderFormula picks colors[index % 15], so the 17th
     * function (index 16) reuses the second colour.
     */
    public static String[] colors = {
            "#ff2f5a",
            "#2f5aff",
            "#2fff5a",
            "#8cc540",
            "#009f5d",
            "#019fa0",
            "#019fde",
            "#007cdc",
            "#887ddd",
            "#cd7bdd",
            "#ff5675",
            "#ff1244",
            "#ff8345",
            "#f8bd0b",
            "#d1d2d4",
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity is its own gesture listener; onTouch feeds events here and onSingleTapUp
        // acts on them.
        gestureDetector = new GestureDetector(this, this);


        Uri.parse(
                new StringBuilder(ContentResolver.SCHEME_ANDROID_RESOURCE)
                        .append(JAVA_COMPLIANCE)
                        .append(getPackageName())
                        .append("/")
                        .append(R.drawable.func_show)
                        .toString());
        Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://"
                + getPackageName()
                + "/2131099794");
        // The four item lists must be filled before any row is rendered, because renderFormula
        // picks one of them per function. The mode strings "0", "1" and "2" decide which dialog
        // onFormulaItemClick opens.
        variableItems.add(new ModeItem(DOUBLE_VAR, "", false, "0"));
        thetaItems.add(new ModeItem(THETA, "", false, "1"));
        variableItemsWithParams.add(new ModeItem(DOUBLE_VAR, "", false, "0"));
        thetaItemsWithParams.add(new ModeItem(THETA, "", false, "1"));
        variableItemsWithParams.add(new ModeItem(CONSTANT, "", false, "2"));
        thetaItemsWithParams.add(new ModeItem(CONSTANT, "", false, "2"));

        // The last argument is true only when the stored theme_type is "light", which is also the
        // default when nothing is stored.
        FontLoader.setStatusBar(this,
                0,
                getSharedPreferences(
                        "student_pref",
                        Context.MODE_PRIVATE)
                        .getString(
                                "theme_type",
                                "light")
                        .equals("light"));
        setContentView(R.layout.activity_function);
        functionView = (FunctionView) findViewById(R.id.function_view);
        // LaTeX support and its colour are set up before the loop below renders the first formula.
        JLatexMathAndroid.init(this);
        Helpers.setLatexColor(ContextCompat
                .getColor(this, R.color.latex_math_color));
        findViewById(R.id.function_return).setOnClickListener(this);
        formulaLayout = (LinearLayout) findViewById(R.id.formula_linear);
        FormulaManager.getInstance().refreshAllViews();
        Intent intent = getIntent();
        // The extra holds every function formula in one string, separated by semicolons; an empty
        // or missing extra leaves the list without rows.
        String inputString = intent.getStringExtra("function_result_data");
        latexViews.clear();
        if (!TextUtils.isEmpty(inputString)) {
            String[] functionList = inputString.split(";");
            if (functionList != null) {
                for (int i = 0; i < functionList.length; i++) {
                    String functionFormula = functionList[i];
                    StringBuilder latexString = new StringBuilder();
                    LatexUtils.appendLatexFormula(latexString, functionFormula);
                    Log.d("zxr", "latexString.toString()====" + latexString.toString());
                    String formula = latexString.toString();
                    // Escape bare percent signs for LaTeX.
                    if (formula.contains("%")) {
                        // Replaces every percent sign that has no backslash before it, so "50%"
                        // becomes "50\%" and an already escaped "\%" stays as it is.
                        formula = formula.replaceAll("(?<!\\\\)%", "\\\\%");
                    }

                    // Added at position i so latexStrings.get(index) in renderFormula matches the
                    // function at the same index in functionView.
                    latexStrings.add(formula);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    params.setMargins(FontLoader.dpToPx(getBaseContext(),30f),
                            FontLoader.dpToPx(getBaseContext(),4f),
                            0,
                            FontLoader.dpToPx(getBaseContext(),4f));
                    View inflate = LayoutInflater.from(this).inflate(R.layout.item_functon_view, null);
                    FlexibleRichTextView latexView = (FlexibleRichTextView) inflate.findViewById(R.id.function_latex);
                    latexView.setLimitLatexWidth(false);
                    latexView.setSelected(false);

                    ImageView iconView = (ImageView) inflate.findViewById(R.id.function_icon);
                    iconView.setOnClickListener(this);
                    // Rendering happens before the row is attached; if the FunctionView has no
                    // function at i, renderFormula returns and the row stays empty.
                    renderFormula(latexView, iconView, i, functionView.getFunction(i));
                    // The row's id encodes its function index, e.g. the third row (i = 2) gets
                    // 820. onClick and onFormulaItemClick subtract the offset from this id to find
                    // the function again.
                    inflate.setId(i + LATEX_VIEW_ID_OFFSET);
                    formulaLayout.addView(inflate, params);
                    latexView.setOnClickListener((FlexibleRichTextView.OnRichTextClickListener) this);
                    latexViews.add(latexView);
                    iconViews.add(iconView);
                }
            }
        }
    }

    /**
     * Inline items for a Cartesian row without parameters: a single X item whose mode "0" opens
     * the range dialog.
     */
    public List<RichTextBase>
            variableItems = new ArrayList<>();

    public List<RichTextBase>
            thetaItems = new ArrayList<>();

    /**
     * Same as variableItems plus the parameter item whose mode "2" opens the parameter dialog;
     * used when the formula has unknown variables.
     */
    public List<RichTextBase>
            variableItemsWithParams = new ArrayList<>();

    public List<RichTextBase>
            thetaItemsWithParams = new ArrayList<>();

    private static final String
            JAVA_COMPLIANCE = "://";

    /**
     * A type of modes that could be set by this activity.
     */
    public static class ModeItem extends RichTextBase {

        public final String
                label,
                mode,
                hint;

        public final boolean
                checked;

        public ModeItem(String label, String hint, boolean checked, String mode) {
            this.label = label;
            this.hint = hint;
            this.checked = checked;
            this.mode = mode;
        }

        @Override
        public String getText() {
            return label;
        }
    }

    /**
     * View id offset for newly generated latex views.
     */
    private static final int
            LATEX_VIEW_ID_OFFSET = 818;

    /**
     * Largest magnitude allowed for a bound of a polar range.
     */
    private static final double
            LIMITATION_ERROR = 1e+8;

    /**
     * Opening of the colour tag that wraps a whole row; renderFormula closes it with "[/c]".
     */
    private static final
            String
            JAVA_COMPLIANCE2 = "[c=";

    private static final
            String
            DOUBLE_VAR = "X",
            CONSTANT = "参数",
            THETA = "θ";

    /**
     * Return a double value according to a string. An empty string gives the default value, a
     * plain number is parsed directly, and any other expression is evaluated.
     *
     * @param string        The original string.
     * @param errorPositive The value returned for an empty string.
     * @return The double value of the string.
     */
    public static double
    parseValue(final String
                       string, final double
                       errorPositive) {

        double
                value;

        // An empty field stands for an unbounded side, so the range dialog passes negative or
        // positive infinity here.
        if (string.isEmpty()) {
            value = errorPositive;
        } else if (string.matches("\\d+\\.?\\d*")) {
            value = Double.parseDouble(string);
        } else {
            ArrayList<String> errors = new ArrayList<>();

            // Evaluation uses the application's timeout; the result string must parse as a double,
            // otherwise Double.parseDouble throws a NumberFormatException to the caller, which
            // applyRange catches.
            String result = CalculatorMethod
                    .calculateWithSymja(string, 1,
                            MyApplication.instance.getTimeout(), errors);

            value = Double.parseDouble(result);
        }

        return value;
    }

    /**
     * Determine if a double is within valid range of input.
     *
     * @param doubleValue The double to be checked.
     * @return True if in valid range, otherwise false.
     */
    public final boolean
    isWithinLimit(final double doubleValue) {
        // Both limits are strict, so exactly 1e8 or -1e8 is rejected along with infinities and
        // NaN.
        return
                !Double.isInfinite(doubleValue)
                        && !Double.isNaN(doubleValue)
                        && doubleValue > -LIMITATION_ERROR
                        && doubleValue < LIMITATION_ERROR;
    }

    /**
     * Apply the modified parameters to the function.
     *
     * @param currentPlotter The function.
     * @param index          Index of the function.
     * @param currentItems   Layout of the parameter dialog.
     */
    public final boolean
    applyParams(GraphPlotter currentPlotter, int index, LinearLayout currentItems) {
        ExpressionState currentFormula = currentPlotter.formula;
        List<String> variableNames = currentFormula.variableNames;
        List<Double> variableValues = currentFormula.variableValues;
        // New values go into a copy, so a row that fails to parse leaves the formula's own values
        // untouched.
        final List<Double> newVariableValues = new ArrayList<>(variableValues);

        boolean
                changed = false;

        // Apply the modified param formula to the function.

        for (int i = 0; i < currentItems.getChildCount(); i++) {
            View currentChild = currentItems.getChildAt(i);
            // Each row's id was set in onFormulaItemClick to the index of its name in
            // variableNames, so it indexes variableValues directly even when variable names were
            // skipped.
            int viewPos = currentChild.getId();

            EditText paramEdit = (EditText) currentChild.findViewById(R.id.param_value);
            double newParm;

            // Check the validity of parameter value.

            try {
                // Parsing is plain Double.parseDouble, so unlike the range fields no expressions
                // are accepted here; a bad value shows a toast naming the parameter and returns
                // false, which keeps the dialog open.
                newParm = Double.parseDouble(paramEdit.getText().toString());
                double oldParm = variableValues.get(viewPos);

                // changed becomes true if any row differs from its stored value, e.g. a parameter
                // edited from 1.0 to 2.0.
                changed |= newParm != oldParm;

                newVariableValues.set(viewPos, newParm);
            } catch (Exception e) {
                new ToastHelper().showToast(this,
                        "参数" + variableNames.get(viewPos) + "必须是有效的浮点数值", 1);

                return false;
            }

        }

        if (changed) {

            // The formula's own list is emptied and refilled rather than replaced, so the
            // ExpressionState keeps the same list object with the new values.
            variableValues.clear();
            variableValues.addAll(newVariableValues);

            try {
                ResultPair resultPair = FunctionView.getEvaluator();

                if (!currentPlotter.polar) {
                    /**
                     * Update the expression type.
                     */
                    currentPlotter.type = FormulaConverter.classifyExpression(
                            currentPlotter.expression,
                            currentPlotter.formula);
                }

                // A failure while rebuilding the expressions only shows a toast with the function
                // index; the view is still redrawn and true is returned, so the dialog closes.
                currentPlotter.updateExpressions(resultPair);
            } catch (Exception exception) {
                new ToastHelper().showToast(this,
                        String.format(getString(R.string.draw_exception_fmt), Integer.toString(index)),
                        1
                );
            }

            functionView.updateView(true);
        }

        return true;
    }
    /**
     * Opens an inline LaTeX segment at the start of the domain text; renderFormula closes each
     * segment with "}$$".
     */
    private static final String DECIMAL_SEPARATOR="$${";

    /**
     * Append a double value to the special Latex string buffer.
     *
     * @param latexPrefix The special Latex string buffer like "(".
     * @param domainValue The value of a domain of a function.
     */
    public static StringBuilder
    appendNumber(StringBuilder latexPrefix, double domainValue) {

        // Values accepted by Helpers.isFinite are written with four decimals. An infinite bound that reaches
        // the later branches is written as the LaTeX infinity symbol, with a minus sign for the
        // lower default.
        if (Helpers.isFinite(domainValue)) {

            // Format the value with four decimal places.
            latexPrefix.append(CalculatorMethod.formatDouble(domainValue, 4));
        } else if (Double.NEGATIVE_INFINITY == domainValue) {
            latexPrefix.append("-\\infty");
        } else if (Double.POSITIVE_INFINITY == domainValue) {
            latexPrefix.append("\\infty");
        } else {
            // Any other non-finite value, such as NaN, is written with Double's default text.
            latexPrefix.append(domainValue);
        }

        return
                latexPrefix;
    }

    /**
     * Apply the new lower and upper values to the function's domain.
     * @param currentPlotter The function.
     * @param index Index of the function.
     * @param currentLowerInput Editor for the lower bound of a domain.
     * @param currentUpperInput Editor for the upper bound of a domain.
     * @return Success of this operation.
     */
    public final boolean applyRange(
            final GraphPlotter currentPlotter,
            int index,
            EditText currentLowerInput,
            EditText currentUpperInput
    ) {

        try {
            // First, check if both number strings are valid.
            final String lowerValueString = currentLowerInput.getText().toString();
            final String upperValueString = currentUpperInput.getText().toString();

            // An empty lower field becomes negative infinity and an empty upper field becomes
            // positive infinity, e.g. "" and "10" give the domain from -∞ to 10.
            double newLower = parseValue(lowerValueString, Double.NEGATIVE_INFINITY);
            double newUpper = parseValue(upperValueString, Double.POSITIVE_INFINITY);
            LabeledRange<Double> currentDomain = currentPlotter.domain;

            // The domain is only replaced when a bound actually changes; an unchanged entry still
            // returns true and closes the dialog.
            boolean
                    domainUpdated = currentDomain.getLower() != newLower
                    || currentDomain.getUpper() != newUpper;

            // For polar coordinate, Do not allow too big or NaN as lower or upper bound.
            if (currentPlotter.polar && (!isWithinLimit(newLower)
                                        || !isWithinLimit(newUpper))) {
                new ToastHelper().showToast(this,
                        getString(R.string.range_should_limit),
                        1);

                return
                        false;
            }
            // Apply more restriction to the range of polar function.
            if (currentPlotter.polar && newUpper - newLower > 200) {
                new ToastHelper().showToast(this,
                        getString(R.string.range_theta_limit_200pi),
                        1);

                return
                        false;
            }
            // Runs after the polar checks, so an out-of-limit polar range gets the limit message
            // first; for any function, 5 and 3 are rejected here.
            if (newLower > newUpper) {
                new ToastHelper().showToast(this,
                        getString(R.string.range_min_gt_max),
                        1);

                return
                        false;
            }

            if (domainUpdated) {
                LabeledRange<Double> newDomain = new LabeledRange<Double>(newLower, newUpper);

                // The typed text is kept with the range so showRangeDialog can refill the fields
                // with exactly what the user entered, e.g. "2*pi" rather than its evaluated
                // number.
                newDomain.lowerText = lowerValueString;
                newDomain.upperText = upperValueString;

                currentPlotter.domain = newDomain;

                // The redraw runs before the row's text is rebuilt, and both happen only after
                // every check above has passed.
                functionView.updateView(true);

                // Re-render the latex formula.

                renderFormula(
                        latexViews.get(index),
                        iconViews.get(index),
                        index,
                        currentPlotter);
            }

            return
                    true;
        } catch (Exception exception) {
            new ToastHelper().showToast(this,
                    getString(R.string.formula_switch_error),
                    1
            );

            return
                    false;
        }
    }

    /**
     * A dialog including the rich text input of a function's domain.
     * @param index Index of the function which will be set.
     */
    public final void
    showRangeDialog(int index) {
        // No function at this index means no dialog.
        GraphPlotter currentPlotter = functionView.getFunction(index);

        if (null == currentPlotter) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alertDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View rangeView = inflater.inflate(R.layout.dialog_xrange_layout, null);
        builder.setView(rangeView);

        // 获取范围的两个文本框和范围相关的项视图。

        EditText lowerValue = (EditText) rangeView.findViewById(R.id.min_value);
        EditText upperValue = (EditText) rangeView.findViewById(R.id.max_value);
        TextView typeTextView = (TextView) rangeView.findViewById(R.id.text);

        // 如果是极坐标表达式，输入自变量为θ，范围应该是弧度值。否则应该是直角坐标的x轴坐标范围。
        if (currentPlotter.polar) {
            typeTextView.setText(R.string.range_setting_title_theta);
            lowerValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_pi, 0);
            upperValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_pi, 0);
        }

        final LabeledRange<Double> currentDomain = currentPlotter.domain;

        // A field is refilled only when Helpers.isFinite accepts the stored bound. Otherwise it stays empty,
        // and parseValue turns empty back into an infinite bound.
        if (Helpers.isFinite(currentDomain.getLower())) {
            lowerValue.setText(currentDomain.lowerText);
        }

        if (Helpers.isFinite(currentDomain.getUpper())) {
            upperValue.setText(currentDomain.upperText);
        }

        final AlertDialog dialog = builder.create();
        // The dialog closes only when applyRange succeeds; on failure it stays open with the
        // user's text for correction.
        rangeView.findViewById(R.id.confirm)
                .setOnClickListener(
                        view -> {

                            /**
                             * Apply the altered range to the list. Keep the dialog if failed, and
                             * close it if success.
                             */
                            boolean
                                    applied =
                                    applyRange(currentPlotter, index, lowerValue, upperValue);

                            if (applied) {
                                dialog.dismiss();
                            }
                        }
                );
        rangeView.findViewById(R.id.cancel)
                .setOnClickListener(
                        view -> dialog.dismiss()
                );
        dialog.show();

    }

    /**
     * Rebuilds one row's rich text from the formula in latexStrings, the function's domain and its
     * shown or hidden state, then assigns it together with the inline items for the function's
     * kind. For index 0, shown and Cartesian, the text reads
     * "[c=#ff2f5a]1.$${formula}$$$${(lower≤}$$[attachment:0]$${≤upper)}$$[/c]".
     */
    public final void
    renderFormula(
            FlexibleRichTextView latexView,
            ImageView functionIcon,
            int index,
            GraphPlotter plotter) {

        if (null == plotter) {
            return;
        }

        // Shown functions use the normal text colour for this computed colour and hidden ones the
        // hint colour; for shown functions it is replaced by a palette colour below.
        int rangeColor = getResources().getColor(
                plotter.enabled ? R.color.text_color : R.color.hint_bg_color);
        LabeledRange<Double> domain = plotter.domain;
        StringBuilder latexPrefix = new StringBuilder(
                DECIMAL_SEPARATOR).append(
                "(");

        if (plotter.polar) {

            // Appending the lower bound to the LaTeX formula prefix, which is the number of π plus
            // a phrase.
            appendNumber(latexPrefix, domain.getLower());
            // Attachment numbers 0, 1 and 2 in this text line up with the mode strings of the X, θ
            // and parameter items; polar rows use 1 here and Cartesian rows use 0.
            latexPrefix.append("π≤}$$[attachment:1]$${≤");

            // Appending the upper bound to the LaTeX formula prefix, which is the number of π plus
            // a phrase and the ending of LaTeX syntax.
            appendNumber(latexPrefix, domain.getUpper());
            latexPrefix.append("π)");
        } else {

            // Appending the lower bound to the LaTeX formula prefix, which is a phrase.
            appendNumber(latexPrefix, domain.getLower());
            latexPrefix.append("≤}$$[attachment:0]$${≤");

            // Appending the upper bound to the LaTeX formula prefix, which is a phrase and the
            // ending of LaTeX syntax.
            appendNumber(latexPrefix, domain.getUpper());
            latexPrefix.append(")");
        }

        latexPrefix.append("}$$");
        boolean containsParams = plotter.formula.hasUnknownVariable();
        // The parameter marker is only added when the formula has unknown variables, the same test
        // that chooses a list with the parameter item below.
        if (containsParams) {
            latexPrefix.append("[attachment:2]");
        }

        // Writes the colour as eight hex digits, alpha first, inside the "[c=" tag.
        String colorString = String.format(
                JAVA_COMPLIANCE2 + "#%08x]", rangeColor).replace("0x", "");

        // If the function is open, using a unique colour to represent it, otherwise use the
        // default colour.
        if (plotter.enabled) {
            colorString = JAVA_COMPLIANCE2
                    + colors[index % colors.length]
                    + "]";
        }

        // The icon shows whether the function is shown or hidden.
        functionIcon.setImageResource(plotter.enabled
                ? R.drawable.func_show
                : R.drawable.func_hide);

        // Four cases: polar or Cartesian, each with or without the extra parameter item.
        List<RichTextBase> richList =
                                plotter.polar ?
                                    containsParams ?
                                            thetaItemsWithParams : thetaItems
                                : containsParams ?
                                        variableItemsWithParams
                                        : variableItems;

        // The row number shown is the index plus one, so the first function reads "1.".
        latexView.setRichText(colorString
                        + (index + 1)
                        + ".$${"
                        + latexStrings.get(index)
                        + "}$$"
                        + latexPrefix.toString()
                        + "[/c]",
                richList);
        latexView.invalidate();
    }

    @Override
    public void onLatexFocusChanged(FlexibleRichTextView flexibleRichTextView, View view, boolean b) {

    }

    @Override
    public void onLatexIconTouched(FlexibleRichTextView flexibleRichTextView, ImageView imageView) {

    }

    @Override
    public void onFormulaItemClick(FlexibleRichTextView editText, RichTextBase richTextBase) {

        // The row root that onCreate numbered is expected to be the direct parent of the clicked
        // text view; any other parent is ignored.
        ViewParent parent = editText.getParent();

        if (!(parent instanceof LinearLayout)) {
            return;
        }
        // The id minus the offset gives the function index, e.g. 820 gives 2; out-of-range results
        // are ignored by the check below.
        int index = ((View) parent).getId() - LATEX_VIEW_ID_OFFSET;

        if (index < 0 || index >= latexViews.size()) {
            return;
        }

        // The cast assumes every item in the rich text is a ModeItem, which holds for the four
        // lists built in onCreate. Modes "0" and "1" open the range dialog and "2" opens the
        // parameter dialog.
        if (((ModeItem) richTextBase).mode.equals("0") ||
                ((ModeItem) richTextBase).mode.equals("1")) {
            showRangeDialog(index);
        } else if (((ModeItem) richTextBase).mode.equals("2")) {

            GraphPlotter currentPlotter = functionView.getFunction(index);

            if (null == currentPlotter) {
                return;
            }

            // If the state of the graph plotter does not contain any variable, the parameter
            // dialog should never appear.
            if (!currentPlotter.formula.hasUnknownVariable()) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alertDialog);
            LayoutInflater inflater = LayoutInflater.from(this);
            View inflate = inflater.inflate(R.layout.dialog_params_layout, null);
            builder.setView(inflate);

            // List of all possible parameters in this plotter.
            LinearLayout parmListLayout = (LinearLayout) inflate.findViewById(R.id.params_layout);

            ExpressionState currentFormula = currentPlotter.formula;
            List<String> variableNames = currentFormula.variableNames;
            List<Double> variableValues = currentFormula.variableValues;

            // Initialise a dialog which includes a layout containing every possible parameter.
            for (int i = 0; i < variableNames.size(); i++) {
                String variableName = variableNames.get(i);

                // Only apply to general non-variable parameters.
                if (ExpressionState.isVariable(variableName)) {
                    continue;
                }

                View paramItem = LayoutInflater.from(this).inflate(R.layout.item_param_view, null);
                TextView paramName = (TextView) paramItem.findViewById(R.id.param_name);
                EditText paramValue = (EditText) paramItem.findViewById(R.id.param_value);
                // The row id keeps the position in variableNames, which applyParams reads back to
                // update the matching value.
                paramItem.setId(i);

                paramName.setTag(R.id.view_position, i);
                paramName.setText(variableName);
                // Each field starts with the current value in Double's text form, e.g. "1.0".
                paramValue.setText(Double.toString(variableValues.get(i)));

                parmListLayout.addView(paramItem);
            }

            final AlertDialog dialog = builder.create();
            // applyParams returns false on the first field that does not parse, so the dialog
            // stays open until every value is valid.
            inflate.findViewById(R.id.confirm)
                    .setOnClickListener(
                            view -> {

                                /**
                                 * Apply parameters to the function.
                                 */
                                boolean
                                        applied =
                                        applyParams(currentPlotter, index, parmListLayout);

                                if (applied) {
                                    dialog.dismiss();
                                }
                            }
                    );
            inflate.findViewById(R.id.cancel)
                    .setOnClickListener(
                            view -> dialog.dismiss()
                    );
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // The transition is set after finish so the closing uses the app's enter and exit
        // animations.
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.function_return) {
            onBackPressed();
        } else if (view instanceof ImageView) {

            ViewParent parent = view.getParent();

            if (!(parent instanceof LinearLayout)) {
                return;
            }
            int index = ((View) parent).getId() - LATEX_VIEW_ID_OFFSET;

            if (index < 0 || index >= latexViews.size()) {
                return;
            }

            // The plotter is fetched before toggling and then passed to renderFormula, which reads
            // its enabled flag again after toggleFunction has run.
            GraphPlotter currentPlotter = functionView.getFunction(index);

            functionView.toggleFunction(index);
            renderFormula(
                    latexViews.get(index),
                    iconViews.get(index),
                    index,
                    currentPlotter);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        if (null != functionView) {
            // The graph view is asked to lay itself out again for the new configuration; the null
            // check covers a change arriving before setContentView has run.
            functionView.requestRelayout();
        }
    }
    public View
            touchedView = null;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Only formula views are passed to the detector; the touched view is remembered for
        // onSingleTapUp.
        if (view instanceof FlexibleRichTextView) {
            touchedView = view;
            gestureDetector.onTouchEvent(motionEvent);
        }

        // Returning false leaves the event to the view's own handling as well.
        return false;
    }
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        if (touchedView instanceof FlexibleRichTextView) {
            // The index comes from the touched view's own id minus the offset, so only views whose
            // id falls in the row range pass the check below.
            int index = touchedView.getId() - LATEX_VIEW_ID_OFFSET;

            if (index < 0 || index >= latexViews.size()) {
                return false;
            }

            if (null == functionView) {
                return false;
            }

            // A tap on the right half of the row opens the range dialog; a tap on the left half
            // shows or hides the function and re-renders its row, as an icon click does.
            if (motionEvent.getX() > touchedView.getWidth() / 2.f) {
                showRangeDialog(index);
            } else {
                GraphPlotter currentPlotter = functionView.getFunction(index);

                functionView.toggleFunction(index);
                renderFormula(
                        latexViews.get(index),
                        iconViews.get(index),
                        index,
                        currentPlotter);
            }
        }

        // Always false, so the tap is not reported as consumed whichever action ran.
        return false;
    }
}
