/*
 * Builds a power formula element with a single editable slot. It inflates its layout, registers
 * the root and the left slot with initSlot, and gives both labels the FontLoader typeface.
 * appendLatex writes an opening fragment into the shared ViewState.tag, lets the slot add its own
 * content, and closes the fragment only while result.focused stays true. The span methods click
 * the slot when it is effectively empty, or else hand the cursor to the child at the slot's edge.
 * moveCursorLeftTo and moveCursorRightTo hand placement outside this view to FormulaManager.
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

/**
 * 功能：y的x次方
 */
public class EquationFunctionView extends BaseEquationView {

    public RelativeLayout equationRoot;
    public TextView equationText;
    public TextView labelText;
    public LinearLayout equationLeftRoot;

    public EquationFunctionView(Context context, int viewType) {
        super(context, viewType);
        // Both branches inflate the same resource, so level does not change the layout here.
        if (this.level == 1) {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_function_five_1, this);//实例化视图
        } else {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_function_five_1, this);
        }

        equationText = findViewById(R.id.tv_equation);//公式文本
        labelText = findViewById(R.id.tv1);
        equationRoot = findViewById(R.id.equation_root);//根布局
        equationLeftRoot = findViewById(R.id.equation_left_root);
        // The root and the left slot are registered with opposite flag pairs.
        initSlot(equationRoot, false, true);
        initSlot(equationLeftRoot, true, false);

        equationText.setTypeface(FontLoader.getTypeface(getContext()));
        labelText.setTypeface(FontLoader.getTypeface(getContext()));
    }

    @Override
    public void appendLatex(ViewState result) {
        // Each step replaces result.tag with what appendPair builds from the current tag and the
        // fragment.
        result.tag = StringHelpers.appendPair(new StringBuilder(), result.tag,  "Y=\\power[");
        appendSlot(equationLeftRoot, result);
        StringHelpers.logDebugBuilder(new StringBuilder().append("convertResult.message=="), result.tag, "zxr");
        // If the slot conversion cleared focused, the tag is left open with no closing fragment.
        // For a slot that adds 2, a focused result ends with Y=\power[2]{X}.
        if (!result.focused) {
            return;
        }
        result.tag = StringHelpers.appendPair(new StringBuilder(), result.tag,  "]{X}");
    }

    @Override
    public void moveCursorLeftBySpan(){
        // A child count of one or less counts as an empty slot, so the cursor is placed by
        // clicking the slot itself.
        if (equationLeftRoot.getChildCount() <= 1) {
            onClick(equationLeftRoot);
        } else {
            View child = StringHelpers.childFromEnd(equationLeftRoot, 1);
            if(child instanceof BaseEquationView){
                ((BaseEquationView) child).moveCursorLeftBySpan();
            }else  if(child instanceof CharacterView){
                // A plain character at the edge puts the new cursor at index getChildCount(),
                // after the last child, one level deeper than this view.
                FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(equationLeftRoot.getId()), equationLeftRoot.getChildCount(), getLevel() + 1);
            }
        }
    }
    @Override
    public void moveCursorLeftTo(String where) {
        FormulaManager.getInstance().insertAfterView(this);
    }
    @Override
    public void moveCursorRightTo(String where) {
        FormulaManager.getInstance().insertBeforeView(this);
    }

    @Override
    public void moveCursorRightBySpan(){
        // Mirrors moveCursorLeftBySpan from the start: index 1 is the first child entered, and index 0 is
        // skipped.
        if (equationLeftRoot.getChildCount() <= 1) {
            onClick(equationLeftRoot);
        } else {
            View child = equationLeftRoot.getChildAt(1);
            if(child instanceof BaseEquationView){
                ((BaseEquationView) child).moveCursorRightBySpan();
            }else  if(child instanceof CharacterView){
                // The cursor is inserted at index 1, directly after child 0, which is never used
                // as a target.
                FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(equationLeftRoot.getId()),1, getLevel() + 1);
            }
        }
    }

    @Override
    public void setMiddleBottomDistance(int distance) {
        // This replaces all padding, so the left, top and right padding become zero.
        setPadding(0,0,0,distance);
    }
}
