/*
 * Implements a two-operand fraction calculator screen. Keypad presses write digits into three rows
 * of text views, each split into whole part, numerator and denominator: one row for the first
 * operand, one for the second operand and one for the result. After each edit, refreshExpression
 * rebuilds the expression string and the has* flags from those views. It encodes each operand as
 * whole_numerator/denominator and the operator as " + ", " S ", " × " or " ÷ ". The equals key
 * checks the flags, hands the string to FormulaUtils, stores the expression and result through
 * FractionDataHelper, and splits the result back into the result row plus a parenthesised decimal
 * line. Two popups reuse this state: one shows the recorded calculation steps and the other lists
 * stored history records.
 */
package com.zalridor.practice.supercalculatorjava.fragment;

import app.base.BaseActivity;
import app.base.FormulaUtils;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.ui.adapter.CalculateStepAdapter;
import app.ui.adapter.FractionHistoryAdapter;
import app.util3.ToastHelper;
import app.util3.FontLoader;
import app.popup.FadeOutRunnable;
import app.popup.ItemActionHandler;
import app.popup.ClearHistoryListener;
import app.popup.PopupDismissClickListener;
import app.popup.PopupDismissHandler;
import app.popup.HistoryPopupHelper;
import app.popup.CreateTimeDescComparator;
import app.popup.FadeOutTask;
import app.popup.PopupDismissRestorer;
import app.popup.NonScrollingLinearLayoutManager;
import app.popup.PopupCloseListener;
import app.popup.KeypadPopup;
import app.popup.FractionHistoryHost;
import app.popup.PopupConfirmListener;
import app.util.StringHelpers;
import app.calc.ui.FractionScroller;
import app.data.dao.FractionDataHelper;

import com.zalridor.practice.supercalculatorjava.preferences.Preferences;
import com.zalridor.practice.supercalculatorjava.sql.bean.FractionData;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;
import com.xmovlot.studentcomputers1.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static android.text.TextUtils.isEmpty;
import static app.util.StringHelpers.appendQuotient;
import static app.util.StringHelpers.newBuilderFrom;
import static app.util.StringHelpers.substringTrimEnd;
import static app.util.StringHelpers.substringAfter;

/**
 * Keeps the on-screen text views as the source of input. Handlers change view text first and only
 * then call refreshExpression, so until that call returns, expression and every has* flag still
 * describe the previous refresh.
 */
public class FractionFragment extends BaseActivity {

    /**
     * Scrolled to its right end after each refresh, so the newest input stays visible when the
     * expression is wider than the screen.
     */
    @BindView(R.id.horizontal_scroll_view)
    public HorizontalScrollView horizontalScrollView;

    /** 表达式展示
     * 整数：分为数字和数字拼接模式
     * 分数：分为三个部分显示，分母数字+分子数字+分数线
     * 混合数：分为三个部分显示，整数数字+分子数字+分母数字
     * */


    @BindView(R.id.tv_init_num)
    public TextView tvInitNum;
    /**
     * Shows the operator with a space on each side, for example " + ". refreshExpression copies it
     * into expression and turns any text containing "-" into " S ".
     */
    @BindView(R.id.tv_symbol)
    public TextView tvSymbol;
    /**
     * Repeats the result in parentheses: a decimal from appendQuotient for fractional results, or
     * the plain result text for whole results.
     */
    @BindView(R.id.tv_result)
    public TextView tvResult;

    /**
     * True from a successful calculate until the next key that edits input. While it is true,
     * digit keys start a new expression and operator keys carry the result into the first operand.
     */
    public boolean hasResult = false;
    /**
     * Encoded input, rebuilt only by refreshExpression. Example: whole 1, numerator 2, denominator
     * 3, operator " - ", numerator 1, denominator 4 gives "1_2/3 S 1/4". A bare fraction has no
     * whole part or underscore, as in "2/3".
     */
    public String expression;
    /**
     * Result string in the same whole_numerator/denominator form. refreshExpression and
     * fillDisplayFromResult set it to empty.
     */
    public String result;
    /**
     * Explanation lines handed to FormulaUtils.simplify or calculateFraction. The list is cleared
     * at the start of each calculate and passed to the step popup.
     */
    public List<String> steps = new ArrayList<>();

    /**
     * The last step popup created, kept so onDestroy can drop its handler's pending callbacks.
     */
    public KeypadPopup stepPopup;

    /**
     * Written by the sign key (true when the current whole part held a "-" before the toggle) and
     * reset to true by each operator key.
     */
    public boolean positive = true;
    /**
     * Time of the last accepted step-key press; presses within 1000 ms of it are ignored.
     */
    public long lastStepClickTime = 0;
    /**
     * Loaded from Preferences in onCreate. When true, each key press vibrates for 50 ms.
     */
    public boolean vibrateEnabled = true;
    /**
     * Obtained from VIBRATOR_SERVICE in onCreate; used only when vibrateEnabled is true.
     */
    public Vibrator vibrator;

    /**
     * Time of the last accepted history-key press; another popup opens only on a press more than
     * 1000 ms later.
     */
    public long lastHistoryClickTime = 0;
    /**
     * Created in onCreate. It supplies the theme type, the vibrate setting and the prefs that
     * store the guide flag.
     */
    public Preferences preferences;

    /**
     * Made visible only after a calculation that produced at least one step line.
     */
    @BindView(R.id.iv_step) public ImageView ivStep;
    /**
     * Set to " = " when a result is shown; refreshExpression and clearDisplay empty it.
     */
    @BindView(R.id.tv_equal) public TextView tvEqual;

    // 第一个数字：整数部分（可无）+ 分子(可无) + 分母(可无)   eg:整数部分_分子/分母、整数部分、分子/分母
    public boolean hasFirstWhole = false;
    /**
     * These flags record whether each first-operand view was non-empty at the last refresh.
     * Operator and equals keys use them to require a complete first operand.
     */
    public boolean hasFirstNumerator = false;
    public boolean hasFirstDenominator = false;

    /**
     * Assigned in onCreate from tv_1, tv_2 and tv_3 inside include_1. The second and result rows
     * use the same ids inside include_2 and include_3.
     */
    public TextView firstWhole;
    public TextView firstNumerator;
    public TextView firstDenominator;
    // 符号
    // 第二个数字：整数部分（可无）+ 分子(可无) + 分母(可无)   eg:整数部分_分子/分母、整数部分、分子/分母

    public boolean hasSecondWhole = false;
    /**
     * Set by refreshExpression when the matching second-operand view has text. The clear key, the
     * delete keys and the equals key read them.
     */
    public boolean hasSecondNumerator = false;
    public boolean hasSecondDenominator = false;

    /**
     * Second-operand views from include_2. Digits go here once expression contains an operator.
     */
    public TextView secondWhole;
    public TextView secondNumerator;
    public TextView secondDenominator;
    // 等于号
    // 结果：整数部分（可无）+ 分子(可无) + 分母(可无)   eg:整数部分_分子/分母、整数部分、分子/分母

    public TextView resultWhole;
    public TextView resultNumerator;
    public TextView resultDenominator;

    /**
     * True when tvSymbol was non-empty at the last refresh. The equals key then also requires a
     * complete second operand.
     */
    public boolean hasOperator = false;

    /**
     * ButterKnife binding created in onCreate and released in onDestroy.
     */
    public Unbinder unbinder;
    /**
     * Guide overlay shown until it is tapped once. The tap stores fraction_guide=false, so later
     * launches keep it hidden.
     */
    @BindView(R.id.fraction_guide_layout)
    public LinearLayout fractionGuideLayout;
    /**
     * Empties every operand, result, symbol and equals view and hides the step icon. It leaves
     * expression, result and the has* flags alone, so callers follow it with refreshExpression or
     * with code that fills the views again.
     */
    public final void clearDisplay() {
        firstWhole.setText("");
        firstNumerator.setText("");
        firstDenominator.setText("");
        secondWhole.setText("");
        secondNumerator.setText("");
        secondDenominator.setText("");
        resultWhole.setText("");
        resultNumerator.setText("");
        resultDenominator.setText("");
        tvSymbol.setText("");
        tvEqual.setText("");
        ivStep.setVisibility(View.GONE);
        tvResult.setText("");
    }

    /**
     * Copies the last result into the first-operand row so an operator key can chain onto it, then
     * empties result. It splits on the first "_" and "/": "3/4" fills numerator 3 and denominator
     * 4, "1_1/2" fills whole 1, numerator 1, denominator 2, and "5" fills only the whole part.
     * Null or empty result does nothing.
     */
    public final void fillDisplayFromResult() {
        if (isEmpty(result)) return;
        String w = null, n = null, d = null;
        // A result with "_" but no "/" keeps only the text before the underscore, as the whole
        // part.
        if (!result.contains("/") && result.contains("_")) {
            w = result.substring(0, result.indexOf("_"));
            firstWhole.setText(w);
        } else if (result.contains("/") && !result.contains("_")) {
            n = result.substring(0, result.indexOf("/"));
            d = substringAfter(result, "/", 1);
            firstNumerator.setText(n);
            firstDenominator.setText(d);
        } else if (result.contains("/") && result.contains("_")) {
            w = result.substring(0, result.indexOf("_"));
            n = result.substring(result.indexOf("_") + 1, result.indexOf("/"));
            d = substringAfter(result, "/", 1);
            firstWhole.setText(w);
            firstNumerator.setText(n);
            firstDenominator.setText(d);
        } else if (!result.contains("/") && !result.contains("_")) {
            firstWhole.setText(result);
        }
        result = "";
    }

    /**
     * Appends one digit to the whole part of the operand being typed. A shown result is discarded
     * first, and because expression is then empty, the digit lands in the first row. Leading zeros
     * are refused: 0 on an empty field or after a lone "-" is dropped, while 0 after "1" gives
     * "10".
     */
    public final void appendWholeDigit(int digit) {
        if (vibrateEnabled) vibrator.vibrate(50);
        if (hasResult) { hasResult = false; expression = ""; clearDisplay(); }
        // The second row is active once expression holds an operator. Subtraction is stored as "S"
        // rather than "-", so a negative first whole part such as "-3" does not count as an
        // operator here.
        boolean secondRow = !isEmpty(expression) && (expression.contains("+")|expression.contains("S")|expression.contains("×")|expression.contains("÷"));
        if (secondRow) {
            String s = secondWhole.getText().toString();
            if (digit == 0 && isEmpty(s)) return;
            if (digit == 0 && s.equals("-")) return;
            secondWhole.setText(s + digit);
        } else {
            String s = firstWhole.getText().toString();
            if (digit == 0 && isEmpty(s)) return;
            if (digit == 0 && s.equals("-")) return;
            firstWhole.setText(s + digit);
        }
        // Rebuilds expression and the flags from the changed view. The early returns above skip
        // this, leaving everything as it was.
        refreshExpression();
    }

    /**
     * Same routing and result reset as appendWholeDigit, but for the numerator view. Only a 0
     * typed into an empty numerator is refused.
     */
    public final void appendNumeratorDigit(int digit) {
        if (vibrateEnabled) vibrator.vibrate(50);
        if (hasResult) { hasResult = false; expression = ""; clearDisplay(); }
        boolean secondRow = !isEmpty(expression) && (expression.contains("+")|expression.contains("S")|expression.contains("×")|expression.contains("÷"));
        if (secondRow) {
            String s = secondNumerator.getText().toString();
            if (digit == 0 && isEmpty(s)) return;
            secondNumerator.setText(s + digit);
        } else {
            String s = firstNumerator.getText().toString();
            if (digit == 0 && isEmpty(s)) return;
            firstNumerator.setText(s + digit);
        }
        refreshExpression();
    }

    /**
     * Same as appendNumeratorDigit for the denominator view. Because a first digit of 0 is
     * dropped, a denominator can only start with 1 to 9.
     */
    public final void appendDenominatorDigit(int digit) {
        if (vibrateEnabled) vibrator.vibrate(50);
        if (hasResult) { hasResult = false; expression = ""; clearDisplay(); }
        boolean secondRow = !isEmpty(expression) && (expression.contains("+")|expression.contains("S")|expression.contains("×")|expression.contains("÷"));
        if (secondRow) {
            String s = secondDenominator.getText().toString();
            if (digit == 0 && isEmpty(s)) return;
            secondDenominator.setText(s + digit);
        } else {
            String s = firstDenominator.getText().toString();
            if (digit == 0 && isEmpty(s)) return;
            firstDenominator.setText(s + digit);
        }
        refreshExpression();
    }

    /**
     * Resets every flag and the expression, then reads the views in a fixed order: first whole,
     * numerator, denominator, operator, then second whole, numerator, denominator. A numerator is
     * joined to a whole part with "_", and a denominator always follows "/". It also empties
     * tvEqual, tvResult and result and hides the step icon, so any edit after a calculation
     * removes the equals sign and the decimal line.
     */
    public void refreshExpression() {
        tvEqual.setText("");
        hasOperator = false;
        hasFirstWhole = hasFirstNumerator = hasFirstDenominator = false;
        hasSecondNumerator = hasSecondDenominator = hasSecondWhole = false;
        expression = "";
        result = "";
        tvResult.setText("");
        ivStep.setVisibility(View.GONE);

        String fw = firstWhole.getText().toString();
        if (!isEmpty(fw)) {
            hasFirstWhole = true;
            expression = fw;
        }
        String fn = firstNumerator.getText().toString();
        if (!isEmpty(fn)) {
            // Without a whole part, the numerator starts the operand. A whole part that is only
            // "-" from the sign key yields "-_1/2".
            if (hasFirstWhole) expression += "_" + fn;
            else expression = fn;
            hasFirstNumerator = true;
        }
        String fd = firstDenominator.getText().toString();
        if (!isEmpty(fd)) {
            // A denominator is appended even without a numerator. So whole 2 with denominator 4
            // and no numerator reads "2/4"; calculate rejects it because the flags show a
            // denominator without a numerator.
            expression += "/" + fd;
            hasFirstDenominator = true;
        }

        String op = tvSymbol.getText().toString();
        if (!isEmpty(op)) {
            // Storing " S " keeps the operator distinct from a minus sign typed into a whole part.
            // The secondRow checks and calculate's whole-number branch depend on that difference.
            if (op.contains("-")) op = " S ";
            expression += op;
            hasOperator = true;
        }

        String sw = secondWhole.getText().toString();
        if (!isEmpty(sw)) {
            expression += sw;
            hasSecondWhole = true;
        }
        String sn = secondNumerator.getText().toString();
        if (!isEmpty(sn)) {
            if (hasSecondWhole) expression += "_" + sn;
            else expression += sn;
            hasSecondNumerator = true;
        }
        String sd = secondDenominator.getText().toString();
        if (!isEmpty(sd)) {
            expression += "/" + sd;
            hasSecondDenominator = true;
        }
        // tvInitNum shows a placeholder 0 only while nothing has been entered.
        if (!isEmpty(expression)) tvInitNum.setText("");
        else tvInitNum.setText("0");

        // Posting defers the scroll until the views have been laid out with the new text, so the
        // scroll range already includes it.
        new Handler().post(new Runnable() {
            @Override
            public void run() { horizontalScrollView.fullScroll(View.FOCUS_RIGHT); }
        });
    }

    /**
     * Validates the flags, evaluates expression, stores the expression and result in the database
     * and renders the result. On invalid input it shows a toast and leaves hasResult unchanged.
     */
    public final void calculate() {
        if (isEmpty(expression)) return;

        /**校验表达式是否合格*/
        if (((hasFirstNumerator && !hasFirstDenominator) || (!hasFirstNumerator && hasFirstDenominator)) // 第一个数只有分子 或 只有分母
                | ((hasSecondNumerator && !hasSecondDenominator) || (!hasSecondNumerator && hasSecondDenominator)) // 第二个数只有分子 或 只有分母
                | (((hasFirstWhole || (hasFirstNumerator && hasFirstDenominator)) && hasOperator) && (!hasSecondWhole && !hasSecondNumerator && !hasSecondDenominator)) // 有第一个数 有操作符（+-×÷） 没有第二个数
        ) {
            // The toast is the only effect of a malformed expression; the views are kept so the
            // input can be corrected.
            new ToastHelper().showToast(this, "表达式不正确", 1);

        } else { // 分数表达式校验合格后，就开始计算

            // 分数计算
            {
                // Steps are cleared before evaluation, so lines from an earlier calculation are
                // dropped.
                steps.clear();
                String value = expression;
                List<String> list = steps;
                // Expressions shorter than 3 characters skip evaluation and become their own
                // result. For example, entering just "7" and pressing equals gives 7, shown as
                // "(7)".
                if (value.length() >= 3) {
                    // With no space, indexOf is -1, so a single operand such as "6/8" goes to
                    // simplify along with the steps list.
                    if (value.indexOf(" ") < 1) {
                        value = FormulaUtils.simplify(value, list);
                    } else if (!value.contains("/") && !value.contains("_")) {
                        // 两个整数之间的运算
                        String first = value.substring(0, value.indexOf(" "));
                        // In the form "first S second", the operator is the single character right
                        // after the first space, and substringAfter reads the second operand from
                        // past that point.
                        String symbol = value.substring(value.indexOf(" ") + 1, value.indexOf(" ") + 2);
                        String second = substringAfter(value, " ", 3);
                        // An operand of just "-" has no digits to parse, so no value is
                        // produced.
                        if (first.equals("-") || second.equals("-")) {
                            value = null;
                        } else {
                            try {
                                // Both operands are plain whole numbers here, so they are parsed
                                // as longs for calculateIntegers. A value too large for a long
                                // throws NumberFormatException and gives no result.
                                value = FormulaUtils.calculateIntegers(Long.parseLong(first), Long.parseLong(second), symbol);
                            } catch (NumberFormatException e) {
                                value = null;
                            }
                        }
                    } else if (value.contains("_")) {
                        // Any expression with "/" or "_" goes to calculateFraction together with
                        // the steps list.
                        value = FormulaUtils.calculateFraction(value, list);
                    } else {
                        value = FormulaUtils.calculateFraction(value, list);
                    }
                }
                // A null or empty value here leads to the toast below instead of a stored record.
                result = value;
            }

            if (isEmpty(result)) {
                new ToastHelper().showToast(this, "表达式不正确", 1);
                return;
            }
            // The record holds the encoded expression, the result and the current time in
            // milliseconds; the history popup reads all records back.
            FractionDataHelper fractionDataHelper = new FractionDataHelper(this);
            FractionData fractionData = new FractionData();
            fractionData.setExpression(expression);
            fractionData.setResult(result);
            fractionData.setCreateTime(Calendar.getInstance().getTimeInMillis());

            try{
                // A failed insert is only printed. The result is still displayed, so the history
                // can lack a calculation that the screen shows.
                fractionDataHelper.dao.create(fractionData);
            }catch (SQLException e){
                e.printStackTrace();
            }
            // The short-expression and whole-number branches are not given the list, so they leave
            // the step icon hidden.
            if (steps != null && steps.size()>0){
                ivStep.setVisibility(View.VISIBLE);
            }else {
                ivStep.setVisibility(View.GONE);
            }
            // From here on, the next digit key starts over and the next operator key continues
            // from result.
            hasResult = true;
            tvEqual.setText(" = ");
            String w = null, n = null, d = null; // 结果整数，分子,分母
            // Number of decimal places for the parenthesised decimal, read from the application
            // instance on each calculation.
            int split = MyApplication.instance.getDecimalLength();
            // A result with "_" but no "/" fills only the whole view with the text before the
            // underscore, and tvResult stays empty.
            if (!result.contains("/") && result.contains("_")) {
                w = result.substring(0,result.indexOf("_"));
                resultWhole.setText(w);
            } else if (result.contains("/") && !result.contains("_")) {
                n = result.substring(0, result.indexOf("/"));
                d = substringAfter(result, "/", 1);
                resultNumerator.setText(n);
                long num = StringHelpers.setTextAndParse(resultDenominator, d, n);
                long div = Long.valueOf(d);
                appendQuotient(num, div, split, newBuilderFrom("("), ")", tvResult);
            } else if (result.contains("/") && result.contains("_")) {
                w = result.substring(0,result.indexOf("_"));
                n = result.substring(result.indexOf("_") + 1,result.indexOf("/"));
                d = substringAfter(result, "/", 1);
                resultNumerator.setText(n);
                long num = StringHelpers.setTextAndParse(resultDenominator, d, n);
                long div = Long.valueOf(d);

                // A whole part of only "-" marks a negative proper fraction such as "-_1/2". The
                // numerator alone is the dividend, and the "(-" prefix supplies the sign.
                if (w.equals("-")){
                    resultWhole.setText("-");
                    appendQuotient(num, div, split, newBuilderFrom("(-"), ")", tvResult);
                }else if (w.contains("-")){
                    long value = StringHelpers.setTextAndParse(resultWhole, w, w);
                    value = Math.abs(value) * div + num;
                    appendQuotient(value, div, split, newBuilderFrom("(-"), ")", tvResult);
                }else {
                    // Positive mixed numbers use the same conversion: whole 1, numerator 1,
                    // denominator 2 gives 1 × 2 + 1 = 3 over 2.
                    long value = StringHelpers.setTextAndParse(resultWhole, w, w);
                    value = Math.abs(value) * div + num;
                    appendQuotient(value, div, split, newBuilderFrom("("), ")", tvResult);
                }

            } else if (!result.contains("/") && !result.contains("_")) {
                // A whole-number result fills only the whole view and is repeated in parentheses,
                // for example "(5)".
                resultWhole.setText(result);
                tvResult.setText(newBuilderFrom("(").append(result).append(")").toString());
            }

            // 结果展示，横向滚动自动滚到最后
            new Handler().post(new FractionScroller(this));
        }
    }


    /**
     * Writes an encoded expression into the operand rows and the symbol view, splitting each
     * operand the same way fillDisplayFromResult does. It only touches the views; expression and
     * the has* flags keep their old values until refreshExpression runs. Null or empty input
     * leaves the screen unchanged.
     */
    public void showExpression(String expr) {
        if (isEmpty(expr)) return;
        clearDisplay();

        if (expr.indexOf(" ") < 1) { // 只有一个分数


            if (!expr.contains("/") && expr.contains("_")) {
                String w = expr.substring(0,expr.indexOf("_"));
                firstWhole.setText(w);
            } else if (expr.contains("/") && !expr.contains("_")) {
                String n = expr.substring(0, expr.indexOf("/"));
                String d = substringAfter(expr, "/", 1);
                firstNumerator.setText(n);
                firstDenominator.setText(d);
            } else if (expr.contains("/") && expr.contains("_")) {
                String w = expr.substring(0,expr.indexOf("_"));
                String n = expr.substring(expr.indexOf("_") + 1,expr.indexOf("/"));
                String d = substringAfter(expr, "/", 1);
                firstWhole.setText(w);
                firstNumerator.setText(n);
                firstDenominator.setText(d);
            } else if (!expr.contains("/") && !expr.contains("_")) {
                firstWhole.setText(expr);
            }



        } else { // 有两个分数

            // f1 is the text before the first space, the symbol is the next character, and f2 is
            // read by substringAfter past the first space. "S" is shown as " - " in tvSymbol.
            String f1 = expr.substring(0, expr.indexOf(" "));
            String f2 = substringAfter(expr, " ", 3);
            String symbol = expr.substring(expr.indexOf(" ") + 1, expr.indexOf(" ") + 2);
            tvSymbol.setText(newBuilderFrom(" ").append(symbol.replace("S", "-")).append(" ").toString());

            if (!f1.contains("/") && f1.contains("_")) {
                String w = f1.substring(0,f1.indexOf("_"));
                firstWhole.setText(w);
            } else if (f1.contains("/") && !f1.contains("_")) {
                String n = f1.substring(0, f1.indexOf("/"));
                String d = substringAfter(f1, "/", 1);
                firstNumerator.setText(n);
                firstDenominator.setText(d);
            } else if (f1.contains("/") && f1.contains("_")) {
                String w = f1.substring(0,f1.indexOf("_"));
                String n = f1.substring(f1.indexOf("_") + 1,f1.indexOf("/"));
                String d = substringAfter(f1, "/", 1);
                firstWhole.setText(w);
                firstNumerator.setText(n);
                firstDenominator.setText(d);
            } else if (!f1.contains("/") && !f1.contains("_")) {
                firstWhole.setText(f1);
            }

            if (!f2.contains("/") && f2.contains("_")) {
                String w = f2.substring(0,f2.indexOf("_"));
                secondWhole.setText(w);
            } else if (f2.contains("/") && !f2.contains("_")) {
                String n = f2.substring(0, f2.indexOf("/"));
                String d = substringAfter(f2, "/", 1);
                secondNumerator.setText(n);
                secondDenominator.setText(d);
            } else if (f2.contains("/") && f2.contains("_")) {
                String w = f2.substring(0,f2.indexOf("_"));
                String n = f2.substring(f2.indexOf("_") + 1,f2.indexOf("/"));
                String d = substringAfter(f2, "/", 1);
                secondWhole.setText(w);
                secondNumerator.setText(n);
                secondDenominator.setText(d);
            } else if (!f2.contains("/") && !f2.contains("_")) {
                secondWhole.setText(f2);
            }
        }
    }


    /**
     * Reapplies the panel layout when the orientation changes while this activity stays alive.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig.orientation);
    }

    /**
     * Binds views, reads settings and finds the three included rows, then applies the starting
     * orientation. ButterKnife must bind before fractionGuideLayout is touched, and the row
     * lookups must finish before any key can call refreshExpression.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar call receives true for the light theme. The same line creates the
        // Preferences object that later lines read.
        FontLoader.setStatusBar(this, 0, (preferences = new Preferences(this)).getThemeType().equals("light"));
        setContentView(R.layout.fragment_fraction);
        unbinder = ButterKnife.bind(this);

        vibrateEnabled = preferences.isShakeEnabled();
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Each include holds tv_1, tv_2 and tv_3, used as whole part, numerator and denominator.
        // That is why the same ids are looked up inside each parent layout.
        RelativeLayout firstLayout = (RelativeLayout) findViewById(R.id.include_1);
        RelativeLayout secondLayout = (RelativeLayout) findViewById(R.id.include_2);
        RelativeLayout resultLayout = (RelativeLayout) findViewById(R.id.include_3);

        firstWhole = (TextView) firstLayout.findViewById(R.id.tv_1);
        firstNumerator = (TextView) firstLayout.findViewById(R.id.tv_2);
        firstDenominator = (TextView) firstLayout.findViewById(R.id.tv_3);

        secondWhole = (TextView) secondLayout.findViewById(R.id.tv_1);
        secondNumerator = (TextView) secondLayout.findViewById(R.id.tv_2);
        secondDenominator = (TextView) secondLayout.findViewById(R.id.tv_3);

        resultWhole = (TextView) resultLayout.findViewById(R.id.tv_1);
        resultNumerator = (TextView) resultLayout.findViewById(R.id.tv_2);
        resultDenominator = (TextView) resultLayout.findViewById(R.id.tv_3);

        // The guide is shown by default and stays hidden only once fraction_guide has been stored
        // as false.
        if (preferences.prefs.getBoolean("fraction_guide", true)){
            fractionGuideLayout.setVisibility(View.VISIBLE);
        }else {
            fractionGuideLayout.setVisibility(View.GONE);
        }

        // Applied once for the starting orientation; later changes arrive through
        // onConfigurationChanged.
        applyOrientation(getResources().getConfiguration().orientation);
    }

    /**
     * Rearranges the input and guide containers for a Configuration orientation constant and
     * writes the weights back to both rows.
     */
    public final void applyOrientation(int orient) {
        LinearLayout inputCont = (LinearLayout) findViewById(R.id.fraction_contain);
        LinearLayout guideCont = (LinearLayout) findViewById(R.id.guide_fraction_contain);

        LinearLayout inputRow = (LinearLayout) findViewById(R.id.fraction_top);
        LinearLayout.LayoutParams inputRowLP = (LinearLayout.LayoutParams) inputRow.getLayoutParams();
        LinearLayout guideRow = (LinearLayout) findViewById(R.id.guide_fraction_top);
        LinearLayout.LayoutParams guideRowLP = (LinearLayout.LayoutParams) guideRow.getLayoutParams();

        // Landscape: input and guide panels sit side by side with weight 1. Portrait: they are
        // stacked with weight 2. Any other value leaves orientations and weights as they were.
        if (orient == Configuration.ORIENTATION_LANDSCAPE) {
            inputCont.setOrientation(LinearLayout.HORIZONTAL);
            guideCont.setOrientation(LinearLayout.HORIZONTAL);
            inputRowLP.weight = 1.0f;
            guideRowLP.weight = 1.0f;
        } else if (orient == Configuration.ORIENTATION_PORTRAIT) {
            inputCont.setOrientation(LinearLayout.VERTICAL);
            guideCont.setOrientation(LinearLayout.VERTICAL);
            inputRowLP.weight = 2.0f;
            guideRowLP.weight = 2.0f;
        }
        // Setting the params back requests a new layout; editing the params object alone does not
        // make the new weight take effect.
        inputRow.setLayoutParams(inputRowLP);
        guideRow.setLayoutParams(guideRowLP);
    }

    /**
     * Drops pending callbacks of the last step popup's handler so none of them run after the
     * activity is gone, then releases the ButterKnife bindings.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (stepPopup != null) {
            if (stepPopup.handler != null) stepPopup.handler.removeCallbacksAndMessages(null);
            stepPopup = null;
        }
        if (unbinder != null) unbinder.unbind();
    }

    /**
     * Dispatches every bound key. Digit keys are grouped by id family: btn0 to btn9 go to the
     * whole part, btnZ0 to btnZ9 to the numerator, and btnM0 to btnM9 to the denominator.
     */
    @OnClick({R.id.step_bt, R.id.conversion_return, R.id.calculator_history,
            R.id.btnC,R.id.btnAS,R.id.btnD,
            R.id.btnMult,R.id.btn7,R.id.btn8,R.id.btn9,R.id.btnDiv,
            R.id.btnSub,R.id.btn4,R.id.btn5,R.id.btn6,R.id.btnAdd,
            R.id.btn1,R.id.btn2,R.id.btn3,R.id.btnMD,
            R.id.btnM0,R.id.btnM1,R.id.btnM2,R.id.btnM3,R.id.btnM4,
            R.id.btnM5,R.id.btnM6,R.id.btnM7,R.id.btnM8,R.id.btnM9,
            R.id.btnZ0,R.id.btnZ1,R.id.btnZ2,R.id.btnZ3,R.id.btnZ4,
            R.id.btnZ5,R.id.btnZ6,R.id.btnZ7,R.id.btnZ8,R.id.btnZ9,
            R.id.btn0,R.id.btnZD, R.id.btn_equal_layout,R.id.fraction_guide_layout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn0:appendWholeDigit(0);break;
            case R.id.btn1:appendWholeDigit(1);break;
            case R.id.btn2:appendWholeDigit(2);break;
            case R.id.btn3:appendWholeDigit(3);break;
            case R.id.btn4:appendWholeDigit(4);break;
            case R.id.btn5:appendWholeDigit(5);break;
            case R.id.btn6:appendWholeDigit(6);break;
            case R.id.btn7:appendWholeDigit(7);break;
            case R.id.btn8:appendWholeDigit(8);break;
            case R.id.btn9:appendWholeDigit(9);break;

            case R.id.btnM0:appendDenominatorDigit(0);break;
            case R.id.btnM1:appendDenominatorDigit(1);break;
            case R.id.btnM2:appendDenominatorDigit(2);break;
            case R.id.btnM3:appendDenominatorDigit(3);break;
            case R.id.btnM4:appendDenominatorDigit(4);break;
            case R.id.btnM5:appendDenominatorDigit(5);break;
            case R.id.btnM6:appendDenominatorDigit(6);break;
            case R.id.btnM7:appendDenominatorDigit(7);break;
            case R.id.btnM8:appendDenominatorDigit(8);break;
            case R.id.btnM9:appendDenominatorDigit(9);break;
            case R.id.btnZ0:appendNumeratorDigit(0);break;
            case R.id.btnZ1:appendNumeratorDigit(1);break;
            case R.id.btnZ2:appendNumeratorDigit(2);break;
            case R.id.btnZ3:appendNumeratorDigit(3);break;
            case R.id.btnZ4:appendNumeratorDigit(4);break;
            case R.id.btnZ5:appendNumeratorDigit(5);break;
            case R.id.btnZ6:appendNumeratorDigit(6);break;
            case R.id.btnZ7:appendNumeratorDigit(7);break;
            case R.id.btnZ8:appendNumeratorDigit(8);break;
            case R.id.btnZ9:appendNumeratorDigit(9);break;

            // Deletes from the denominator of the active operand, or from its whole part when the
            // denominator is empty; the numerator is left alone. After a result it clears the
            // screen instead.
            case R.id.btnMD: {
                if (vibrateEnabled) vibrator.vibrate(50);
                if (hasResult) {
                    hasResult = false;
                    clearDisplay();
                    refreshExpression();
                    break;
                }
                boolean secondRow = !isEmpty(expression) && (expression.contains("+")|expression.contains("S")|expression.contains("×")|expression.contains("÷"));
                if (secondRow) {
                    String s = secondDenominator.getText().toString();
                    if (!isEmpty(s)) secondDenominator.setText(substringTrimEnd(s, 1, 0));
                    else {
                        String sw = secondWhole.getText().toString();
                        if (!isEmpty(sw)) secondWhole.setText(substringTrimEnd(sw, 1, 0));
                    }
                } else {
                    String s = firstDenominator.getText().toString();
                    if (!isEmpty(s)) firstDenominator.setText(substringTrimEnd(s, 1, 0));
                    else {
                        String fw = firstWhole.getText().toString();
                        if (!isEmpty(fw)) firstWhole.setText(substringTrimEnd(fw, 1, 0));
                    }
                }
                // These flags are from before this key, so the operator is removed only when the
                // second operand was already empty. For example, with "1/2 + " nothing is trimmed,
                // the symbol goes, and "1/2" remains.
                if (!hasSecondDenominator && !hasSecondWhole && !hasSecondNumerator) {
                    tvSymbol.setText("");
                }
                refreshExpression();

                break;
            }case R.id.btnZD: {
                if (vibrateEnabled) vibrator.vibrate(50);
                if (hasResult) { hasResult = false; clearDisplay(); refreshExpression(); break; }
                boolean secondRow = !isEmpty(expression) && (expression.contains("+") | expression.contains("S") | expression.contains("×") | expression.contains("÷"));
                if (secondRow) {
                    String s = secondNumerator.getText().toString();
                    if (!isEmpty(s)) secondNumerator.setText(substringTrimEnd(s, 1, 0));
                    else {
                        String sw = secondWhole.getText().toString();
                        if (!isEmpty(sw)) secondWhole.setText(substringTrimEnd(sw, 1, 0));
                    }
                } else {
                    String s = firstNumerator.getText().toString();
                    if (!isEmpty(s)) firstNumerator.setText(substringTrimEnd(s, 1, 0));
                    else {
                        String fw = firstWhole.getText().toString();
                        if (!isEmpty(fw)) firstWhole.setText(substringTrimEnd(fw, 1, 0));
                    }
                }
                if (!hasSecondDenominator && !hasSecondWhole && !hasSecondNumerator) {
                    tvSymbol.setText("");
                }
                refreshExpression();

                break;
            }case R.id.btnAS: {
                if (vibrateEnabled) vibrator.vibrate(50);
                if (isEmpty(expression)) return;
                // The sign state is read from the current operand's whole part before each
                // toggle. Positive strips every "-" from the whole part, while negative
                // prefixes one. With no whole digits the field becomes just "-".
                boolean secondRow = !isEmpty(expression) && (expression.contains("+")|expression.contains("S")|expression.contains("×")|expression.contains("÷"));
                // Example: whole "3" has no "-", so positive becomes false and the field becomes
                // "-3"; a second press strips it back to "3". A fraction with no whole part gets
                // "-", giving "-_1/2", the same form the result display handles when a result's
                // whole part is just "-".
                positive = (secondRow ? secondWhole : firstWhole).getText().toString().contains("-");
                if (secondRow) {
                    if (positive) secondWhole.setText(secondWhole.getText().toString().replace("-", ""));
                    else secondWhole.setText(newBuilderFrom("-").append(secondWhole.getText().toString()).toString());
                } else {
                    if (positive) firstWhole.setText(firstWhole.getText().toString().replace("-", ""));
                    else firstWhole.setText(newBuilderFrom("-").append(firstWhole.getText().toString()).toString());
                }
                refreshExpression();
                break;
            }
            // After a result, this clears everything. Otherwise a second operand with any text is
            // cleared alone, keeping the first operand and operator; with no second operand, the
            // whole screen and the operator are cleared. Example: "1/2 + 3" becomes "1/2 + ", and
            // a second press empties the screen.
            case R.id.btnC:
                if (vibrateEnabled) vibrator.vibrate(50);
                if (hasResult) { hasResult = false; clearDisplay(); refreshExpression(); break; }
                if (hasSecondWhole || hasSecondNumerator || hasSecondDenominator) {
                    secondWhole.setText("");
                    secondNumerator.setText("");
                    secondDenominator.setText("");
                } else {
                    clearDisplay();
                }
                refreshExpression();
                break;

            // Whole-part delete: trims only the active operand's whole part. Like the other delete
            // keys, it drops the operator when the second operand was already empty.
            case R.id.btnD: {
                if (vibrateEnabled) vibrator.vibrate(50);
                if (hasResult) { hasResult = false; clearDisplay(); refreshExpression(); break; }
                boolean secondRow = !isEmpty(expression) && (expression.contains("+")|expression.contains("S")|expression.contains("×")|expression.contains("÷"));
                if (secondRow) {
                    String sw = secondWhole.getText().toString();
                    if (!isEmpty(sw)) secondWhole.setText(substringTrimEnd(sw, 1, 0));
                } else {
                    String fw = firstWhole.getText().toString();
                    if (!isEmpty(fw)) firstWhole.setText(substringTrimEnd(fw, 1, 0));
                }
                if (!hasSecondDenominator && !hasSecondWhole && !hasSecondNumerator) {
                    tvSymbol.setText("");
                }
                refreshExpression();

                break;
            }case R.id.btnAdd: {
                if (vibrateEnabled) vibrator.vibrate(50);
                if (!hasFirstWhole && (!hasFirstNumerator || !hasFirstDenominator)) return;
                if (hasFirstWhole && (hasFirstNumerator && !hasFirstDenominator || !hasFirstNumerator && hasFirstDenominator)) return;
                positive = true;
                // After a result, fillDisplayFromResult turns it into the first operand and the
                // operator follows it. So after "1/2 + 1/4 = 3/4", pressing + starts "3/4 + ".
                if (hasResult) {
                    hasResult = false; clearDisplay(); fillDisplayFromResult();
                    tvSymbol.setText(" + "); refreshExpression();
                    break;
                }
                // Otherwise only the symbol text is replaced and any second operand stays, so
                // pressing ÷ on "1/2 + 3" gives "1/2 ÷ 3".
                if (!isEmpty(expression)) { tvSymbol.setText(" + "); refreshExpression(); }
                break;
            }case R.id.btnSub: {
                if (vibrateEnabled) vibrator.vibrate(50);
                if (!hasFirstWhole && (!hasFirstNumerator || !hasFirstDenominator)) return;
                if (hasFirstWhole && (hasFirstNumerator && !hasFirstDenominator || !hasFirstNumerator && hasFirstDenominator)) return;
                positive = true;
                if (hasResult) {
                    hasResult = false; clearDisplay(); fillDisplayFromResult();
                    tvSymbol.setText(" - "); refreshExpression();
                    break;
                }
                if (!isEmpty(expression)) { tvSymbol.setText(" - "); refreshExpression(); }
                break;
            }case R.id.btnMult: {
                if (vibrateEnabled) vibrator.vibrate(50);
                if (!hasFirstWhole && (!hasFirstNumerator || !hasFirstDenominator)) return;
                if (hasFirstWhole && (hasFirstNumerator && !hasFirstDenominator || !hasFirstNumerator && hasFirstDenominator)) return;
                positive = true;
                if (hasResult) {
                    hasResult = false; clearDisplay(); fillDisplayFromResult();
                    tvSymbol.setText(" × "); refreshExpression();
                    break;
                }
                if (!isEmpty(expression)) { tvSymbol.setText(" × "); refreshExpression(); }
                break;
            }case R.id.btnDiv: {
                if (vibrateEnabled) vibrator.vibrate(50);
                if (!hasFirstWhole && (!hasFirstNumerator || !hasFirstDenominator)) return;
                if (hasFirstWhole && (hasFirstNumerator && !hasFirstDenominator || !hasFirstNumerator && hasFirstDenominator)) return;
                positive = true;
                if (hasResult) {
                    hasResult = false; clearDisplay(); fillDisplayFromResult();
                    tvSymbol.setText(" ÷ "); refreshExpression();
                    break;
                }
                if (!isEmpty(expression)) { tvSymbol.setText(" ÷ "); refreshExpression(); }
                break;
            }case R.id.step_bt: {
                if (System.currentTimeMillis() - lastStepClickTime < 1000) return;
                lastStepClickTime = System.currentTimeMillis();
                KeypadPopup popup = new KeypadPopup();
                stepPopup = popup;
                List<String> stepList = steps;
                String res = result;
                String expr = expression;
                popup.decimalLength = MyApplication.instance.getDecimalLength();
                popup.context = this;
                View popupView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.fraction_calc_step_layout, null);
                (popup.popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                        .setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.item_bg_color)));
                popup.popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
                popup.popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
                popup.alpha = 1.0F;
                new Thread(new FadeOutTask(popup)).start();
                popup.stepSymbol = (TextView) popupView.findViewById(R.id.step_symbol);
                popup.stepResultPoint = (TextView) popupView.findViewById(R.id.step_result_point);
                RelativeLayout firstLayout = (RelativeLayout) popupView.findViewById(R.id.expression_1);
                RelativeLayout secondLayout = (RelativeLayout) popupView.findViewById(R.id.expression_2);
                RelativeLayout resultLayout = (RelativeLayout) popupView.findViewById(R.id.result_expression);
                popup.firstWhole = (TextView) firstLayout.findViewById(R.id.tv_1);
                popup.firstNumerator = (TextView) firstLayout.findViewById(R.id.tv_2);
                popup.firstDenominator = (TextView) firstLayout.findViewById(R.id.tv_3);
                popup.secondWhole = (TextView) secondLayout.findViewById(R.id.tv_1);
                popup.secondNumerator = (TextView) secondLayout.findViewById(R.id.tv_2);
                popup.secondDenominator = (TextView) secondLayout.findViewById(R.id.tv_3);
                popup.resultWhole = (TextView) resultLayout.findViewById(R.id.tv_1);
                popup.resultNumerator = (TextView) resultLayout.findViewById(R.id.tv_2);
                popup.resultDenominator = (TextView) resultLayout.findViewById(R.id.tv_3);
                NonScrollingLinearLayoutManager layoutManager = new NonScrollingLinearLayoutManager(popup, popup.context, LinearLayoutManager.VERTICAL, false);
                popup.stepAdapter = new CalculateStepAdapter(popup.context, stepList);
                (popup.recyclerView = (RecyclerView) popupView.findViewById(R.id.recycler_view)).setLayoutManager(layoutManager);
                popup.recyclerView.setHasFixedSize(true);
                popup.recyclerView.setAdapter(popup.stepAdapter);
                ((TextView) popupView.findViewById(R.id.bt_Back)).setOnClickListener(new PopupCloseListener(popup));

                // 结果
                if (!res.contains("/") && res.contains("_")) {
                    // Unlike the main screen, a whole-only result with "_" still gets a
                    // parenthesised line here, "(w)".
                    String w = res.substring(0, res.indexOf("_"));
                    popup.resultWhole.setText(w);
                    popup.stepResultPoint.setText("(" + w + ")");
                } else if (res.contains("/") && !res.contains("_")) {
                    String n = res.substring(0, res.indexOf("/"));
                    String d = substringAfter(res, "/", 1);
                    popup.resultNumerator.setText(n);
                    long num = StringHelpers.setTextAndParse(popup.resultDenominator, d, n);
                    long div = Long.valueOf(d);
                    appendQuotient(num, div, popup.decimalLength, newBuilderFrom("("), ")", popup.stepResultPoint);
                } else if (res.contains("/") && res.contains("_")) {
                    String w = res.substring(0, res.indexOf("_"));
                    String n = res.substring(res.indexOf("_") + 1, res.indexOf("/"));
                    String d = substringAfter(res, "/", 1);
                    popup.resultNumerator.setText(n);
                    long num = StringHelpers.setTextAndParse(popup.resultDenominator, d, n);
                    long div = Long.valueOf(d);
                    // Negative results follow calculate's rules: a lone "-" uses just the
                    // numerator over the denominator. Otherwise |whole| × denominator + numerator
                    // is passed with the "(-" prefix.
                    if (w.equals("-")) {
                        popup.resultWhole.setText("-");
                        appendQuotient(num, div, popup.decimalLength, newBuilderFrom("(-"), ")", popup.stepResultPoint);
                    } else if (w.contains("-")) {
                        long value = StringHelpers.setTextAndParse(popup.resultWhole, w, w);
                        appendQuotient(Math.abs(value) * div + num, div, popup.decimalLength, newBuilderFrom("(-"), ")", popup.stepResultPoint);
                    } else {
                        long value = StringHelpers.setTextAndParse(popup.resultWhole, w, w);
                        appendQuotient(Math.abs(value) * div + num, div, popup.decimalLength, newBuilderFrom("("), ")", popup.stepResultPoint);
                    }
                } else if (!res.contains("/") && !res.contains("_")) {
                    popup.resultWhole.setText(res);
                    popup.stepResultPoint.setText("(" + res + ")");
                }

                // 表达式
                if (!isEmpty(expr)) {
                    // The popup's expression views are emptied first, then filled the way
                    // showExpression fills the main rows, with "S" shown as " - ".
                    popup.firstWhole.setText("");
                    popup.firstNumerator.setText("");
                    popup.firstDenominator.setText("");
                    popup.stepSymbol.setText("");
                    popup.secondWhole.setText("");
                    popup.secondNumerator.setText("");
                    popup.secondDenominator.setText("");
                    if (expr.indexOf(" ") < 1) { // 只有一个分数
                        if (!expr.contains("/") && expr.contains("_")) {
                            String w = expr.substring(0, expr.indexOf("_"));
                            popup.firstWhole.setText(w);
                        } else if (expr.contains("/") && !expr.contains("_")) {
                            String n = expr.substring(0, expr.indexOf("/"));
                            String d = substringAfter(expr, "/", 1);
                            popup.firstNumerator.setText(n);
                            popup.firstDenominator.setText(d);
                        } else if (expr.contains("/") && expr.contains("_")) {
                            String w = expr.substring(0, expr.indexOf("_"));
                            String n = expr.substring(expr.indexOf("_") + 1, expr.indexOf("/"));
                            String d = substringAfter(expr, "/", 1);
                            popup.firstWhole.setText(w);
                            popup.firstNumerator.setText(n);
                            popup.firstDenominator.setText(d);
                        } else if (!expr.contains("/") && !expr.contains("_")) {
                            popup.firstWhole.setText(expr);
                        }
                    } else { // 有两个分数
                        String f1 = expr.substring(0, expr.indexOf(" "));
                        String f2 = substringAfter(expr, " ", 3);
                        String symbol = expr.substring(expr.indexOf(" ") + 1, expr.indexOf(" ") + 2);
                        popup.stepSymbol.setText(newBuilderFrom(" ").append(symbol.replace("S", "-")).append(" ").toString());
                        if (!f1.contains("/") && f1.contains("_")) {
                            String w = f1.substring(0, f1.indexOf("_"));
                            popup.firstWhole.setText(w);
                        } else if (f1.contains("/") && !f1.contains("_")) {
                            String n = f1.substring(0, f1.indexOf("/"));
                            String d = substringAfter(f1, "/", 1);
                            popup.firstNumerator.setText(n);
                            popup.firstDenominator.setText(d);
                        } else if (f1.contains("/") && f1.contains("_")) {
                            String w = f1.substring(0, f1.indexOf("_"));
                            String n = f1.substring(f1.indexOf("_") + 1, f1.indexOf("/"));
                            String d = substringAfter(f1, "/", 1);
                            popup.firstWhole.setText(w);
                            popup.firstNumerator.setText(n);
                            popup.firstDenominator.setText(d);
                        } else if (!f1.contains("/") && !f1.contains("_")) {
                            popup.firstWhole.setText(f1);
                        }
                        if (!f2.contains("/") && f2.contains("_")) {
                            String w = f2.substring(0, f2.indexOf("_"));
                            popup.secondWhole.setText(w);
                        } else if (f2.contains("/") && !f2.contains("_")) {
                            String n = f2.substring(0, f2.indexOf("/"));
                            String d = substringAfter(f2, "/", 1);
                            popup.secondNumerator.setText(n);
                            popup.secondDenominator.setText(d);
                        } else if (f2.contains("/") && f2.contains("_")) {
                            String w = f2.substring(0, f2.indexOf("_"));
                            String n = f2.substring(f2.indexOf("_") + 1, f2.indexOf("/"));
                            String d = substringAfter(f2, "/", 1);
                            popup.secondWhole.setText(w);
                            popup.secondNumerator.setText(n);
                            popup.secondDenominator.setText(d);
                        } else if (!f2.contains("/") && !f2.contains("_")) {
                            popup.secondWhole.setText(f2);
                        }
                    }
                }
                popup.popupWindow.setOnDismissListener(new PopupDismissRestorer(popup));
                break;

            }case R.id.conversion_return :finish();break;
            // Opens the history popup unless the previous opening was within 1000 ms. Every stored
            // FractionData record is read, sorted with CreateTimeDescComparator and shown through
            // FractionHistoryAdapter. A HistoryCallback is passed to the back, clear and item
            // listeners.
            case R.id.calculator_history:

                long time = System.currentTimeMillis();
                if (time -lastHistoryClickTime  > 1000){

                    lastHistoryClickTime = time;
                    HistoryPopupHelper historyPopup = new HistoryPopupHelper();
                    FractionHistoryHost host = new HistoryCallback();
                    historyPopup.context = this;
                    // history is created when the helper has none, then cleared, so the list holds
                    // only the records read below.
                    if (historyPopup.history == null) {
                        historyPopup.history = new ArrayList<>();
                    }
                    historyPopup.history.clear();
                    FractionDataHelper dataHelper = historyPopup.database = new FractionDataHelper(this);
                    List<FractionData> historyList = historyPopup.history;
                    List<FractionData> records = new ArrayList<>();
                    try {
                        // A query failure is printed and leaves records empty, so the popup opens
                        // with an empty list.
                        records.addAll(dataHelper.dao.queryForAll());
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    historyList.addAll(records);
                    Collections.sort(historyPopup.history, new CreateTimeDescComparator());
                    // The status bar follows theme_type in the student_pref preferences,
                    // defaulting to light.
                    FontLoader.setStatusBar(this, 0,
                            getSharedPreferences("student_pref", MODE_PRIVATE).getString("theme_type", "light").equals("light"));
                    View popupView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.fraction_pop_layout, null);
                    (historyPopup.popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                            .setBackgroundDrawable(new ColorDrawable(Color.parseColor("#1F3E1F")));
                    historyPopup.popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
                    historyPopup.popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
                    ((TextView) popupView.findViewById(R.id.bt_Back))
                            .setOnClickListener(new PopupConfirmListener(historyPopup, host));
                    // dimAlpha is static on HistoryPopupHelper and is set to 1.0 just before the
                    // FadeOutRunnable thread starts.
                    HistoryPopupHelper.dimAlpha = 1.0F;
                    new Thread(new FadeOutRunnable(historyPopup)).start();
                    historyPopup.adapterHolder = new FractionHistoryAdapter(this, historyPopup.history);
                    (historyPopup.recyclerView = (RecyclerView) popupView.findViewById(R.id.history_recycler_view))
                            .setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                    historyPopup.recyclerView.setHasFixedSize(true);
                    historyPopup.recyclerView.setAdapter(historyPopup.adapterHolder);
                    historyPopup.adapterHolder.listener = new ItemActionHandler(historyPopup, host);
                    ((TextView) popupView.findViewById(R.id.bt_Empty))
                            .setOnClickListener(new ClearHistoryListener(historyPopup, host));
                    ((RelativeLayout) popupView.findViewById(R.id.relativeLayout_record))
                            .setOnClickListener(new PopupDismissClickListener(historyPopup));
                    historyPopup.popupWindow.setOnDismissListener(new PopupDismissHandler(historyPopup));
                }
                break;

            // Ignores the key until the first operand has a whole part or both fraction parts,
            // and, when an operator is present, until the second operand does too. calculate then
            // applies its own checks, such as refusing a numerator without a denominator.
            case R.id.btn_equal_layout://等于号

                if (vibrateEnabled) vibrator.vibrate(50);

                if (!hasFirstWhole && (!hasFirstNumerator || !hasFirstDenominator))
                    return;
                if (hasOperator && !hasSecondWhole && (!hasSecondDenominator || !hasSecondNumerator))
                    return;
                calculate();
                break;


            // Hides the guide and stores fraction_guide=false, the flag onCreate reads to decide
            // whether to show it.
            case R.id.fraction_guide_layout:{

                fractionGuideLayout.setVisibility(View.GONE);
                preferences.prefs.edit().putBoolean("fraction_guide", false).apply();
                break;
            }

        }
    }

    /**
     * The history popup's host: picking a record loads its expression back into this screen.
     */
    public class HistoryCallback implements FractionHistoryHost {
        /**
         * Reference to the enclosing activity instance, the same object as FractionFragment.this.
         */
        public final FractionFragment fragment = FractionFragment.this;
    }
}
