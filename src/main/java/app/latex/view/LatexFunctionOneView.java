/*
 * Builds an equation element with two input slots and two text labels, serialised as "Y=", the
 * first slot, "X", then the second slot. The constructor inflates one fixed layout, registers the
 * RelativeLayout root and both slots through initSlot, and applies FontLoader's typeface to the
 * labels. The cursor methods follow the same left-then-right slot order as appendLatex, and
 * getMiddleBottomDistance always reports 0.
 */
package app.latex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.calendar.model.ViewState;
import app.util.StringHelpers;
import app.util3.FontLoader;
import app.util3.FormulaManager;

import com.xmovlot.studentcomputers1.R;

public class LatexFunctionOneView extends BaseEquationView {

    /**
     * upperLayout is equation_left_root and lowerLayout is equation_right_root, and the cursor
     * methods enter upperLayout first when coming from the left.
     */
    public LinearLayout upperLayout, lowerLayout;
    /**
     * A layout missing tv_equation or tv1 leaves a null field that the constructor's setTypeface
     * calls then dereference.
     */
    public TextView equationText,labelText;
    public RelativeLayout rootLayout;

    public LatexFunctionOneView(Context context, int kind) {
        super(context, kind);
        // Both branches inflate the same layout, so level has no effect here.
        if (level == 1) {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_function_one_1, this);
        } else {

            LayoutInflater.from(context).inflate(R.layout.layout_latex_function_one_1, this);
        }
        equationText = (TextView) this.findViewById(R.id.tv_equation);
        labelText = (TextView) this.findViewById(R.id.tv1);
        rootLayout = (RelativeLayout) this.findViewById(R.id.equation_root);
        upperLayout = (LinearLayout) this.findViewById(R.id.equation_left_root);
        lowerLayout = (LinearLayout) this.findViewById(R.id.equation_right_root);
        initSlot(rootLayout, false, true);
        initSlot(upperLayout, true, false);
        initSlot(lowerLayout, false, false);
        equationText.setTypeface(FontLoader.getTypeface(getContext()));
        labelText.setTypeface(FontLoader.getTypeface(getContext()));

    }

    @Override
    public void appendLatex(ViewState result) {
        // For slot outputs a and b the markup is "Y=aXb". No CalcKeys flag is read, so this form
        // never changes.
        result.tag = StringHelpers.appendPair(new StringBuilder(),result.tag,  "Y=");
        appendSlot(upperLayout, result);
        StringHelpers.logDebugBuilder(new StringBuilder().append("convertResult.message=="), result.tag, "zxr");
        // If the left slot leaves result.focused false, the "X" token and the right slot are
        // skipped.
        if (!result.focused) return;
        result.tag = StringHelpers.appendPair(new StringBuilder(),result.tag,  "X");
        appendSlot(lowerLayout, result);
        if (!result.focused) return;

    }

    public int getMiddleBottomDistance() {
        // No offset is derived from slot heights or line height here, unlike the computed value in
        // the other views.
        return 0;
    }

    @Override
    public void moveCursorLeftBySpan() {
        // Entry from the right: the right slot is clicked when it has at most one child. Otherwise
        // childFromEnd at offset 1 recurses into a nested equation view, or for a character has
        // FormulaManager place the cursor at the slot's child count one level deeper.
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
        // Leaving the right slot to the left lands at the end of the left slot; leaving the left
        // slot exits through insertAfterView.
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
        // Entry from the left uses the left slot's child at index 1, and a character child puts
        // the cursor at position 1.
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
        // Only bottom padding is set, so the other sides become zero.
        setPadding(0,0,0,middleBottomDistance);
    }

}
