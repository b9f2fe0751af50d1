/*
 * Shows a two-slot fraction in the equation editor and turns it into a tagged markup string. The
 * constructor inflates a layout chosen by level and registers the root, numerator and denominator
 * through initSlot. appendLatex then writes the numerator before the denominator, and the cursor
 * methods move focus between the slots, into nested equation views, or out through FormulaManager.
 * The static CalcKeys flags pick the output form. getMiddleBottomDistance reads measured heights,
 * so it means something only after the view has been measured.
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

public class LatexFractionView extends BaseEquationView implements SlotHost {

    /**
     * upperLayout is the numerator (fraction_up_root) and lowerLayout the denominator
     * (fraction_down_root). isDownRoot and getSlot compare against the literal fraction_up_root,
     * so renaming that id in a layout changes their results.
     */
    public LinearLayout rootLayout, upperLayout, lowerLayout;


    public LatexFractionView(Context context, int kind) {
        super(context,kind);

        // level 1 and 2 each pick their own layout. Any other value uses the third layout, so
        // every value yields the three slot ids looked up below.
        if (level == 1) {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_fraction_1, this);
        }else if(level  == 2){
            LayoutInflater.from(context).inflate(R.layout.layout_latex_fraction_2, this);
        }else{
            LayoutInflater.from(context).inflate(R.layout.layout_latex_fraction_3, this);
        }
        // A layout without one of these ids leaves the matching field null before initSlot
        // receives it.
        rootLayout = (LinearLayout) this.findViewById(R.id.fraction_root);
        upperLayout = (LinearLayout) this.findViewById(R.id.fraction_up_root);
        lowerLayout = (LinearLayout) this.findViewById(R.id.fraction_down_root);
        initSlot(rootLayout, false, true);
        initSlot(upperLayout, true, false);
        initSlot(lowerLayout, false, false);
    }

    @Override
    public void appendLatex(ViewState result) {
        // For slot outputs a and b, hyperbolic mode writes "(a)/(b)". Otherwise "\frac[a]{b}" is
        // written, or with CalcKeys.inverse "[a]\frac{b}", since inverse only moves the "\frac"
        // token between the two groups.
        if(CalcKeys.hyperbolic) {
            result.tag = StringHelpers.appendPair(new StringBuilder(),result.tag,  "(");
            appendSlot(upperLayout, result);
            // When appending a slot leaves result.focused false, the method returns at once, so no
            // closing token or later slot is written.
            if (!result.focused) return;
            result.tag = StringHelpers.appendPair(new StringBuilder(),result.tag,  ")/(");
            appendSlot(lowerLayout, result);
            if (!result.focused) return;
            result.tag = StringHelpers.appendPair(new StringBuilder(),result.tag,  ")");
        }else {
            if(!CalcKeys.inverse){
                result.tag = StringHelpers.appendPair(new StringBuilder(),result.tag,  "\\frac");
            }
            result.tag = StringHelpers.appendPair(new StringBuilder(),result.tag,  "[");
            appendSlot(upperLayout, result);
            if (!result.focused) return;
            result.tag = StringHelpers.appendPair(new StringBuilder(),result.tag,  "]");
            if(CalcKeys.inverse){
                result.tag = StringHelpers.appendPair(new StringBuilder(),result.tag,  "\\frac");
            }
            result.tag = StringHelpers.appendPair(new StringBuilder(),result.tag,  "{");
            appendSlot(lowerLayout, result);
            if (!result.focused) return;
            result.tag = StringHelpers.appendPair(new StringBuilder(),result.tag,  "}");
        }
    }

    @Override
    public boolean isDownRoot(String resourceName) {
        // True only for the numerator's entry name; any other string, null included, gives false
        // because the literal receives the equals call.
        return "fraction_up_root".equals(resourceName);
    }

    @Override
    public void clickDownRoot() {
        onClick(upperLayout);
    }

    @Override
    public void clickUpRoot() {
        onClick(lowerLayout);
    }

    @Override
    public LinearLayout getSlot(boolean downRoot, String upOrDown) {
        // ("fraction_up_root", true) returns the numerator and ("fraction_down_root", true) the
        // denominator; with downRoot false each answer flips to the other slot.
        if("fraction_up_root".equals(upOrDown)) {
            return  downRoot ?  upperLayout : lowerLayout;
        }else {
            return  downRoot ? lowerLayout : upperLayout;
        }
    }

    public int getMiddleBottomDistance() {
        DisplayMetrics dm = upperLayout.getResources().getDisplayMetrics();
        // Denominator height minus half a line height at this level: a denominator of 80 px with a
        // line height of 40 gives 80 - 20 = 60. Integer division drops the half pixel of an odd
        // line height.
        int distance = lowerLayout.getMeasuredHeight() - lineHeight(dm,level) / 2;
        return distance;
    }

    @Override
    public void moveCursorLeftBySpan() {
          // With zero or one child the denominator is clicked directly. Otherwise childFromEnd at
          // offset 1 decides: a nested equation view takes the cursor recursively, and a character
          // makes FormulaManager place it at the slot's child count one level deeper. Any other
          // child type does nothing.
          if(lowerLayout.getChildCount() <=1){
              onClick(lowerLayout);
          }else {
              View child = StringHelpers.childFromEnd(lowerLayout,1);
              if(child instanceof BaseEquationView) {
                  BaseEquationView equationView = (BaseEquationView) child;
                  equationView.moveCursorLeftBySpan();
              }else if(child instanceof CharacterView) {
                  FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(lowerLayout.getId()), lowerLayout.getChildCount(), getLevel()+1);
              }
          }
    }

    @Override
    public void moveCursorLeftTo(String resourceName) {
        // Leaving the denominator to the left lands at the end of the numerator, by the
        // moveCursorLeftBySpan rules; leaving the numerator exits through insertAfterView. Other
        // names are ignored.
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
        // Leaving the numerator to the right enters the denominator at its start by checking the
        // child at index 1; leaving the denominator exits through insertBeforeView.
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
        // Entry from the left: the numerator's child at index 1 decides, and a character child
        // puts the cursor at position 1.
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
        // Sets only the bottom padding, so left, top and right padding become zero.
        setPadding(0,0,0,middleBottomDistance);
    }

}
