/*
 * Renders a power with a base slot, leftRoot, and an exponent slot, rightRoot. The brackets around
 * the base are shown only when BaseEquationView.needsBrackets says the base content requires them.
 * The constructor starts them hidden, and the child-added and child-removed callbacks re-evaluate
 * them whenever the base slot changes. As a SlotHost, the block maps up and down requests onto its
 * two slots. Cursor movement between the slots uses children.
 */
package app.latex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.calendar.model.CalcKeys;
import app.calendar.model.ViewState;
import app.util3.FontLoader;
import app.util3.FormulaManager;

import com.xmovlot.studentcomputers1.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base in leftRoot, exponent in rightRoot, as appendLatex writes "(left)**(right)".
 */
public class PowerBlock extends BaseEquationView implements SlotHost {
    public ConstraintLayout root;
    public TextView leftBracket, rightBracket;
    public LinearLayout leftRoot, rightRoot;
    public int middleBottomDistance;
    /**
     * The order left, right is the order moveLeftInGroups and moveRightInGroups receive.
     */
    public List<ViewGroup> children = new ArrayList<>();

    /**
     * Layouts are chosen by level, and any level above 2 uses layout_latex_power_3. leftRoot is
     * the slot registered with the first initSlot flag set.
     */
    public PowerBlock(Context context, int type) {
        super(context, type);
        if (this.level == 1) {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_power_1, this);
        } else if (this.level == 2) {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_power_2, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_power_3, this);
        }
        root = (ConstraintLayout) findViewById(R.id.power_root);
        leftRoot = (LinearLayout) findViewById(R.id.power_left_root);
        rightRoot = (LinearLayout) findViewById(R.id.power_right_root);
        leftBracket = (TextView) findViewById(R.id.power_left_left_bracket);
        rightBracket = (TextView) findViewById(R.id.power_left_right_bracket);
        initSlot(root, false, true);
        initSlot(leftRoot, true, false);
        initSlot(rightRoot, false, false);
        children.add(leftRoot);
        children.add(rightRoot);

        leftBracket.setTypeface(FontLoader.getTypeface(getContext()));
        rightBracket.setTypeface(FontLoader.getTypeface(getContext()));
        setBracketVisiable(false);
    }

    public static void setViewSize(TextView textView, int w, int h) {
        // Relies on the view already having layout params, as inflated children do; otherwise
        // getLayoutParams returns null. Passing new params back through setLayoutParams requests a
        // fresh layout.
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        textView.setLayoutParams(layoutParams);
    }

    @Override
    public LinearLayout getSlot(boolean isUpRoot, String rootTag) {
        // When rootTag is the base slot, isUpRoot true gives leftRoot and false gives rightRoot.
        // For any other tag the mapping flips, so true gives rightRoot and false gives leftRoot.
        return isDownRoot(rootTag) ?
                isUpRoot ? leftRoot : rightRoot :
                isUpRoot ? rightRoot : leftRoot;
    }

    private void setBracketVisiable(boolean z) {
        // If either bracket view is missing from the inflated layout, nothing changes.
        if (leftBracket != null && rightBracket != null) {
            if (z) {
                leftBracket.setVisibility(VISIBLE);
                rightBracket.setVisibility(VISIBLE);
                setViewSize(rightBracket,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                setViewSize(leftBracket,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                // Setting the brackets INVISIBLE alone would keep their space, so they are also
                // shrunk to 0×0. Showing them restores WRAP_CONTENT.
                leftBracket.setVisibility(INVISIBLE);
                rightBracket.setVisibility(INVISIBLE);
                setViewSize(rightBracket,0,0);
                setViewSize(leftBracket,0,0);
            }
        }
    }

    @Override
    public void onChildViewAdded(String parentTag, int index, View childView) {
        // Only changes to the base slot affect the brackets, so edits to the exponent leave them
        // as they are.
        if (parentTag.equals("power_left_root")) {
            setBracketVisiable(BaseEquationView.needsBrackets(leftRoot));
        }
    }

    @Override
    public void onChildViewRemoved(String parentTag, int index) {
        if (parentTag.equals("power_left_root")) {
            setBracketVisiable(BaseEquationView.needsBrackets(leftRoot));
        }
    }

    @Override
    public void appendLatex(ViewState value) {
        {
            if (CalcKeys.hyperbolic) {

                value.tag = value.tag + "(";

                appendSlot(this.leftRoot, value);
                if (!value.focused) {
                    return;
                }
                value.tag = value.tag + ")**(";

                appendSlot(this.rightRoot, value);
                if (!value.focused) {
                    return;
                }
                value.tag = value.tag + ")";

                return;
            }
            if (!CalcKeys.inverse) {
                value.tag = value.tag + "\\power";

            }
            value.tag = value.tag + "[";

            appendSlot(this.leftRoot, value);
            if (!value.focused) {
                return;
            }
            value.tag = value.tag + "]";

            if (CalcKeys.inverse) {
                value.tag = value.tag + "\\power";

            }
            value.tag = value.tag + "{";

            appendSlot(this.rightRoot, value);
            if (!value.focused) {
                return;
            }
            value.tag = value.tag + "}";

            return;
        }
    }

    @Override
    public boolean isDownRoot(String rootTag) {
        // The base slot counts as the down root, which drives the mapping in getSlot.
        return "power_left_root".equals(rootTag);
    }

    @Override
    public void clickDownRoot() {
        onClick(leftRoot);
    }

    @Override
    public void clickUpRoot() {
        onClick(rightRoot);
    }

    public int getMiddleBottomDistance() {
        return middleBottomDistance;
    }

    @Override
    public void setMiddleBottomDistance(int height) {
        setPadding(0, 0, 0, height);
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
        if (this.leftRoot.getChildCount() <= 1) {
            onClick(leftRoot);
            return;
        }
        final View view = this.leftRoot.getChildAt(1);
        BaseEquationView block;
        if (view instanceof BaseEquationView) {
            block = (BaseEquationView) view;
            block.moveCursorRightBySpan();
        } else if (view instanceof CharacterView) {
            FormulaManager.getInstance().addFormulaView(this.formulaName, getResources().getResourceEntryName(this.leftRoot.getId()), 1, getLevel() + 1);
        }
    }

    /**
     * Pads only the two brackets around the base; the exponent slot is left untouched.
     */
    public void setUnificationBottomLeftPadding(int padding) {
        leftBracket.setPadding(0, 0, 0, padding);
        rightBracket.setPadding(0, 0, 0, padding);
    }
}
