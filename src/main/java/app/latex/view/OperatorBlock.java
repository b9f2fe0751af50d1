/*
 * Provides the shared behaviour of big-operator blocks, which have four slots: upRoot,
 * downLeftRoot, downRightRoot and rightRoot. Subclasses supply the operator name through getOp and
 * the layouts through getLayoutResIds. appendLatex serializes the three bound slots and then the
 * body in rightRoot, in a form chosen by the CalcKeys flags. Moving right walks the slots in the
 * order upRoot, downLeftRoot, downRightRoot, rightRoot, and moving left walks them in reverse;
 * leaving either end goes through FormulaManager. canInsertView and canInsertChar limit
 * downLeftRoot to a single letter from a fixed set.
 */
package app.latex.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.calendar.model.CalcKeys;
import app.calendar.model.ViewState;
import app.util3.FontLoader;
import app.util3.FormulaManager;
import app.util3.ToastHelper;

import com.xmovlot.studentcomputers1.R;

/**
 * 求和block基类，包含公共操作
 */
public abstract class OperatorBlock extends BaseEquationView {

    public GridLayout root;
    public LinearLayout downLeftRoot;
    public LinearLayout downRightRoot;
    public LinearLayout upRoot;
    public LinearLayout rightRoot;
    public LinearLayout boxDown;
    public TextView opLabel;


    public OperatorBlock(Context context, int type) {
        // getLayoutResIds is called while the superclass is still being built, so an override must
        // not read subclass fields, which are not set yet. Index 0 serves level 1 and index 1
        // serves level 2. Deeper levels use index 2 if it exists and otherwise reuse index 1.
        super(context, type);
        final int[] layoutResIds = getLayoutResIds();
        if (this.level == 1) {
            LayoutInflater.from(context).inflate(layoutResIds[0], this);
        } else if (this.level == 2) {
            LayoutInflater.from(context).inflate(layoutResIds[1], this);
        } else {
            if (layoutResIds.length > 2) {
                LayoutInflater.from(context).inflate(layoutResIds[2], this);
            } else {
                LayoutInflater.from(context).inflate(layoutResIds[1], this);
            }
        }
        this.opLabel = (TextView) findViewById(R.id.tv_conop);
        this.root = (GridLayout) findViewById(R.id.conop_root);
        this.upRoot = (LinearLayout) findViewById(R.id.conop_up_root);
        this.downLeftRoot = (LinearLayout) findViewById(R.id.conop_down_left_root);
        this.downRightRoot = (LinearLayout) findViewById(R.id.conop_down_right_root);
        this.rightRoot = (LinearLayout) findViewById(R.id.conop_right_root);
        this.boxDown = (LinearLayout) findViewById(R.id.box_down);
        initSlot(this.root, false, true);
        initSlot(this.upRoot, true, false);
        initSlot(this.downLeftRoot, false, false);
        initSlot(this.downRightRoot, false, false);
        initSlot(this.rightRoot, false, false);
        opLabel.setTypeface(FontLoader.getTypeface(getContext()));
    }

    @Override
    public void setMiddleBottomDistance(int height) {
        setPadding(0, 0, 0, height);
    }

    public int getMiddleBottomDistance() {
        // Works from measured heights, so it is only meaningful after a measure pass. The part of
        // root below upRoot, plus the height of boxDown, minus one line height for this level, is
        // halved. For example, root 120, upRoot 40, boxDown 30 and line height 10 give (30 + 80 −
        // 10) / 2 = 50.
        DisplayMetrics displayMetrics = root.getResources().getDisplayMetrics();
        int l = root.getMeasuredHeight() - upRoot.getMeasuredHeight();
        return (boxDown.getMeasuredHeight() + l - lineHeight(displayMetrics, this.level)) / 2;
    }

    public abstract String getOp();

    @Override
    public void appendLatex(ViewState value) {
        {
            // With body k**2, index k, start 1 and end n, the hyperbolic form appends
            // "(summation(k**2,(k,1,n)))". The order is body first and then the three bound slots.
            // If appendSlot leaves value.focused false, the method stops with unclosed brackets.
            if (CalcKeys.hyperbolic) {
                value.tag = value.tag + "(summation(";
                appendSlot(this.rightRoot, value);
                if (!value.focused) {
                    return;
                }
                value.tag = value.tag + ",(";
                appendSlot(this.downLeftRoot, value);
                if (!value.focused) {
                    return;
                }
                value.tag = value.tag + ",";
                appendSlot(this.downRightRoot, value);
                if (!value.focused) {
                    return;
                }
                value.tag = value.tag + ",";
                appendSlot(this.upRoot, value);
                if (!value.focused) {
                    return;
                }
                value.tag = value.tag + ")))";
                // This check runs only after the full text is built. If it matches, the tag is
                // replaced by the con_op_inner_var message and checked is set.
                if (CalcKeys.containsVariable(convertSlot(this.downLeftRoot).tag)) {
                    value.tag= getContext().getString(R.string.con_op_inner_var);
                    value.checked=true;
                    value.focused = false;
                    return;
                }
                return;
            }
            // With the same slots, the normal form gives "\prod[k,1,n]{k**2}" for ProductBlock.
            // When CalcKeys.inverse is set, the operator moves after the brackets:
            // "[k,1,n]\prod{k**2}".
            if (!CalcKeys.inverse) {
                value.tag= value.tag+"\\" + getOp();
            }
            value.tag = value.tag + "[";
            appendSlot(this.downLeftRoot, value);
            Log.d("latex", "convertResult.message==" + value.tag);
            if (!value.focused) {
                return;
            }
            value.tag = value.tag + ",";
            appendSlot(this.downRightRoot, value);
            if (!value.focused) {
                return;
            }
            value.tag = value.tag + ",";
            appendSlot(this.upRoot, value);
            if (!value.focused) {
                return;
            }
            value.tag = value.tag + "]";
            if (CalcKeys.inverse) {
                value.tag = value.tag + "\\" + getOp();
            }
            value.tag = value.tag + "{";
            appendSlot(this.rightRoot, value);
            if (!value.focused) {
                return;
            }
            value.tag = value.tag + "}";
            if (CalcKeys.containsVariable(convertSlot(this.downLeftRoot).tag)) {
                value.tag= getContext().getString(R.string.con_op_inner_var);
                value.checked=true;
                value.focused = false;
                return;
            }
            return;
        }
    }

    /**
     * When z is true the cursor enters at the end of the slot, and when it is false it enters at
     * the start. A slot with one child or none is simply clicked. Otherwise the child at the last
     * index (z true) or at index 1 (z false) decides. A nested block recurses, and a character
     * places the cursor at getChildCount() or at 1, one level deeper.
     */
    public final void moveCursorIntoChild(LinearLayout inlineView, boolean z) {
        BaseEquationView block;
        if (inlineView.getChildCount() <= 1) {
            onClick(inlineView);
            return;
        }
        View view = inlineView.getChildAt(z ? inlineView.getChildCount() - 1 : 1);
        if (view instanceof BaseEquationView) {
            block = (BaseEquationView) view;
            if (z) {
                block.moveCursorLeftBySpan();
                return;
            } else {
                block.moveCursorRightBySpan();
                return;
            }
        } else if (view instanceof CharacterView) {
            FormulaManager.getInstance().addFormulaView(this.formulaName, getResources().getResourceEntryName(inlineView.getId()), z ? inlineView.getChildCount() : 1, getLevel() + 1);
            return;
        } else {
            return;
        }
    }

    @Override
    public void moveCursorLeftBySpan() {
        Log.d("latex", "changeCursorToLeftBySpan");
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
    public void moveCursorRightBySpan() {
        Log.d("latex", "changeCursorToRightBySpan");
        if (this.upRoot.getChildCount() <= 1) {
            onClick(this.upRoot);
            return;
        }
        View view = this.upRoot.getChildAt(1);
        BaseEquationView block;
        if (view instanceof BaseEquationView) {
            block = (BaseEquationView) view;
            block.moveCursorRightBySpan();
        } else if (view instanceof CharacterView) {
            FormulaManager.getInstance().addFormulaView(this.formulaName, getResources().getResourceEntryName(this.upRoot.getId()), 1, getLevel() + 1);
        }
    }

    @Override
    public void moveCursorLeftTo(String param1) {
        Log.d("latex", "changeCursorToLeftByUp");
        if (getResources().getResourceEntryName(this.rightRoot.getId()).equals(param1)) {
            moveCursorIntoChild(this.downRightRoot, true);
        } else if (getResources().getResourceEntryName(this.downRightRoot.getId()).equals(param1)) {
            moveCursorIntoChild(this.downLeftRoot, true);
        } else if (getResources().getResourceEntryName(this.downLeftRoot.getId()).equals(param1)) {
            moveCursorIntoChild(this.upRoot, true);
        } else if (getResources().getResourceEntryName(this.upRoot.getId()).equals(param1)) {
            FormulaManager.getInstance().insertAfterView(this);
        }
    }

    @Override
    public void moveCursorRightTo(String param1) {
        Log.d("latex", "changeCursorToRightByDown");
        if (getResources().getResourceEntryName(this.upRoot.getId()).equals(param1)) {
            moveCursorIntoChild(this.downLeftRoot, false);
        } else if (getResources().getResourceEntryName(this.downLeftRoot.getId()).equals(param1)) {
            moveCursorIntoChild(this.downRightRoot, false);
        } else if (getResources().getResourceEntryName(this.downRightRoot.getId()).equals(param1)) {
            moveCursorIntoChild(this.rightRoot, false);
        } else if (getResources().getResourceEntryName(this.rightRoot.getId()).equals(param1)) {
            FormulaManager.getInstance().insertBeforeView(this);
        }
    }


    @Override
    public boolean canInsertView(String slotName, BaseEquationView childView) {
        // 只能输入线性Field
        if ("conop_down_left_root".equals(slotName) && !(childView instanceof LineFormulaView)) {
            new ToastHelper().showToast(getContext(), getContext().getString(R.string.con_op_inner_var), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Characters in the lower-left slot must pass String.contains against "abckmn" and the
     * TextUtils.isEmpty check on the slot's current content. Either failure shows a toast and rejects the
     * input.
     */
    @Override
    public boolean canInsertChar(String slotName, CharacterView characterView) {
        // For example, typing x is rejected, typing k into the empty slot is accepted, and typing
        // another k is then rejected because the slot is no longer empty.
        if ("conop_down_left_root".equals(slotName)
                && (!"abckmn".contains(characterView.getText().toString()) || (!TextUtils.isEmpty(convertSlot(downLeftRoot).tag)))) {
            new ToastHelper().showToast(getContext(), getContext().getString(R.string.con_op_inner_var), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * The array needs at least two entries, because levels 2 and deeper read index 1 without
     * checking the length.
     */
    public abstract int[] getLayoutResIds();
}
