/*
 * Renders an n-th root element with an index slot (upRoot) and a radicand slot (downRoot). It
 * turns the element into text in one of three forms, chosen by the static CalcKeys flags. The
 * level picks one of three layouts. As a SlotHost it exposes the slots by resource name. The
 * cursor methods move between index and radicand before leaving the view through FormulaManager.
 */
package app.latex.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.calendar.model.CalcKeys;
import app.calendar.model.ViewState;
import app.util.StringHelpers;
import app.util3.FormulaManager;

import com.xmovlot.studentcomputers1.R;

/**
 * 开方：根号2，根号2
 */
public class SqrtFunctionView extends BaseEquationView implements SlotHost {

    public ConstraintLayout sqrtRoot;
    public LinearLayout upRoot;
    public LinearLayout downRoot;

    public SqrtFunctionView(Context context, int viewType) {
        super(context, viewType);
        // Level 1 and level 2 get their own layouts; every other level, including 0 or above 3,
        // uses the third layout.
        if (this.level == 1) {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_sqrt_1, this);//实例化视图
        } else if (this.level == 2) {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_sqrt_2, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_sqrt_3, this);
        }
        sqrtRoot = findViewById(R.id.sqrt_root);//根布局
        upRoot = findViewById(R.id.sqrt_up_root);
        downRoot = findViewById(R.id.sqrt_down_root);
        initSlot(sqrtRoot, false, true);
        initSlot(upRoot, true, false);
        initSlot(downRoot, false, false);
    }

    @Override
    public void appendLatex(ViewState result) {
        // Hyperbolic is checked first, so inverse is ignored in this mode. The radicand comes
        // before the index: with index 3 and radicand 8, the tag gains ((8)**(1/3)).
        if (CalcKeys.hyperbolic) {
            result.tag = StringHelpers.appendPair(new StringBuilder(), result.tag, "((");
            appendSlot(downRoot, result);
            // Losing focus returns at once, leaving the parentheses unclosed.
            if (!result.focused) {
                return;
            }
            result.tag = StringHelpers.appendPair(new StringBuilder(), result.tag, ")**(1/");
            appendSlot(upRoot, result);
            if (!result.focused) {
                return;
            }
            result.tag = StringHelpers.appendPair(new StringBuilder(), result.tag, "))");
            return;
        }

        // Inverse only moves \sqrt after the index bracket. With index 3 and radicand 8, the
        // default gives \sqrt[3]{8} and inverse gives [3]\sqrt{8}.
        if (!CalcKeys.inverse) {
            result.tag = StringHelpers.appendPair(new StringBuilder(), result.tag, "\\sqrt");
        }
        //开n次方根
        result.tag = StringHelpers.appendPair(new StringBuilder(), result.tag, "[");
        appendSlot(upRoot, result);

        if (!result.focused) {
            return;
        }
        result.tag = StringHelpers.appendPair(new StringBuilder(), result.tag, "]");
        //开方
        if (CalcKeys.inverse) {
            result.tag = StringHelpers.appendPair(new StringBuilder(), result.tag, "\\sqrt");
        }

        result.tag = StringHelpers.appendPair(new StringBuilder(), result.tag,  "{");
        //开方，被开方数
        appendSlot(downRoot, result);
        if (!result.focused) {
            return;
        }
        result.tag = StringHelpers.appendPair(new StringBuilder(), result.tag, "}");
    }

    @Override
    public boolean isDownRoot(String childWhere) {
        // This is a literal match on the radicand slot's resource entry name.
        return "sqrt_down_root".equals(childWhere);
    }

    @Override
    public void clickDownRoot() {
        onClick(downRoot);
    }

    @Override
    public void clickUpRoot() {
        onClick(upRoot);
    }

    @Override
    public LinearLayout getSlot(boolean up, String upName) {
        // When upName names the radicand, the flag is inverted. getSlot(true, "sqrt_down_root")
        // returns downRoot, while getSlot(true, any other name) returns upRoot.
        if ("sqrt_down_root".equals(upName)) {
            return up ? downRoot : upRoot;
        } else {
            return up ? upRoot : downRoot;
        }
    }

    @Override
    public void moveCursorLeftBySpan(){
        // Moving left into this view enters the radicand at its end.
        if (downRoot.getChildCount() <= 1) {
            onClick(downRoot);
        } else {
            View child = StringHelpers.childFromEnd(downRoot, 1);
            if(child instanceof BaseEquationView){
                ((BaseEquationView) child).moveCursorLeftBySpan();
            }else  if(child instanceof CharacterView){
                FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(downRoot.getId()), downRoot.getChildCount(), getLevel() + 1);
            }
        }
    }

    @Override
    public void moveCursorLeftTo(String where) {
        Resources res = getResources();
        // Leaving the radicand to the left enters the index at its end.
        if(StringHelpers.resourceEntryNameEquals(downRoot,res,where)){
            if (upRoot.getChildCount() <= 1) {
                onClick(upRoot);
            } else {
                View child = StringHelpers.childFromEnd(upRoot, 1);
                if (child instanceof BaseEquationView) {
                    ((BaseEquationView) child).moveCursorLeftBySpan();
                } else if (child instanceof CharacterView) {
                    FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(upRoot.getId()), upRoot.getChildCount(), getLevel() + 1);
                }
            }
        }else{
            res = getResources();
            // Leaving the index to the left exits the view. A where that names neither slot does
            // nothing.
            if(StringHelpers.resourceEntryNameEquals(upRoot,res,where)){
                FormulaManager.getInstance().insertAfterView(SqrtFunctionView.this);
            }
        }
    }

    @Override
    public void moveCursorRightTo(String where) {
        Resources res = getResources();
        // Leaving the index to the right enters the radicand at its start, at child 1.
        if(StringHelpers.resourceEntryNameEquals(upRoot,res,where)){
            if (downRoot.getChildCount() <= 1) {
                onClick(downRoot);
            } else {
                View child = downRoot.getChildAt(1);
                if(child instanceof BaseEquationView){
                    ((BaseEquationView) child).moveCursorRightBySpan();
                }else  if(child instanceof CharacterView){
                    FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(downRoot.getId()),1, getLevel() + 1);
                }
            }
        }else{
            res = getResources();
            // Leaving the radicand to the right exits the view before it.
            if(StringHelpers.resourceEntryNameEquals(downRoot,res,where)){
                FormulaManager.getInstance().insertBeforeView(SqrtFunctionView.this);
            }
        }
    }
    @Override
    public void moveCursorRightBySpan(){
        // Moving right into this view enters the index at its start.
        if (upRoot.getChildCount() <= 1) {
            onClick(upRoot);
        } else {
            View child = upRoot.getChildAt(1);
            if(child instanceof BaseEquationView){
                ((BaseEquationView) child).moveCursorRightBySpan();
            }else  if(child instanceof CharacterView){
                FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(upRoot.getId()),1, getLevel() + 1);
            }
        }
    }

    @Override
    public void setMiddleBottomDistance(int distance) {
        // Only bottom padding is set; the other three sides become zero.
        setPadding(0,0,0,distance);
    }
}
