/*
 * Builds an equation element with two input slots. Its markup pairs a \power[X]{2} term with the
 * first slot and a \power[Y]{2} term with the second, joins them with "-", and ends with "=1". The
 * constructor inflates one fixed layout and registers the root and both slots through initSlot.
 * appendLatex walks the left slot before the right, and the cursor methods move focus between the
 * slots, into nested equation views, or out through FormulaManager. The static CalcKeys flags
 * choose the output form, and getMiddleBottomDistance relies on measured heights.
 */
package app.latex.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.calendar.model.CalcKeys;
import app.calendar.model.ViewState;
import app.util.StringHelpers;
import app.util3.FormulaManager;

import com.xmovlot.studentcomputers1.R;

public class LatexFunctionElevenView extends BaseEquationView {

    /**
     * Despite the names, upperLayout holds equation_left_root and lowerLayout holds
     * equation_right_root, and the cursor methods enter upperLayout first when coming from the
     * left.
     */
    public LinearLayout rootLayout, upperLayout, lowerLayout;


    public LatexFunctionElevenView(Context context, int kind) {
        super(context, kind);
        // Both branches inflate the same layout, so level does not change this view's layout.
        if (level == 1) {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_function_eleven_1, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_function_eleven_1, this);
        }
        rootLayout = (LinearLayout) this.findViewById(R.id.equation_root);
        upperLayout = (LinearLayout) this.findViewById(R.id.equation_left_root);
        lowerLayout = (LinearLayout) this.findViewById(R.id.equation_right_root);
        initSlot(rootLayout, false, true);
        initSlot(upperLayout, true, false);
        initSlot(lowerLayout, false, false);

    }

    @Override
    public void appendLatex(ViewState result) {
        // For slot outputs a and b, with no flag set the markup is
        // "\frac[\power[X]{2}]{a}-\frac[\power[Y]{2}]{b}=1". With hyperbolic it is
        // "(\power[X]{2}/a)-(\power[Y]{2}/b)=1", and with inverse alone
        // "\power[X]{2}/a-\power[Y]{2}/b=1". Hyperbolic is tested first, so it wins when both
        // flags are set.
        if(CalcKeys.hyperbolic) {
            result.tag = StringHelpers.appendPair(new StringBuilder(),result.tag,  "(");
        }else {
            if(!CalcKeys.inverse) {
                result.tag = StringHelpers.appendPair(new StringBuilder(),result.tag,  "\\frac");
                result.tag = StringHelpers.appendPair(new StringBuilder(),result.tag,  "[");
            }
        }
        result.tag = StringHelpers.appendPair(new StringBuilder(),result.tag,  "\\power");
        result.tag = StringHelpers.appendPair(new StringBuilder(),result.tag,  "[X]");
        result.tag = StringHelpers.appendPair(new StringBuilder(),result.tag,  "{2}");
        if(CalcKeys.inverse || CalcKeys.hyperbolic) {
            result.tag = StringHelpers.appendPair(new StringBuilder(),result.tag,  "/");
        }else {
            result.tag = StringHelpers.appendPair(new StringBuilder(),result.tag,  "]{");
        }
        appendSlot(upperLayout, result);
        // Debug log of the markup built up to and including the left slot.
        StringHelpers.logDebugBuilder(new StringBuilder().append("convertResult.message=="), result.tag, "zxr");
        // A false result.focused after the left slot stops serialisation here, so "-", the Y term
        // and "=1" are not written.
        if (!result.focused) return;
        if(CalcKeys.hyperbolic) {
            result.tag = StringHelpers.appendPair(new StringBuilder(),result.tag,  ")");
        }else {
            if(!CalcKeys.inverse) {
                result.tag = StringHelpers.appendPair(new StringBuilder(),result.tag,  "}");
            }
        }
        result.tag = StringHelpers.appendPair(new StringBuilder(),result.tag,  "-");
        if(CalcKeys.hyperbolic) {
            result.tag = StringHelpers.appendPair(new StringBuilder(),result.tag,  "(");
        }else {
            if(!CalcKeys.inverse) {
                result.tag = StringHelpers.appendPair(new StringBuilder(),result.tag,  "\\frac");
                result.tag = StringHelpers.appendPair(new StringBuilder(),result.tag,  "[");
            }
        }
        result.tag = StringHelpers.appendPair(new StringBuilder(),result.tag,  "\\power");
        result.tag = StringHelpers.appendPair(new StringBuilder(),result.tag,  "[Y]");
        result.tag = StringHelpers.appendPair(new StringBuilder(),result.tag,  "{2}");
        if(CalcKeys.inverse || CalcKeys.hyperbolic) {
            result.tag = StringHelpers.appendPair(new StringBuilder(),result.tag,  "/");
        }else {
            result.tag = StringHelpers.appendPair(new StringBuilder(),result.tag,  "]{");
        }
        appendSlot(lowerLayout, result);
        // Here the same early exit skips only the right slot's closing token and "=1".
        if (!result.focused) return;
        if(CalcKeys.hyperbolic) {
            result.tag = StringHelpers.appendPair(new StringBuilder(),result.tag,  ")");
        }else {
            if(!CalcKeys.inverse) {
                result.tag = StringHelpers.appendPair(new StringBuilder(),result.tag,  "}");
            }
        }
        result.tag = StringHelpers.appendPair(new StringBuilder(),result.tag,  "=1");
    }

    public int getMiddleBottomDistance() {
        DisplayMetrics dm = rootLayout.getResources().getDisplayMetrics();
        // The taller slot sets the offset: slot heights of 60 and 90 px with a line height of 40
        // give max(60, 90) - 40 / 2 = 70.
        int distance = Math.max(upperLayout.getMeasuredHeight(), lowerLayout.getMeasuredHeight()) - lineHeight(dm,level) / 2;
        return distance;
    }

    @Override
    public void moveCursorLeftBySpan() {
        // Entry from the right: a right slot with at most one child is clicked directly. Otherwise
        // childFromEnd at offset 1 either takes the cursor recursively or, if it is a character,
        // makes FormulaManager place the cursor at the slot's child count one level deeper.
        if (lowerLayout.getChildCount() <= 1) {
            onClick(lowerLayout);
        } else {
            View child = StringHelpers.childFromEnd(lowerLayout, 1);
            if (child instanceof BaseEquationView) {
                BaseEquationView equationView = (BaseEquationView) child;
                equationView.moveCursorLeftBySpan();
            } else if (child instanceof CharacterView) {
                FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(lowerLayout.getId()), lowerLayout.getChildCount(), getLevel() + 1);
            }
        }
    }

    @Override
    public void moveCursorLeftTo(String resourceName) {
        // Leaving the right slot to the left moves to the end of the left slot; leaving the left
        // slot exits through insertAfterView. Names that match neither slot do nothing.
        if(StringHelpers.resourceEntryNameEquals(lowerLayout,getResources(), resourceName)) {
            if(upperLayout.getChildCount() <= 1){
                onClick(upperLayout);
            }else {
                View child = StringHelpers.childFromEnd(upperLayout,1);
                if(child instanceof BaseEquationView) {
                    BaseEquationView equationView = (BaseEquationView) child;
                    equationView.moveCursorLeftBySpan();
                }else if(child instanceof CharacterView) {
                    FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(upperLayout.getId()), upperLayout.getChildCount(), getLevel()+1);
                }
            }
        }else if(StringHelpers.resourceEntryNameEquals(upperLayout,getResources(), resourceName)) {
            FormulaManager.getInstance().insertAfterView(this);
        }
    }

    @Override
    public void moveCursorRightTo(String resourceName) {
        // Leaving the left slot to the right enters the right slot at its start through the child
        // at index 1; leaving the right slot exits through insertBeforeView.
        if(StringHelpers.resourceEntryNameEquals(upperLayout,getResources(), resourceName)) {
            if(lowerLayout.getChildCount() <= 1){
                onClick(lowerLayout);
            }else {
                View child = lowerLayout.getChildAt(1);
                if(child instanceof BaseEquationView) {
                    BaseEquationView equationView = (BaseEquationView) child;
                    equationView.moveCursorRightBySpan();
                }else if(child instanceof CharacterView) {
                    FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(lowerLayout.getId()), 1, getLevel()+1);
                }
            }
        }else if(StringHelpers.resourceEntryNameEquals(lowerLayout,getResources(), resourceName)){
            FormulaManager.getInstance().insertBeforeView(this);
        }
    }

    @Override
    public void moveCursorRightBySpan() {
        // Entry from the left: the left slot is clicked when it has at most one child. Otherwise
        // its child at index 1 decides, and a character child puts the cursor at position 1.
        if(upperLayout.getChildCount() <= 1){
            onClick(upperLayout);
        }else {
            View child = upperLayout.getChildAt(1);
            if(child instanceof BaseEquationView) {
                BaseEquationView equationView = (BaseEquationView) child;
                equationView.moveCursorRightBySpan();
            }else if(child instanceof CharacterView) {
                FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(upperLayout.getId()), 1, getLevel()+1);
            }
        }
    }

    @Override
    public void setMiddleBottomDistance(int middleBottomDistance) {
        // Sets only bottom padding and resets the other three sides to zero.
        setPadding(0,0,0,middleBottomDistance);
    }

}
