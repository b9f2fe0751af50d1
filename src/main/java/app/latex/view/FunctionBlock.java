/*
 * Renders a function name in front of one bracketed argument slot, horizontalRoot. The constructor
 * inflates a layout chosen by nesting level and sets the name when one is given. appendLatex
 * writes a backslash, the name and then the argument in braces. Moving the cursor into the block
 * enters the argument slot. Leaving sideways calls FormulaManager to place the cursor beside the
 * block, because there is no second slot.
 */
package app.latex.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calendar.model.ViewState;
import app.util3.FontLoader;
import app.util3.FormulaManager;

import com.xmovlot.studentcomputers1.R;

/**
 * Block of a named function applied to a bracketed argument
 */
public class FunctionBlock extends BaseEquationView {
    public LinearLayout root, horizontalRoot;
    public TextView leftBracket, rightBracket;
    public TextView text;
    public FunctionBlock(Context context, int type, String str) {
        super(context, type);
        if (this.level == 1) {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_sct_1, this);
        } else if (this.level == 2) {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_sct_2, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_sct_3, this);
        }
        this.root = (LinearLayout) findViewById(R.id.sct_root);
        this.text = (TextView) findViewById(R.id.sct_text);
        this.horizontalRoot = (LinearLayout) findViewById(R.id.sct_horizontal_root);
        this.leftBracket = (TextView) findViewById(R.id.sct_left_bracket);
        this.rightBracket = (TextView) findViewById(R.id.sct_right_bracket);
        initSlot(root, false, true);
        initSlot(horizontalRoot, true, false);
        text.setTypeface(FontLoader.getTypeface(getContext()));

        // A null or empty str keeps whatever text the layout provides, and appendLatex rejects the
        // block if that text is empty.
        if (!TextUtils.isEmpty(str)) {
            this.text.setText(str);
        }
    }

    public int getMiddleBottomDistance() {
        // The name label's bottom padding serves as this block's distance, so
        // setUnificationBottomPadding also changes the value returned here.
        return text.getPaddingBottom();
    }

    @Override
    public void setMiddleBottomDistance(int height) {
        setPadding(0, 0, 0, height);
    }

    @Override
    public void moveCursorLeftBySpan() {
        if (this.horizontalRoot.getChildCount() <= 1) {
            onClick(this.horizontalRoot);
            return;
        }
        View view = this.horizontalRoot.getChildAt(this.horizontalRoot.getChildCount() - 1);
        BaseEquationView block;
        if (view instanceof BaseEquationView) {
            block = (BaseEquationView) view;
            block.moveCursorLeftBySpan();
        } else if (view instanceof CharacterView) {
            FormulaManager.getInstance().addFormulaView(this.formulaName, getResources().getResourceEntryName(this.horizontalRoot.getId()), this.horizontalRoot.getChildCount(), getLevel() + 1);
        }
    }

    @Override
    public void moveCursorLeftTo(String param1) {
        // There is only one slot, so param1 is ignored and the cursor always leaves the block.
        FormulaManager.getInstance().insertAfterView(this);
    }

    @Override
    public void moveCursorRightTo(String param1) {
        FormulaManager.getInstance().insertBeforeView(this);
    }

    @Override
    public void moveCursorRightBySpan() {
        if (this.horizontalRoot.getChildCount() <= 1) {
            onClick(this.horizontalRoot);
            return;
        }
        View view = this.horizontalRoot.getChildAt(1);
        BaseEquationView block;
        if (view instanceof BaseEquationView) {
            block = (BaseEquationView) view;
            block.moveCursorRightBySpan();
        } else if (view instanceof CharacterView) {
            FormulaManager.getInstance().addFormulaView(this.formulaName, getResources().getResourceEntryName(this.horizontalRoot.getId()), 1, getLevel() + 1);
        }
    }

    @Override
    public void appendLatex(ViewState value) {
        final String content = text.getText().toString();
        if (TextUtils.isEmpty(content)) {
            value.tag= getContext().getString(R.string.formula_function_null);
            value.focused = false;
            return;
        }
        value.tag= value.tag+"\\" + content;
        value.tag = value.tag + "{";
        appendSlot(this.horizontalRoot, value);
        if (!value.focused) {
            return;
        }
        value.tag = value.tag + "}";
    }

    @Override
    public void setUnificationBottomPadding(int padding) {
        text.setPadding(0, 0, 0, padding);
        leftBracket.setPadding(0, 0, 0, padding);
        rightBracket.setPadding(0, 0, 0, padding);
    }
}
