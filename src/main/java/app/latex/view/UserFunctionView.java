/*
 * Shows a call to a user-defined function as its title followed by one editable slot per variable
 * in the Formula's comma-separated variableList, and turns it into call text. The constructor
 * builds the slots: it reuses firstRoot for the first, and for each further slot inflates a group
 * of comma, bound and slot into box. appendLatex writes the title and the slots separated by
 * commas, in one of two syntaxes chosen by CalcKeys.hyperbolic. Cursor moves walk paramLayouts by
 * index and use getViewKey names ("userfunc_root" plus the index) to tell which slot is being
 * left. With no slots, the cursor passes straight through the view.
 */
package app.latex.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.calendar.model.Formula;
import app.calendar.model.CalcKeys;
import app.calendar.model.ViewState;
import app.util.StringHelpers;
import app.util3.FontLoader;
import app.util3.FormulaManager;
import app.util3.ToastHelper;

import com.zalridor.practice.supercalculatorjava.ScienceFragment;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;
import com.xmovlot.studentcomputers1.R;

import java.util.ArrayList;
import java.util.Collections;

public class UserFunctionView extends BaseEquationView {
    public LinearLayout root;
    public LinearLayout firstRoot;
    public LinearLayout[] paramLayouts;
    public TextView text;
    public TextView leftBracket;
    public TextView rightBracket;
    public LinearLayout box;
    public Formula functionBean;
    public int outerDistance;
    public int paramCount;

    public UserFunctionView(Context context, int i, Formula functionBean) {
        super(context, i);
        this.functionBean = functionBean;
        if (this.level == 1) {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_userfunc_1, this);
        } else if (this.level == 2) {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_userfunc_2, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.layout_latex_userfunc_3, this);
        }
        this.root = (LinearLayout) findViewById(R.id.userfunc_root);
        this.firstRoot = (LinearLayout) findViewById(R.id.userfunc_root1);
        this.box = (LinearLayout) findViewById(R.id.userfunc_box);

        // one parameter slot per comma-separated variable
        if (functionBean == null || TextUtils.isEmpty(functionBean.variableList)) {
            this.paramCount = 0;
        } else {
            // split drops trailing empty strings but keeps inner ones: "x,y,z" gives 3, "x,y,"
            // gives 2 and "x,,y" gives 3.
            this.paramCount = functionBean.variableList.split(",").length;
        }
        // Slot 0 reuses the inflated firstRoot; slots 1 to paramCount - 1 are filled by the loop
        // below.
        this.paramLayouts = new LinearLayout[this.paramCount];
        if (this.paramCount > 0) {
            this.paramLayouts[0] = this.firstRoot;
        }

        int index;
        // With no variables, box is emptied and firstRoot dropped, so root is the place the cursor
        // lands (see the onClick after the slot setup).
        if (this.paramCount < 1) {
            this.box.removeAllViews();
            this.firstRoot = null;
        } else if (this.paramCount > 1) {
            for (index = 1; index < this.paramCount; ++index) {
                // Inflated without a parent so its children can be moved one by one into box.
                ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_latex_userfunc_param, null, false);
                TextView textView = (TextView) viewGroup.findViewById(R.id.userfunc_comma);
                if (this.level <= 1) {
                    // Comma size per level: 28, 22 or 16 dp. Levels 1 and below share the
                    // largest size.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28.0F);
                } else if (this.level == 2) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0F);
                } else {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
                }

                textView = (TextView) viewGroup.findViewById(R.id.userfunc_bound);
                ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
                int i1 = this.level;
                // f is pixels per dp, so the bound size scales with density: at level 1 and
                // density 3 the width is round(18.9 * 3) = 57 px and the height 90 px.
                float f = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0F,
                        this.getContext().getResources().getDisplayMetrics());
                if (i1 <= 1) {
                    layoutParams.width = Math.round(18.9F * f);
                    layoutParams.height = Math.round(30.0F * f);
                } else if (i1 == 2) {
                    layoutParams.width = Math.round(16.4F * f);
                    layoutParams.height = Math.round(21.0F * f);
                } else {
                    layoutParams.width = Math.round(13.8F * f);
                    layoutParams.height = Math.round(16.0F * f);
                }

                textView.setLayoutParams(layoutParams);
                ArrayList list = new ArrayList();

                // move the inflated children into the box, keeping their order
                int j;
                // Each child is removed from the inflated group before addView, because a View
                // that still has a parent cannot be added to another one; walking backwards keeps
                // the remaining indices valid during removal.
                for (j = viewGroup.getChildCount() - 1; j >= 0; --j) {
                    View child = viewGroup.getChildAt(j);
                    viewGroup.removeViewAt(j);
                    list.add(child);
                }

                // Removal ran from last to first, so reversing restores the inflated order.
                Collections.reverse(list);

                for (j = 0; j < list.size(); j++) {
                    View viewAt = (View) list.get(j);
                    // A LinearLayout child becomes slot index; if there were several, the last one
                    // would win. All children, slot or not, are added to box.
                    if (viewAt instanceof LinearLayout) {
                        this.paramLayouts[index] = (LinearLayout) viewAt;
                    }

                    this.box.addView(viewAt);
                }
            }
        }

        // root gets true as its first flag only when there are no parameter slots, the same case
        // in which root is clicked below.
        initSlot(this.root, this.paramLayouts.length < 1, true);

        for (index = 0; index < this.paramLayouts.length; ++index) {
            // Ids are consecutive per slot. getViewKey names parameter slots by position,
            // "userfunc_root" + i, and indexOfRoot parses that back, so cursor moves do not depend
            // on these ids.
            this.paramLayouts[index].setTag(index);
            this.paramLayouts[index].setId(2131231554 + index);
            this.initSlot(this.paramLayouts[index], index == 0, false);
        }

        // Queues a redraw of box after its children changed.
        this.box.postInvalidate();
        // With no parameter slots, root is clicked here, since no slot exists to take focus.
        if (this.paramLayouts.length < 1) {
            this.onClick(this.root);
        }

        this.text = (TextView) this.findViewById(R.id.userfunc_text);
        this.leftBracket = (TextView) this.findViewById(R.id.userfunc_left_bracket);
        this.rightBracket = (TextView) this.findViewById(R.id.userfunc_right_bracket);
        this.text.setTypeface(FontLoader.getTypeface(this.getContext()));
        this.leftBracket.setTypeface(FontLoader.getTypeface(this.getContext()));
        this.rightBracket.setTypeface(FontLoader.getTypeface(this.getContext()));
        // When the title is empty, the text keeps whatever the layout gave it, and appendLatex
        // tests that text, not the title, for emptiness.
        if (!TextUtils.isEmpty(this.functionBean.title)) {
            this.text.setText(functionBean.title);
        }
    }

    @Override
    public void appendLatex(ViewState viewState) {
        // warn when the referenced user function no longer exists
        if (this.functionBean.hasNoTimestamp() && !ScienceFragment.isUserFuncFormula(this.functionBean.title) && MyApplication.instance.queryUserFunction(this.functionBean.title) == null) {
            // The toast is only a warning; building the tag continues below either way.
            new ToastHelper().showToast(getContext(), StringHelpers.appendPair(StringHelpers.newBuilderFrom("\u81ea\u5b9a\u4e49\u51fd\u6570"), this.functionBean.title, "\u4e0d\u5b58\u5728"), Toast.LENGTH_SHORT);
        }
        // In both syntaxes, an empty title text replaces the whole tag with the
        // formula_function_null string instead of appending to it, and clears focused.
        if (CalcKeys.hyperbolic) {
            if (TextUtils.isEmpty(this.text.getText().toString())) {
                viewState.tag = getContext().getString(R.string.formula_function_null);
                viewState.focused = false;
                return;
            } else {
                // Produces the incoming tag + "(CallExtra(" + title + ", ", then the slots joined
                // by commas, closed by "))". Example: title f with slots adding a and b gives
                // (CallExtra(f, a,b)); with no slots it gives (CallExtra(f, )).
                viewState.tag = StringHelpers.appendPair(new StringBuilder().append(viewState.tag).append("(CallExtra("), this.functionBean.title, ", ");
                // With no slots the loop never runs, so focused is set true here; otherwise it
                // would keep whatever value it came in with.
                if (this.paramLayouts.length < 1) {
                    viewState.focused = true;
                }

                for (int i = 0; i < this.paramLayouts.length; ++i) {
                    this.appendSlot(this.paramLayouts[i], viewState);
                    if (!viewState.focused) {
                        return;
                    }

                    // Commas go only between slots, never after the last one.
                    if (i != this.paramLayouts.length - 1) {
                        viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, ",");
                    }

                }

                viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "))");
            }
        } else if (TextUtils.isEmpty(this.text.getText().toString())) {
            viewState.tag = getContext().getString(R.string.formula_function_null);
            viewState.focused = false;
        } else {
            // Bracket form: tag + "\\CallExtra[" + title + "]{" + slots joined by commas + "}";
            // slots adding a and b give \\CallExtra[f]{a,b}.
            viewState.tag = StringHelpers.appendPair(new StringBuilder().append(viewState.tag).append("\\CallExtra["), this.functionBean.title, "]");
            viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "{");
            if (this.paramLayouts.length < 1) {
                viewState.focused = true;
            }

            for (int i = 0; i < this.paramLayouts.length; ++i) {
                this.appendSlot(this.paramLayouts[i], viewState);
                // A slot that leaves focused false ends the build there, without the closing
                // brace.
                if (!viewState.focused) {
                    return;
                }

                if (i != this.paramLayouts.length - 1) {
                    viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, ",");
                }
            }

            viewState.tag = StringHelpers.appendPair(new StringBuilder(), viewState.tag, "}");
        }
    }

    /**
     * Resets the spacing of the whole call. Plain children of root and box lose their bottom
     * padding, each slot gets getBottomMargin as its bottom margin, this view's padding goes to 0,
     * and each slot's subtree is cleared through FormulaManager.clearPaddingRecursive. The cast to
     * LinearLayout.LayoutParams relies on each slot sitting inside a LinearLayout.
     */
    public void resetBottomSpacing() {
        setUnificationBottomPadding(0);

        int i;
        int margin = this.getBottomMargin();

        for (i = 0; i < this.paramLayouts.length; ++i) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.paramLayouts[i].getLayoutParams();
            params.bottomMargin = margin;
        }

        setMiddleBottomDistance(0);

        for (i = 0; i < this.paramLayouts.length; ++i) {
            FormulaManager.clearPaddingRecursive(this.paramLayouts[i]);
        }
    }

    public void clickLayout(int position) {
        // Out-of-range positions, including every position when there are no slots, are ignored.
        if (position >= 0 && position < this.paramLayouts.length) {
            this.onClick(this.paramLayouts[position]);
        }
    }

    /**
     * Inverse of getViewKey for parameter slots. It returns -1 for plain "userfunc_root" and
     * for names past the slot count.
     */
    public final int indexOfRoot(String name) {
        for (int i = 0; i < this.paramLayouts.length; ++i) {
            if (name.equals("userfunc_root" + i)) {
                return i;
            }
        }

        return -1;
    }

    public int getBottomMargin() {
        // 2 dp for level 2, 1 dp otherwise. At density 3 that is 6 px or 3 px.
        return this.level == 2 ? Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0F, this.getResources().getDisplayMetrics())) : Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0F, this.getResources().getDisplayMetrics()));
    }

    public Formula getFunctionBean() {
        return this.functionBean;
    }

    public int getMiddleBottomDistanceToOut() {
        return this.outerDistance;
    }

    /**
     * Entering from the right: with no slots, the cursor passes straight out through
     * insertAfterView. Otherwise the last slot is focused whole if it holds one child or none; if
     * not, its final child takes the move, and a CharacterView places the cursor at position
     * getChildCount() under that slot's getViewKey name.
     */
    @Override
    public void moveCursorLeftBySpan() {
        if (this.paramLayouts.length < 1) {
            FormulaManager.getInstance().insertAfterView(this);
        } else {
            int last = this.paramLayouts.length - 1;
            if (this.paramLayouts[last].getChildCount() <= 1) {
                this.clickLayout(last);
            } else {
                View child = this.paramLayouts[last].getChildAt(this.paramLayouts[last].getChildCount() - 1);
                if (child instanceof BaseEquationView) {
                    ((BaseEquationView) child).moveCursorLeftBySpan();
                } else if (child instanceof CharacterView) {
                    FormulaManager.getInstance().addFormulaView(this.formulaName, this.getViewKey(this.paramLayouts[last]), this.paramLayouts[last].getChildCount(), this.getLevel() + 1);
                }
            }
        }
    }

    @Override
    public void moveCursorLeftTo(String name) {
        // name is the key of the slot being left, so plain "userfunc_root" or any unknown name
        // gives -1 and nothing happens.
        int index = this.indexOfRoot(name);
        if (index >= 0 && index < this.paramLayouts.length) {
            View child;
            // Leaving the first slot to the left exits the view; any other slot moves to the end
            // of the previous one. Example: leaving userfunc_root2 moves into slot 1.
            if (index == 0) {
                FormulaManager.getInstance().insertAfterView(this);
            } else {
                --index;
                if (this.paramLayouts[index].getChildCount() <= 1) {
                    this.clickLayout(index);
                } else {
                    child = this.paramLayouts[index].getChildAt(this.paramLayouts[index].getChildCount() - 1);
                    if (child instanceof BaseEquationView) {
                        ((BaseEquationView) child).moveCursorLeftBySpan();
                    } else if (child instanceof CharacterView) {
                        FormulaManager.getInstance().addFormulaView(this.formulaName, this.getViewKey(this.paramLayouts[index]), this.paramLayouts[index].getChildCount(), this.getLevel() + 1);
                    }
                }
            }
        }

    }

    @Override
    public void moveCursorRightTo(String name) {
        // Leaving the last slot exits through insertBeforeView; any other slot passes to the start
        // of the next one. Example: with three slots, leaving userfunc_root0 enters slot 1 at its
        // child index 1.
        int index = this.indexOfRoot(name);
        if (index >= 0 && index < this.paramLayouts.length) {
            if (index == this.paramLayouts.length - 1) {
                FormulaManager.getInstance().insertBeforeView(this);
            } else {
                ++index;
                if (this.paramLayouts[index].getChildCount() <= 1) {
                    this.clickLayout(index);
                } else {
                    View child = this.paramLayouts[index].getChildAt(1);
                    if (child instanceof BaseEquationView) {
                        ((BaseEquationView) child).moveCursorRightBySpan();
                    } else if (child instanceof CharacterView) {
                        FormulaManager.getInstance().addFormulaView(this.formulaName, this.getViewKey(this.paramLayouts[index]), 1, this.getLevel() + 1);
                    }
                }
            }
        }

    }

    /**
     * Entering from the left: with no slots, the cursor passes out through insertBeforeView.
     * Otherwise it lands at the start of slot 0, using the child at index 1 as the other views do.
     */
    @Override
    public void moveCursorRightBySpan() {
        if (this.paramLayouts.length < 1) {
            FormulaManager.getInstance().insertBeforeView(this);
        } else if (this.paramLayouts[0].getChildCount() <= 1) {
            this.clickLayout(0);
        } else {
            View child = this.paramLayouts[0].getChildAt(1);
            if (child instanceof BaseEquationView) {
                ((BaseEquationView) child).moveCursorRightBySpan();
            } else if (child instanceof CharacterView) {
                FormulaManager.getInstance().addFormulaView(this.formulaName, this.getViewKey(this.paramLayouts[0]), 1, this.getLevel() + 1);
            }
        }

    }

    @Override
    public void setMiddleBottomDistance(int distance) {
        // Only the bottom padding is set; the other sides are reset to 0.
        this.setPadding(0,0,0,distance);
    }

    /**
     * Each child of root and box that is neither a LinearLayout nor a LineFormulaView gets the
     * bottom padding, so slots and line formulas keep their own; the other three sides of those
     * children are set to 0.
     */
    @Override
    public void setUnificationBottomPadding(int padding) {
        int i;
        for (i = 0; i < this.root.getChildCount(); ++i) {
            View childAt = this.root.getChildAt(i);
            if (!(childAt instanceof LinearLayout) && !(childAt instanceof LineFormulaView)) {
                childAt.setPadding(0, 0, 0, padding);
            }
        }

        for (i = 0; i < this.box.getChildCount(); ++i) {
            View childAt = this.box.getChildAt(i);
            if (!(childAt instanceof LinearLayout) && !(childAt instanceof LineFormulaView)) {
                childAt.setPadding(0, 0, 0, padding);
            }
        }
    }

    @Override
    public String getViewKey(View view) {
        if (view == this.root) {
            return "userfunc_root";
        } else {
            for (int i = 0; i < this.paramLayouts.length; ++i) {
                if (view == this.paramLayouts[i]) {
                    return StringHelpers.concatStringInt("userfunc_root", i);
                }
            }

            return this.getResources().getResourceEntryName(view.getId());
        }
    }
}
