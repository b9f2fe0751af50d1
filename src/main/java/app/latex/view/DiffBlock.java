/*
 * Renders a derivative block with three slots: horizontalRoot for the expression, varRoot for the
 * variable and rightRoot for the order, with bracket and comma glyphs between them. The
 * constructor inflates a layout chosen by nesting level and registers each slot with initSlot. It
 * also lists the slots in children, and the inherited group-movement helpers walk them in that
 * order. appendLatex checks the order and variable slots before it serializes anything.
 * requestEditFocus pre-fills those two slots and leaves the cursor in the expression slot.
 */
package app.latex.view;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.calendar.model.CalcKeys;
import app.calendar.model.ViewState;
import app.util.Helpers;
import app.util3.FontLoader;
import app.util3.FormulaManager;

import com.xmovlot.studentcomputers1.R;

import java.util.ArrayList;
import java.util.List;

public class DiffBlock extends BaseEquationView {
    public TextView leftBracket, comma, rightBracket;
    public ConstraintLayout root;
    public LinearLayout horizontalRoot, varRoot, rightRoot;
    public Context context;
    public int middleBottomDistanceToOut;
    /**
     * The order horizontalRoot, varRoot, rightRoot is the order that moveLeftInGroups and
     * moveRightInGroups receive, so it fixes how the cursor crosses between slots.
     */
    public List<ViewGroup> children = new ArrayList<>();

    public DiffBlock(Context context, int type) {
        super(context, type);
        this.context = context;
        // Levels 1 and 2 have their own layouts, and any other level falls through to
        // layout_latex_diff_3.
        if (this.level == 1) {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_diff_1, this);
        } else if (this.level == 2) {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_diff_2, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_diff_3, this);
        }
        this.root = findViewById(R.id.diff_root);
        this.horizontalRoot = findViewById(R.id.diff_horizontal_root);
        this.varRoot = findViewById(R.id.diff_var_root);
        this.rightRoot = findViewById(R.id.diff_right_root);
        this.leftBracket = findViewById(R.id.diff_left_bracket);
        this.comma = findViewById(R.id.diff_comma);
        this.rightBracket = findViewById(R.id.diff_right_bracket);
        initSlot(root, false, true);
        // horizontalRoot is the only inner slot registered with the first flag set.
        initSlot(horizontalRoot, true, false);
        initSlot(varRoot, false, false);
        initSlot(rightRoot, false, false);
        this.children.add(horizontalRoot);
        this.children.add(varRoot);
        this.children.add(rightRoot);
        leftBracket.setTypeface(FontLoader.getTypeface(getContext()));
        comma.setTypeface(FontLoader.getTypeface(getContext()));
        rightBracket.setTypeface(FontLoader.getTypeface(getContext()));
    }

    /**
     * Converts a per-level dp amount to whole pixels with rounding. At density 2.0 this gives 1dp
     * → 2, 0.8dp → 1.6 → 2 and 0.6dp → 1.2 → 1. At density 3.0 it gives 3, 2 and 2.
     */
    public int getMiddleBottomDistance() {
        switch (this.level) {
            case 1:
                return Math.round(
                        TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                1,
                                getResources().getDisplayMetrics()
                        )
                );
            case 2:
                return Math.round(
                        TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                0.8f,
                                getResources().getDisplayMetrics()
                        )
                );
            default:
                return Math.round(
                        TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                0.6f,
                                getResources().getDisplayMetrics()
                        )
                );
        }
    }

    @Override
    public void setMiddleBottomDistance(int height) {
        setPadding(0, 0, 0, height);
    }

    public int getMiddleBottomDistanceToOut() {
        return this.middleBottomDistanceToOut;
    }

    /**
     * Each slot is clicked before its Helpers.typeFormula call. "X" and "'" match the patterns appendLatex
     * accepts. Focus ends on horizontalRoot.
     */
    @Override
    public void requestEditFocus() {
        onClick(this.varRoot);
        Helpers.typeFormula(this.context, "X");
        onClick(rightRoot);
        Helpers.typeFormula(this.context, "'");
        this.onClick(horizontalRoot);
    }

    @Override
    public void moveCursorLeftBySpan() {
        if (this.rightRoot.getChildCount() <= 1) {
            onClick(this.rightRoot);
            return;
        }
        View view = this.rightRoot.getChildAt(this.rightRoot.getChildCount() - 1);
        BaseEquationView block;
        if (view instanceof BaseEquationView) {
            block = (BaseEquationView) view;
            block.moveCursorLeftBySpan();
        } else if (view instanceof CharacterView) {
            FormulaManager.getInstance().addFormulaView(this.formulaName, getResources().getResourceEntryName(this.rightRoot.getId()), this.rightRoot.getChildCount(), getLevel() + 1);
        }
    }

    @Override
    public void moveCursorLeftTo(String param1) {
        moveLeftInGroups(param1, this.children);
    }

    @Override
    public void moveCursorRightTo(String param1) {
        moveRightInGroups(param1, this.children);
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
        ViewState right = convertSlot(rightRoot);
        if (right.focused && right.tag.matches("[']{1,9}")) {
            ViewState varState = convertSlot(this.varRoot);
            if (varState.focused && varState.tag.matches("[abckmXYZ]{1}")) {
                // With f, X and ' in the slots, the hyperbolic form appends "(diff((f),(X),(')))"
                // and the other form appends "\diff{f,X}{'}". If appendSlot leaves value.focused
                // false, the method returns at once and the brackets stay unclosed.
                if (CalcKeys.hyperbolic) {
                    value.tag = value.tag + "(diff((";
                    appendSlot(this.horizontalRoot, value);
                    if (!value.focused) {
                        return;
                    }
                    value.tag = value.tag + "),(";
                    appendSlot(this.varRoot, value);
                    if (!value.focused) {
                        return;
                    }
                    value.tag = value.tag + "),(";
                    appendSlot(this.rightRoot, value);
                    if (!value.focused) {
                        return;
                    }
                    value.tag = value.tag + ")))";
                } else {
                    value.tag = value.tag + "\\diff";
                    value.tag = value.tag + "{";
                    appendSlot(this.horizontalRoot, value);
                    Log.d("latex", "fact convertResult.message===" + value.tag);
                    if (!value.focused) {
                        return;
                    }
                    value.tag = value.tag + ",";
                    appendSlot(this.varRoot, value);
                    if (!value.focused) {
                        return;
                    }
                    value.tag = value.tag + "}";
                    value.tag = value.tag + "{";
                    appendSlot(this.rightRoot, value);
                    if (!value.focused) {
                        return;
                    }
                    value.tag = value.tag + "}";

                }
            } else {
                value.tag= getContext().getString(R.string.diff_right_var_range);
                value.focused = false;
                value.checked=true;
            }
        } else {
            value.tag= getContext().getString(R.string.diff_right_count_range);
            value.focused = false;
            value.checked=true;
        }
    }
    @Override
    public void setUnificationBottomPadding(int padding) {
        leftBracket.setPadding(0, 0, 0, padding);
        comma.setPadding(0, 0, 0, padding);
        rightBracket.setPadding(0, 0, 0, padding);
    }
}
