/*
 * Renders "Y=" over a single editable slot with X, and builds its text in one of two forms picked
 * by the static CalcKeys.hyperbolic flag: "Y=(" slot ")/X" when the flag is set, and "Y=\\frac["
 * slot "]{X}" otherwise. Because there is only one slot, the BySpan moves enter that slot from
 * either end, and the To moves always leave the view through FormulaManager.
 */
package app.latex.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.calendar.model.CalcKeys;
import app.calendar.model.ViewState;
import app.util.StringHelpers;
import app.util3.FontLoader;
import app.util3.FormulaManager;

import com.xmovlot.studentcomputers1.R;

public class LatexFunctionTwoView extends BaseEquationView {
    public RelativeLayout equationRoot;
    public LinearLayout upRoot;
    public TextView xText;
    public TextView equationText;

    public LatexFunctionTwoView(Context context, int i) {
        super(context, i);
        if (this.level == 1) {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_function_two_1, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_function_two_1, this);
        }
        this.equationText = (TextView) findViewById(R.id.tv_equation);
        this.equationRoot = (RelativeLayout) findViewById(R.id.equation_root);
        this.upRoot = (LinearLayout) findViewById(R.id.equation_up_root);
        initSlot(this.equationRoot, false, true);
        initSlot(this.upRoot, true, false);
        this.equationText.setTypeface(FontLoader.getTypeface(getContext()));
        this.xText = (TextView) findViewById(R.id.tv_x);
    }

    @Override
    public void appendLatex(ViewState viewState) {
        // The slot's contribution sits between the fixed pieces; if appendSlot leaves focused
        // false, the closing text is not added and the tag ends at the slot.
        viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "Y=");
        if (CalcKeys.hyperbolic) {
            viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "(");
            appendSlot(this.upRoot, viewState);
            if (!viewState.focused) {
                return;
            }
            viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, ")/X");
            return;
        }
        viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "\\frac");
        viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "[");
        appendSlot(this.upRoot, viewState);
        if (!viewState.focused) {
            return;
        }
        viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "]");
        viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "{X}");
    }

    public int getMiddleBottomDistance() {
        DisplayMetrics displayMetrics = this.equationRoot.getResources().getDisplayMetrics();
        // Uses the measured height, so the result only means something after a measure pass.
        // Example: xText measured at 60 px with a lineHeight of 40 px for this level gives 60 - 20
        // = 40; integer division drops a half, so a lineHeight of 41 also subtracts 20.
        return this.xText.getMeasuredHeight() - (BaseEquationView.lineHeight(displayMetrics, this.level) / 2);
    }

    /**
     * Entering from the right: a slot with one child or none is focused whole. Otherwise the child
     * from childFromEnd(upRoot, 1) takes the move, or, if it is a CharacterView, the cursor goes
     * to position getChildCount() one level deeper.
     */
    @Override
    public void moveCursorLeftBySpan() {
        if (this.upRoot.getChildCount() <= 1) {
            this.onClick(this.upRoot);
        } else {
            View child = StringHelpers.childFromEnd(this.upRoot, 1);
            if (child instanceof BaseEquationView) {
                ((BaseEquationView) child).moveCursorLeftBySpan();
            } else if (child instanceof CharacterView) {
                FormulaManager.getInstance().addFormulaView(this.formulaName, this.getResources().getResourceEntryName(this.upRoot.getId()), this.upRoot.getChildCount(), this.getLevel() + 1);
            }
        }
    }

    /**
     * str is ignored: upRoot is the only slot, so leaving it to the left always exits the view
     * through insertAfterView.
     */
    @Override
    public void moveCursorLeftTo(String str) {
        FormulaManager.getInstance().insertAfterView(this);
    }

    /**
     * With a single slot, leaving it to the right always exits through insertBeforeView.
     */
    @Override
    public void moveCursorRightTo(String str) {
        FormulaManager.getInstance().insertBeforeView(this);
    }

    /**
     * Same as the left move but from the start: it looks at the child at index 1, and a
     * CharacterView puts the cursor at position 1.
     */
    @Override
    public void moveCursorRightBySpan() {
        if (this.upRoot.getChildCount() <= 1) {
            this.onClick(this.upRoot);
        } else {
            View child = this.upRoot.getChildAt(1);
            if (child instanceof BaseEquationView) {
                ((BaseEquationView) child).moveCursorRightBySpan();
            } else if (child instanceof CharacterView) {
                FormulaManager.getInstance().addFormulaView(this.formulaName, this.getResources().getResourceEntryName(this.upRoot.getId()), 1, this.getLevel() + 1);
            }
        }
    }

    /**
     * Only the bottom padding is set; the other sides are reset to 0.
     */
    @Override
    public void setMiddleBottomDistance(int distance) {
        this.setPadding(0,0,0,distance);

    }
}
