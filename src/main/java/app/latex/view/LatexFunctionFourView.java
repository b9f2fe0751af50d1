/*
 * Renders an equation built from three editable slots: fixed text "Y=", then the left slot,
 * "\\power[X", the middle slot, "]{2}", and the right slot. appendLatex walks the slots in that
 * order and extends viewState.tag with each fixed piece and each slot's contribution, stopping as
 * soon as a slot leaves viewState.focused false. The cursor methods follow the same left, middle,
 * right order. The BySpan variants enter the view from one end. The To variants receive the entry
 * name of the slot being left and either pick the neighbouring slot or hand the cursor back to
 * FormulaManager with this view.
 */
package app.latex.view;

import android.content.Context;
import android.content.res.Resources;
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

public class LatexFunctionFourView extends BaseEquationView {
    public RelativeLayout equationRoot;
    public LinearLayout leftRoot;
    public LinearLayout middleRoot;
    public LinearLayout rightRoot;
    public TextView equationText;
    public TextView firstText;
    public TextView secondText;

    public LatexFunctionFourView(Context context, int i) {
        super(context, i);
        if (this.level == 1) {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_function_four_1, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_function_four_1, this);
        }
        // These lookups assume the inflated layout holds all seven ids; if one is missing, its
        // field stays null and the initSlot or setTypeface call that uses it fails.
        this.equationText = (TextView) findViewById(R.id.tv_equation);
        this.firstText = (TextView) findViewById(R.id.tv1);
        this.secondText = (TextView) findViewById(R.id.tv2);
        this.equationRoot = (RelativeLayout) findViewById(R.id.equation_root);
        this.leftRoot = (LinearLayout) findViewById(R.id.equation_left_root);
        this.middleRoot = (LinearLayout) findViewById(R.id.equation_middle_root);
        this.rightRoot = (LinearLayout) findViewById(R.id.equation_right_root);
        initSlot(this.equationRoot, false, true);
        initSlot(this.leftRoot, true, false);
        initSlot(this.middleRoot, false, false);
        initSlot(this.rightRoot, false, false);
        this.equationText.setTypeface(FontLoader.getTypeface(getContext()));
        this.firstText.setTypeface(FontLoader.getTypeface(getContext()));
        this.secondText.setTypeface(FontLoader.getTypeface(getContext()));
    }

    @Override
    public void appendLatex(ViewState viewState) {
        // Each step rebuilds viewState.tag from its current value plus one fixed piece, so the
        // pieces land in the order Y=, left, \\power[X, middle, ]{2}, right.
        viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "Y=");
        appendSlot(this.leftRoot, viewState);
        // Logs the partial tag after the left slot, under the tag "zxr".
        StringHelpers.logDebugBuilder(new StringBuilder().append("convertResult.message=="), viewState.tag, "zxr");
        // appendSlot can leave focused false; returning here keeps the remaining fixed text and
        // slots out of the tag.
        if (!viewState.focused) {
            return;
        }
        viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "\\power[X");
        appendSlot(this.middleRoot, viewState);
        if (!viewState.focused) {
            return;
        }
        viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "]{2}");
        appendSlot(this.rightRoot, viewState);
        if (!viewState.focused) {
            return;
        }
    }

    @Override
    public void setMiddleBottomDistance(int distance) {
        // Only the bottom padding is set; the left, top and right padding are reset to 0 on every
        // call.
        this.setPadding(0,0,0,distance);
    }

    /**
     * Entering from the right: if the right slot holds one child or none, onClick focuses it as a
     * whole. Otherwise the child from childFromEnd(rightRoot, 1) decides. A nested equation takes
     * the move itself, and a CharacterView makes FormulaManager place the cursor at position
     * getChildCount() in this slot, one level deeper than this view.
     */
    @Override
    public void moveCursorLeftBySpan() {
        if (this.rightRoot.getChildCount() <= 1) {
            this.onClick(this.rightRoot);
        } else {
            View child = StringHelpers.childFromEnd(this.rightRoot, 1);
            if (child instanceof BaseEquationView) {
                ((BaseEquationView) child).moveCursorLeftBySpan();
            } else if (child instanceof CharacterView) {
                FormulaManager.getInstance().addFormulaView(this.formulaName, this.getResources().getResourceEntryName(this.rightRoot.getId()), this.rightRoot.getChildCount(), this.getLevel() + 1);
            }
        }
    }

    /**
     * str is the resource entry name of the slot the cursor is leaving. Leaving right goes to the
     * end of the middle slot, leaving middle goes to the end of the left slot, and leaving left
     * exits the view through insertAfterView. A name that matches no slot does nothing.
     */
    @Override
    public void moveCursorLeftTo(String str) {
        Resources resources = this.getResources();
        if (StringHelpers.resourceEntryNameEquals(this.rightRoot, resources, str)) {
            if (this.middleRoot.getChildCount() <= 1) {
                this.onClick(this.middleRoot);
            } else {
                View child = StringHelpers.childFromEnd(this.middleRoot, 1);
                if (child instanceof BaseEquationView) {
                    ((BaseEquationView) child).moveCursorLeftBySpan();
                } else if (child instanceof CharacterView) {
                    FormulaManager.getInstance().addFormulaView(this.formulaName, this.getResources().getResourceEntryName(this.middleRoot.getId()), this.middleRoot.getChildCount(), this.getLevel() + 1);
                }
            }
        } else {
            Resources resources1 = this.getResources();
            if (StringHelpers.resourceEntryNameEquals(this.middleRoot, resources1, str)) {
                if (this.leftRoot.getChildCount() <= 1) {
                    this.onClick(this.leftRoot);
                } else {
                    View child = StringHelpers.childFromEnd(this.leftRoot, 1);
                    if (child instanceof BaseEquationView) {
                        ((BaseEquationView) child).moveCursorLeftBySpan();
                    } else if (child instanceof CharacterView) {
                        FormulaManager.getInstance().addFormulaView(this.formulaName, this.getResources().getResourceEntryName(this.leftRoot.getId()), this.leftRoot.getChildCount(), this.getLevel() + 1);
                    }
                }
            } else {
                Resources resources2 = this.getResources();
                if (StringHelpers.resourceEntryNameEquals(this.leftRoot, resources2, str)) {
                    FormulaManager.getInstance().insertAfterView(this);
                }
            }
        }
    }

    /**
     * Mirror of moveCursorLeftTo: leaving left goes to the start of the middle slot, leaving
     * middle goes to the start of the right slot, and leaving right exits through
     * insertBeforeView. The start is the child at index 1, not 0, and a CharacterView there puts
     * the cursor at position 1.
     */
    @Override
    public void moveCursorRightTo(String str) {
        Resources resources = this.getResources();
        if (StringHelpers.resourceEntryNameEquals(this.leftRoot, resources, str)) {
            if (this.middleRoot.getChildCount() <= 1) {
                this.onClick(this.middleRoot);
            } else {
                View child = this.middleRoot.getChildAt(1);
                if (child instanceof BaseEquationView) {
                    ((BaseEquationView) child).moveCursorRightBySpan();
                } else if (child instanceof CharacterView) {
                    FormulaManager.getInstance().addFormulaView(this.formulaName, this.getResources().getResourceEntryName(this.middleRoot.getId()), 1, this.getLevel() + 1);
                }
            }
        } else {
            Resources resources1 = this.getResources();
            if (StringHelpers.resourceEntryNameEquals(this.middleRoot, resources1, str)) {
                if (this.rightRoot.getChildCount() <= 1) {
                    this.onClick(this.rightRoot);
                } else {
                    View child = this.rightRoot.getChildAt(1);
                    if (child instanceof BaseEquationView) {
                        ((BaseEquationView) child).moveCursorRightBySpan();
                    } else if (child instanceof CharacterView) {
                        FormulaManager.getInstance().addFormulaView(this.formulaName, this.getResources().getResourceEntryName(this.rightRoot.getId()), 1, this.getLevel() + 1);
                    }
                }
            } else {
                Resources resources2 = this.getResources();
                if (StringHelpers.resourceEntryNameEquals(this.rightRoot, resources2, str)) {
                    FormulaManager.getInstance().insertBeforeView(this);
                }
            }
        }
    }

    /**
     * Entering from the left lands in the left slot. A slot with one child or none is focused as a
     * whole; otherwise the child at index 1 takes the move, or the cursor is placed at position 1
     * when that child is a CharacterView.
     */
    @Override
    public void moveCursorRightBySpan() {
        if (this.leftRoot.getChildCount() <= 1) {
            this.onClick(this.leftRoot);
        } else {
            View child = this.leftRoot.getChildAt(1);
            if (child instanceof BaseEquationView) {
                ((BaseEquationView) child).moveCursorRightBySpan();
            } else if (child instanceof CharacterView) {
                FormulaManager.getInstance().addFormulaView(this.formulaName, this.getResources().getResourceEntryName(this.leftRoot.getId()), 1, this.getLevel() + 1);
            }
        }
    }
}
