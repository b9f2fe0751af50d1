/*
 * Renders an integral with four slots, upRoot, downRoot, rightRoot and varRoot, and serializes it
 * into convertResult.tag. appendLatex first checks the variable slot on its own. It then writes a
 * function-call form when CalcKeys.hyperbolic is set, and a bracketed "\integ" form otherwise; in
 * the bracketed case it also records just this integral's text in convertResult.hint. Cursor
 * movement between slots goes through the base-class group helpers with childGroups, whose order
 * (up, down, right, var) defines the slot sequence. Span entry uses the two ends of that order:
 * upRoot from the left, varRoot from the right. requestEditFocus seeds the variable slot with "X"
 * and leaves the cursor in upRoot.
 */
package app.latex.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.calendar.model.CalcKeys;
import app.calendar.model.ViewState;
import app.util.Helpers;
import app.util.StringHelpers;
import app.util3.FontLoader;
import app.util3.FormulaManager;

import com.xmovlot.studentcomputers1.R;

import java.util.ArrayList;
import java.util.List;

public class LatexIntegral extends BaseEquationView {

    public RelativeLayout integRoot;
    public LinearLayout upRoot;
    public LinearLayout downRoot;
    public LinearLayout rightRoot;
    public LinearLayout varRoot;
    public TextView equationText;

    /**
     * The order matters: moveLeftInGroups and moveRightInGroups receive this list, and the
     * constructor fills it as up, down, right, var.
     */
    public List<ViewGroup> childGroups = new ArrayList<>();
    /**
     * Kept so that requestEditFocus can pass it to Helpers.typeFormula.
     */
    public Context context;

    /**
     * Levels 1 and 2 each inflate their own layout.
     */
    public LatexIntegral(Context context, int mode) {
        super(context, mode);
        this.context = context;

        if (this.level == 1) {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_integ_1, this);
        } else if (this.level == 2) {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_integ_2, this);
        }

        equationText = (TextView) findViewById(R.id.tv_equation);

        integRoot = (RelativeLayout) findViewById(R.id.integ_root);
        upRoot = (LinearLayout) findViewById(R.id.integ_up_root);
        downRoot = (LinearLayout) findViewById(R.id.integ_down_root);
        rightRoot = (LinearLayout) findViewById(R.id.integ_right_root);
        varRoot = (LinearLayout) findViewById(R.id.integ_var);
        initSlot(integRoot, false, true);
        initSlot(upRoot, true, false);

        initSlot(downRoot, false, false);
        initSlot(rightRoot, false, false);

        initSlot(varRoot, false, false);

        childGroups.add(upRoot);
        childGroups.add(downRoot);
        childGroups.add(rightRoot);
        childGroups.add(varRoot);
        equationText.setTypeface(FontLoader.getTypeface(getContext()));

    }

    @Override
    public void appendLatex(ViewState convertResult) {
        // The variable slot is converted separately before anything is appended. It must stay
        // focused and be exactly one of the characters a, b, c, k, m, X, Y or Z: "X" passes, while
        // "XY" or an empty result fails.
        ViewState varResult = convertSlot(varRoot);
        if (!varResult.focused || !varResult.tag.matches("[abckmXYZ]{1}")) {
            // On failure the whole tag, including text built before this integral, is replaced by
            // the error string resource. focused is cleared and checked is set, so the caller sees
            // the failure.
            convertResult.tag = getContext().getString(R.string.integ_right_var_range);
            convertResult.focused = false;
            convertResult.checked = true;
            return;
        }
        String integStr;
        // The hyperbolic order is "(integrate(", rightRoot, ",(", varRoot, ",", downRoot, ",",
        // upRoot, ")))". This branch returns before hint is set.
        if (CalcKeys.hyperbolic) {
            convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "(integrate(");
            appendSlot(rightRoot, convertResult);
            if (!convertResult.focused)
                return;
            convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, ",(");
            appendSlot(varRoot, convertResult);
            if (!convertResult.focused)
                return;
            convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, ",");
            appendSlot(downRoot, convertResult);
            if (!convertResult.focused)
                return;
            convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, ",");
            appendSlot(upRoot,convertResult);
            if (!convertResult.focused)
                return;

            convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, ")))");
            return;
        } else {
            String integ = "";
            // Saves the tag as it was before this integral, so this integral's own part can be cut
            // out at the end.
            integ = convertResult.tag;

            // "\integ" goes before "[" unless inverse is set. In that case it moves to just before
            // downRoot's text: "[", var, ",", up, ",", "\integ", down, "]", "{", right, "}".
            if (!CalcKeys.inverse) {
                convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "\\integ");
            }
            convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "[");

            appendSlot(varRoot, convertResult);
            StringHelpers.logDebugBuilder(new StringBuilder().append("convertResult.message=="), convertResult.tag, "zxr");
            // Early returns here leave hint at its previous value.
            if (!convertResult.focused) {
                return;
            }

            convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, ",");
            appendSlot(upRoot, convertResult);
            StringHelpers.logDebugBuilder(new StringBuilder().append("convertResult.message=="), convertResult.tag, "zxr");
            if (!convertResult.focused) {
                return;
            }

            convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, ",");

            if (CalcKeys.inverse) {
                convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "\\integ");
            }
            appendSlot(downRoot, convertResult);
            if (!convertResult.focused) {
                return;
            }

            convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "]");

            convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "{");

            appendSlot(rightRoot, convertResult);
            if (!convertResult.focused) {
                return;
            }

            // The cut below starts at integ.length() + 1, so it drops the earlier text plus one
            // more character. For example, with 5 characters of earlier text the slice begins at
            // index 6.
            convertResult.tag = StringHelpers.appendPair(new StringBuilder(), convertResult.tag, "}");
            // Only the part appended by this integral, without the preceding text
           integStr = convertResult.tag.substring(integ.length() + 1);
            Log.d("zxr","vvv integStr=="+integStr);
        }
        // Reached only on the non-hyperbolic path, after all four slots kept focused.
        convertResult.hint=integStr;


    }

    /**
     * Delegates to BaseEquationView.distanceFor with integRoot and this view's level.
     */
    public int getMiddleBottomDistance() {
        int distance;
        distance = BaseEquationView.distanceFor(integRoot, level);
        return distance;
    }

    /**
     * Focuses varRoot before typing, so the "X" is typed while that slot has focus. Focus then
     * moves to upRoot for the next input.
     */
    @Override
    public void requestEditFocus() {
        onClick(varRoot);
        Helpers.typeFormula(context,"X");
        onClick(upRoot);
    }

    /**
     * Entering from the right starts at the end of varRoot, the last group in childGroups. A slot
     * with at most one child is only focused.
     */
    @Override
    public void moveCursorLeftBySpan() {
        Log.d("zxr", "changeCursorToLeftBySpan");
        if (varRoot.getChildCount() <= 1)
            onClick(varRoot);
        else {
            View child = StringHelpers.childFromEnd(varRoot, 1);
            if (child instanceof BaseEquationView) {
                ((BaseEquationView) child).moveCursorLeftBySpan();
            } else if (child instanceof CharacterView) {
                FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(varRoot.getId()), varRoot.getChildCount(), getLevel() + 1);
            }
        }
    }


    /**
     * Delegates to the base helper with childGroups, so the list order decides where the cursor
     * goes.
     */
    @Override
    public void moveCursorLeftTo(String lastNumberViewId) {
        moveLeftInGroups(lastNumberViewId, childGroups);
    }

    @Override
    public void moveCursorRightTo(String firstNumberViewId) {
        Log.d("zxr", "changeCursorToRightByDown");
        moveRightInGroups(firstNumberViewId, childGroups);
    }

    /**
     * Entering from the left starts at index 1 of upRoot, the first group in childGroups.
     */
    @Override
    public void moveCursorRightBySpan() {
        Log.d("zxr", "changeCursorToRightBySpan");
        if (upRoot.getChildCount() <= 1)
            onClick(upRoot);
        else {
            View child = upRoot.getChildAt(1);
            if (child instanceof BaseEquationView) {
                ((BaseEquationView) child).moveCursorRightBySpan();
            } else if (child instanceof CharacterView) {
                FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(upRoot.getId()), 1, getLevel() + 1);
            }
        }
    }

    /**
     * Sets the bottom padding to distance and the other three paddings to 0.
     */
    @Override
    public void setMiddleBottomDistance(int distance) {
        setPadding(0, 0, 0, distance);
    }
}
