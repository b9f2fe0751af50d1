/*
 * Edits one formula line as a BaseEquationView. A click asks FormulaManager to show the formula at
 * fvIndex, and a long click opens a copy and paste popup. Each layout pass runs
 * unifyBottomDistance over the view's own children, recursing into nested blocks so that mixed
 * blocks share one bottom line. It then scrolls the HorizontalScrollView of EditViewContainer to
 * keep the cursor view in sight. onSizeChanged stores the width change in scrollDelta, and
 * onLayout reads that value once and resets it to zero, so a scroll follows only the latest
 * resize.
 */
package com.zalridor.practice.supercalculatorjava.widget;

import app.util.Helpers;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MenuInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import app.calendar.model.ViewState;
import app.latex.view.AbsoluteValueView;
import app.latex.view.BaseEquationView;
import app.latex.view.CharacterView;
import app.latex.view.DiffBlock;
import app.latex.view.EditViewContainer;
import app.latex.view.EquationFunctionView;
import app.latex.view.FormulaMenuListener;
import app.latex.view.FunctionBlock;
import app.latex.view.IndefiniteIntegralView;
import app.latex.view.LatexFractionView;
import app.latex.view.LatexFunctionElevenView;
import app.latex.view.LatexFunctionEightView;
import app.latex.view.LatexFunctionFourView;
import app.latex.view.LatexFunctionOneView;
import app.latex.view.LatexFunctionSevenView;
import app.latex.view.LatexFunctionThree;
import app.latex.view.LatexFunctionThirteenView;
import app.latex.view.LatexFunctionTwelve;
import app.latex.view.LatexFunctionTwoView;
import app.latex.view.LatexIntegral;
import app.latex.view.LatexPermutationCombinationView;
import app.latex.view.LcmGcdFormulaView;
import app.latex.view.LimitFormulaView;
import app.latex.view.LineFormulaView;
import app.latex.view.LnLayout;
import app.latex.view.LogEquationLayout;
import app.latex.view.LogLayout;
import app.latex.view.NineFunctionView;
import app.latex.view.OneOpLayout;
import app.latex.view.OperatorBlock;
import app.latex.view.PowerBlock;
import app.latex.view.SqrtFunctionView;
import app.latex.view.StatisticView;
import app.latex.view.TenFunctionView;
import app.latex.view.UserFunctionView;
import app.latex.view.VectorFormulaView;
import app.util3.FormulaManager;

import com.zalridor.practice.supercalculatorjava.ScienceFragment;
import com.xmovlot.studentcomputers1.R;

public class EditView extends BaseEquationView {

    /**
     * Index of the formula panel this line belongs to. The click listener and onLayout (through
     * getFvIndex) use it to reach FormulaManager. It stays 0 for views inflated from XML.
     */
    public int fvIndex = 0;
    /**
     * Width change from the last onSizeChanged, in pixels: positive when the line grew, negative
     * when it shrank. On the first sizing oldw is 0, so it equals the whole width.
     */
    public int scrollDelta;

    public EditView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    /**
     * Builds a line for a given formula panel in code. The listener reads fvIndex only when
     * clicked, so this index is the one it sees.
     */
    public EditView(Context context, int index) {
        super(context, 1);
        this.fvIndex = index;
        init();
    }

    /**
     * Names the formula after this class and sets a 100 dip minimum width (100 × pixels per dip,
     * e.g. 200 px at density 2). It also wires both listeners, and both constructors call it.
     */
    public final void init() {
        formulaName = EditView.class.getSimpleName();
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        setMinimumWidth((int) (100 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources().getDisplayMetrics())));
        setOnClickListener(clickListener);
        setOnLongClickListener(longClickListener);
    }

    /**
     * Per-instance listener that reads fvIndex at click time, so the index set after construction
     * is the one used.
     */
    public final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            FormulaManager.getInstance().showFormulaAt(fvIndex);
        }
    };
    /**
     * Shared by every line because it keeps no state and works only from the pressed view.
     * Returning true consumes the long press, so no click follows it.
     */
    public static final OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            EditView.showContextMenu(view);
            return true;
        }
    };

    /**
     * Builds and shows the edit popup anchored to view, which need not be an EditView itself. The
     * menu is inflated from editview_menu and then trimmed. Paste goes when the clipboard holds
     * nothing, and copy goes as the comment below describes.
     */
    public static void showContextMenu(View view) {

        View v = view;
        EditView curEditView = null;
        // Climbs from view through its parents and stops at the first EditView. If none is found,
        // curEditView stays null.
        while (v != null) {
            if (v instanceof EditView) {
                curEditView = (EditView) v;
                break;
            }
            v = (View) v.getParent();
        }

        // The popup and the clipboard lookup both use ScienceFragment.appContext directly, so it
        // has to be set before any long press reaches this method.
        Context appContext = ScienceFragment.appContext;
        final PopupMenu menu = new PopupMenu(appContext, view);
        MenuInflater inflater = menu.getMenuInflater();
        inflater.inflate(R.menu.editview_menu, menu.getMenu());

        ClipboardManager cbm = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        if (!cbm.hasPrimaryClip()) {
            menu.getMenu().removeItem(R.id.menu_paste);
        }
        // Copy stays only inside an EditView, when the current result is focused and TextUtils.isEmpty on its
        // tag is false.
        if (curEditView == null) {
            menu.getMenu().removeItem(R.id.menu_copy);
        } else {
            ViewState currentResult = FormulaManager.getInstance().getCurrentResult();
            if (!currentResult.focused || TextUtils.isEmpty(currentResult.tag)) {
                menu.getMenu().removeItem(R.id.menu_copy);
            }
        }
        // If trimming removed every item there is nothing to offer, so no listener is set and no
        // popup appears.
        if (menu.getMenu().size() < 1) {
            return;
        }
        menu.setOnMenuItemClickListener(new FormulaMenuListener());
        menu.show();
    }


    /**
     * Aligns the children of lt on a common bottom line and returns the shared distance, max, so a
     * parent block can treat lt as one unit. Pass one walks the children: each known composite
     * block unifies its inner layouts recursively, then offers a bottom distance to the running
     * max. That distance is either its own getMiddleBottomDistance or one built from an inner
     * layout's result. Pass two pads each handled child up to max. Children of unlisted types are
     * untouched, and an empty lt returns 0.
     */
    public static int unifyBottomDistance(LinearLayout lt) {
        int max = 0;
        int childCount = lt.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = lt.getChildAt(i);
            // For a log, the right operand's result becomes its unification padding. The left
            // operand is aligned internally, but its result is not used.
            if (child instanceof LogLayout) {
                LogLayout tempChild = ((LogLayout) child);
                int middleBottomDistance = tempChild.getMiddleBottomDistance();
                if (middleBottomDistance > max) {
                    max = middleBottomDistance;
                }
                unifyBottomDistance(tempChild.leftRoot);
                int unificationBottomPadding = unifyBottomDistance(tempChild.rightRoot);
                tempChild.setUnificationBottomPadding(unificationBottomPadding);
            } else if (child instanceof LatexFractionView) {
                // A fraction counts its own distance. Its numerator and denominator rows are
                // aligned independently and do not affect max.
                LatexFractionView tempChild = (LatexFractionView) child;
                int middleBottomHeight = tempChild.getMiddleBottomDistance();
                if (middleBottomHeight > max) {
                    max = middleBottomHeight;
                }
                unifyBottomDistance(tempChild.upperLayout);
                unifyBottomDistance(tempChild.lowerLayout);
            } else if (child instanceof StatisticView) {
                // Statistic rows: the first x and y roots are unified and passed together to
                // equalizeMargins with a 5 dip gap, rounded to pixels (e.g. 10 at density 2).
                StatisticView tempChild = (StatisticView) child;
                int middleBottom = tempChild.getMiddleBottomDistance();
                unifyBottomDistance(tempChild.xFirstRoot);
                unifyBottomDistance(tempChild.yFirstRoot);
                // Roots are paired up to the shorter list. For example, 3 x roots and 1 y root
                // give one pair plus two leftover x roots.
                int minSize = Math.min(tempChild.xRoots.size(), tempChild.yRoots.size());
                float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, tempChild.getResources().getDisplayMetrics());
                int round = Math.round(padding);
                //先均衡第一个
                tempChild.equalizeMargins(tempChild.xFirstRoot, tempChild.yFirstRoot, round);

                // Each pair is unified, then equalized against each other with the same gap.
                for (int index = 0; index < minSize; index++) {
                    unifyBottomDistance(tempChild.xRoots.get(index));
                    unifyBottomDistance(tempChild.yRoots.get(index));
                    tempChild.equalizeMargins(tempChild.xRoots.get(index), tempChild.yRoots.get(index), round);
                }
                // Leftover roots in the longer list have no partner, so they only get
                // setVerticalMargins with 0 and the gap.
                for (int index = minSize; index < tempChild.xRoots.size(); index++) {
                    LinearLayout xLayout = tempChild.xRoots.get(index);
                    unifyBottomDistance(xLayout);
                    StatisticView.setVerticalMargins(xLayout, 0, round);
                }
                for (int index = minSize; index < tempChild.yRoots.size(); index++) {
                    LinearLayout yLayout = tempChild.yRoots.get(index);
                    unifyBottomDistance(yLayout);
                    StatisticView.setVerticalMargins(yLayout, 0, round);
                }
                if (middleBottom > max) {
                    max = middleBottom;
                }
            } else if (child instanceof LatexIntegral) {
                // An integral counts its own distance. Its bounds, integrand and variable rows are
                // aligned on their own.
                LatexIntegral tempChild = (LatexIntegral) child;
                int middleBottom = tempChild.getMiddleBottomDistance();
                if (middleBottom > max) {
                    max = middleBottom;
                }
                unifyBottomDistance(tempChild.upRoot);
                unifyBottomDistance(tempChild.downRoot);
                unifyBottomDistance(tempChild.rightRoot);
                unifyBottomDistance(tempChild.varRoot);
            } else if (child instanceof IndefiniteIntegralView) {
                IndefiniteIntegralView tempChild = (IndefiniteIntegralView) child;
                int middleBottom = tempChild.getMiddleBottomDistance();
                if (middleBottom > max) {
                    max = middleBottom;
                }
                unifyBottomDistance(tempChild.upRoot);
                unifyBottomDistance(tempChild.downRoot);

            } else if (child instanceof OperatorBlock) {
                // Operator blocks and the limit below follow the same rule: own distance to max,
                // inner rows only aligned.
                OperatorBlock tempChild = (OperatorBlock) child;
                int middleBottom = tempChild.getMiddleBottomDistance();
                if (middleBottom > max) {
                    max = middleBottom;
                }
                unifyBottomDistance(tempChild.downLeftRoot);
                unifyBottomDistance(tempChild.downRightRoot);
                unifyBottomDistance(tempChild.rightRoot);
                unifyBottomDistance(tempChild.upRoot);
            } else if (child instanceof LimitFormulaView) {
                LimitFormulaView tempChild = (LimitFormulaView) child;
                int middleBottom = tempChild.getMiddleBottomDistance();
                if (middleBottom > max) {
                    max = middleBottom;
                }
                unifyBottomDistance(tempChild.downLeftRoot);
                unifyBottomDistance(tempChild.downRightRoot);
                unifyBottomDistance(tempChild.rightRoot);
            } else if (child instanceof LatexFunctionOneView) {
                LatexFunctionOneView tempChild = (LatexFunctionOneView) child;
                int middleBottom = tempChild.getMiddleBottomDistance();
                if (middleBottom > max) {
                    max = middleBottom;
                }
                unifyBottomDistance(tempChild.upperLayout);
                unifyBottomDistance(tempChild.lowerLayout);
            } else if (child instanceof LatexFunctionTwoView) {
                LatexFunctionTwoView tempChild = (LatexFunctionTwoView) child;
                int middleBottom = tempChild.getMiddleBottomDistance();
                if (middleBottom > max) {
                    max = middleBottom;
                }
                unifyBottomDistance(tempChild.upRoot);
            } else if (child instanceof LatexFunctionThree) {
                // This branch only aligns its inner layouts and adds nothing to max. The same
                // holds for the Four, EquationFunctionView, LogEquationLayout, Seven, Eight and
                // Thirteen branches, though pass two still pads all of them.
                LatexFunctionThree tempChild = (LatexFunctionThree) child;
                unifyBottomDistance(tempChild.leftRoot);
                unifyBottomDistance(tempChild.rightRoot);
                unifyBottomDistance(tempChild.middleRoot);
            } else if (child instanceof LatexFunctionFourView) {
                LatexFunctionFourView tempChild = (LatexFunctionFourView) child;
                unifyBottomDistance(tempChild.leftRoot);
                unifyBottomDistance(tempChild.middleRoot);
                unifyBottomDistance(tempChild.rightRoot);
            } else if (child instanceof EquationFunctionView) {
                EquationFunctionView tempChild = (EquationFunctionView) child;
                unifyBottomDistance(tempChild.equationLeftRoot);

            } else if (child instanceof LogEquationLayout) {
                LogEquationLayout tempChild = (LogEquationLayout) child;
                unifyBottomDistance(tempChild.leftRoot);
            } else if (child instanceof LatexFunctionSevenView) {
                LatexFunctionSevenView tempChild = (LatexFunctionSevenView) child;
                unifyBottomDistance(tempChild.leftRoot);
                unifyBottomDistance(tempChild.middleRoot);
                unifyBottomDistance(tempChild.rightRoot);
            } else if (child instanceof LatexFunctionEightView) {
                LatexFunctionEightView tempChild = (LatexFunctionEightView) child;
                unifyBottomDistance(tempChild.leftRoot);
                unifyBottomDistance(tempChild.middleRoot);
                unifyBottomDistance(tempChild.rightRoot);
            } else if (child instanceof NineFunctionView) {
                // This branch and the Ten, Eleven, Twelve and permutation branches count their own
                // distance and only align their inner rows.
                NineFunctionView tempChild = (NineFunctionView) child;
                int middleBottom = tempChild.getMiddleBottomDistance();
                if (middleBottom > max) {
                    max = middleBottom;
                }
                unifyBottomDistance(tempChild.leftRoot);
                unifyBottomDistance(tempChild.rightRoot);
            } else if (child instanceof TenFunctionView) {
                TenFunctionView tempChild = (TenFunctionView) child;
                int middleBottom = tempChild.getMiddleBottomDistance();
                if (middleBottom > max) {
                    max = middleBottom;
                }
                unifyBottomDistance(tempChild.leftUpRoot);
                unifyBottomDistance(tempChild.rightUpRoot);
                unifyBottomDistance(tempChild.leftDownRoot);
                unifyBottomDistance(tempChild.rightDownRoot);
            } else if (child instanceof LatexFunctionElevenView) {
                LatexFunctionElevenView tempChild = (LatexFunctionElevenView) child;
                int middleBottom = tempChild.getMiddleBottomDistance();
                if (middleBottom > max) {
                    max = middleBottom;
                }
                unifyBottomDistance(tempChild.upperLayout);
                unifyBottomDistance(tempChild.lowerLayout);

            } else if (child instanceof LatexFunctionTwelve) {
                LatexFunctionTwelve tempChild = (LatexFunctionTwelve) child;
                int middleBottom = tempChild.getMiddleBottomDistance();
                if (middleBottom > max) {
                    max = middleBottom;
                }
                unifyBottomDistance(tempChild.leftUpRoot);
                unifyBottomDistance(tempChild.rightUpRoot);
                unifyBottomDistance(tempChild.leftDownRoot);
                unifyBottomDistance(tempChild.rightDownRoot);
            } else if (child instanceof LatexFunctionThirteenView) {
                LatexFunctionThirteenView tempChild = (LatexFunctionThirteenView) child;
                unifyBottomDistance(tempChild.leftRoot);
            } else if (child instanceof LatexPermutationCombinationView) {
                LatexPermutationCombinationView tempChild = (LatexPermutationCombinationView) child;
                int middleBottom = tempChild.getMiddleBottomDistance();
                if (middleBottom > max) {
                    max = middleBottom;
                }
                unifyBottomDistance(tempChild.upRoot);
                unifyBottomDistance(tempChild.downRoot);
            } else if (child instanceof AbsoluteValueView) {
                // An absolute value sits on its inner row, so its distance is its own plus that
                // row's shared distance, e.g. 6 + 14 = 20. The sum is stored on the view and then
                // competes for max.
                AbsoluteValueView tempChild = (AbsoluteValueView) child;
                int offset = tempChild.getMiddleBottomDistance() + unifyBottomDistance(tempChild.horizontalRoot);
                tempChild.middleBottomOffset = offset;
                if (offset > max) {
                    max = offset;
                }

            } else if (child instanceof OneOpLayout) {
                // OneOpLayout, DiffBlock, FunctionBlock and LnLayout each unify their
                // horizontalRoot first and pass the result to setUnificationBottomPadding.
                // OneOpLayout and DiffBlock add their own distance and store the sum as
                // middleBottomDistanceToOut. FunctionBlock and LnLayout count only the inner
                // result.
                OneOpLayout tempChild = (OneOpLayout) child;
                int unifyBottomDistance = unifyBottomDistance(tempChild.horizontalRoot);
                tempChild.setUnificationBottomPadding(unifyBottomDistance);
                int offset = unifyBottomDistance + tempChild.getMiddleBottomDistance();
                tempChild.middleBottomDistanceToOut = offset;
                if (offset > max) {
                    max = offset;
                }
            } else if (child instanceof DiffBlock) {
                int middleBottom;
                DiffBlock tempChild = (DiffBlock) child;
                int unifyBottomDistance = unifyBottomDistance(tempChild.horizontalRoot);
                tempChild.setUnificationBottomPadding(unifyBottomDistance);
                middleBottom = tempChild.getMiddleBottomDistance();

                int offset = unifyBottomDistance + middleBottom;
                tempChild.middleBottomDistanceToOut = offset;
                if (offset > max) {
                    max = offset;
                }
                // The derivative's right and variable rows are aligned after its outward distance
                // is settled, and they do not change max.
                unifyBottomDistance(tempChild.rightRoot);
                unifyBottomDistance(tempChild.varRoot);
            } else if (child instanceof FunctionBlock) {
                FunctionBlock tempChild = (FunctionBlock) child;
                int unifyBottomDistance = unifyBottomDistance(tempChild.horizontalRoot);
                tempChild.setUnificationBottomPadding(unifyBottomDistance);

                if (unifyBottomDistance > max) {
                    max = unifyBottomDistance;
                }
            } else if (child instanceof SqrtFunctionView) {
                // A square root only aligns its two inner rows here. Its padding is set in pass
                // two.
                SqrtFunctionView tempChild = (SqrtFunctionView) child;
                unifyBottomDistance(tempChild.upRoot);
                unifyBottomDistance(tempChild.downRoot);
            } else if (child instanceof LnLayout) {
                LnLayout tempChild = (LnLayout) child;
                int unifyBottomDistance = unifyBottomDistance(tempChild.horizontalRoot);
                tempChild.setUnificationBottomPadding(unifyBottomDistance);
                if (unifyBottomDistance > max) {
                    max = unifyBottomDistance;
                }
            } else if (child instanceof PowerBlock) {
                // For a power, only the base (leftRoot) sets the outer distance, which is also
                // stored as middleBottomDistance. The exponent (rightRoot) is aligned separately
                // and ignored for max.
                PowerBlock tempChild = (PowerBlock) child;
                int unifyBottomLeftDistance = unifyBottomDistance(tempChild.leftRoot);
                tempChild.setUnificationBottomLeftPadding(unifyBottomLeftDistance);
                tempChild.middleBottomDistance = unifyBottomLeftDistance;
                if (unifyBottomLeftDistance > max) {
                    max = unifyBottomLeftDistance;
                }
                unifyBottomDistance(tempChild.rightRoot);

            } else if (child instanceof LcmGcdFormulaView) {
                LcmGcdFormulaView tempChild = (LcmGcdFormulaView) child;
                // Both arguments are unified and the deeper one wins. Each side then gets a bottom
                // margin of base + tempMax − its own distance, so their bottoms meet. For example,
                // left 10, right 4 and base 2 give margins 2 and 8.
                int leftDistance = unifyBottomDistance(tempChild.leftRoot);
                int rightDistance = unifyBottomDistance(tempChild.rightRoot);
                int tempMax = Math.max(leftDistance, rightDistance);
                tempChild.setUnificationBottomPadding(tempMax);
                int bottomMargin = tempChild.getBottomMargin();
                LinearLayout.LayoutParams leftLayoutParams = (LinearLayout.LayoutParams) tempChild.leftRoot.getLayoutParams();
                leftLayoutParams.bottomMargin = bottomMargin + tempMax - leftDistance;
                LinearLayout.LayoutParams rightLayoutParams = (LinearLayout.LayoutParams) tempChild.rightRoot.getLayoutParams();
                rightLayoutParams.bottomMargin = bottomMargin + tempMax - rightDistance;
                tempChild.bottomDistance = tempMax;
                if (tempMax > max) {
                    max = tempMax;
                }
            } else if (child instanceof UserFunctionView) {
                // Same scheme as LcmGcd over any number of parameter layouts. Per-layout results
                // are kept in localMax, and tempMax is their maximum (0 when there are no
                // parameters). Each layout's margin gets its gap to tempMax added.
                UserFunctionView tempChild = (UserFunctionView) child;
                int[] localMax = new int[tempChild.paramLayouts.length];
                int tempMax = 0;

                for (int index = 0; index < tempChild.paramLayouts.length; index++) {
                    localMax[index] = unifyBottomDistance(tempChild.paramLayouts[index]);
                    tempMax = Math.max(tempMax, localMax[index]);
                }
                tempChild.setUnificationBottomPadding(tempMax);
                int bottomMargin = tempChild.getBottomMargin();
                for (int index = 0; index < tempChild.paramLayouts.length; index++) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tempChild.paramLayouts[index].getLayoutParams();
                    layoutParams.bottomMargin = bottomMargin + tempMax - localMax[index];
                }
                tempChild.outerDistance = tempMax;
                if (tempMax > max) {
                    max = tempMax;
                }
            } else if (child instanceof VectorFormulaView) {
                // A vector's own distance counts toward max. Its three inner rows are only
                // aligned.
                VectorFormulaView tempChild = (VectorFormulaView) child;
                int middleBottom = tempChild.getMiddleBottomDistance();
                if (middleBottom > max) {
                    max = middleBottom;
                }
                unifyBottomDistance(tempChild.upLayout);
                unifyBottomDistance(tempChild.secondLayout);
                try {
                    unifyBottomDistance(tempChild.downLayout);
                } catch (Throwable e) {
                    throw e;
                }
            }
        }
        // Pass two. Characters and the cursor line get bottom padding of max outright. Blocks with
        // setMiddleBottomDistance get max minus their own distance, never below 0. For example,
        // with max 30 a fraction reporting 30 gets 0 and an LnLayout reporting 12 gets 18.
        for (int i = 0; i < childCount; i++) {
            View child = lt.getChildAt(i);
            if (child instanceof CharacterView || child instanceof LineFormulaView) {
                child.setPadding(0, 0, 0, max);
            } else if (child instanceof LogLayout) {
                LogLayout tempChild = ((LogLayout) child);
                int middleBottomDistance = tempChild.getMiddleBottomDistance();
                if (max > middleBottomDistance) {
                    tempChild.setMiddleBottomDistance(max - middleBottomDistance);
                } else {
                    tempChild.setMiddleBottomDistance(0);
                }
            } else if (child instanceof LatexFractionView) {
                LatexFractionView tempChild = ((LatexFractionView) child);
                int middleBottomDistance = tempChild.getMiddleBottomDistance();
                if (max > middleBottomDistance) {
                    tempChild.setMiddleBottomDistance(max - middleBottomDistance);
                } else {
                    tempChild.setMiddleBottomDistance(0);
                }
            } else if (child instanceof StatisticView) {
                StatisticView tempChild = (StatisticView) child;
                int middleBottomDistance = tempChild.getMiddleBottomDistance();
                if (max > middleBottomDistance) {
                    tempChild.setMiddleBottomDistance(max - middleBottomDistance);
                } else {
                    tempChild.setMiddleBottomDistance(0);
                }
            } else if (child instanceof SqrtFunctionView) {
                // Tall blocks get padding of max, capped at their current padding plus the height
                // the parent has to spare. For example, parent 120 px, child 100 px, padding 5 and
                // max 30 give min(30, 25) = 25. The same rule repeats for every branch through
                // LatexFunctionThirteenView.
                int selfPaddingDelta = lt.getMeasuredHeight() - child.getMeasuredHeight();
                child.setPadding(0, 0, 0, Math.min(max, child.getPaddingBottom() + selfPaddingDelta));
            } else if (child instanceof LatexIntegral) {
                int selfPaddingDelta = lt.getMeasuredHeight() - child.getMeasuredHeight();
                child.setPadding(0, 0, 0, Math.min(max, child.getPaddingBottom() + selfPaddingDelta));
            } else if (child instanceof IndefiniteIntegralView) {
                int selfPaddingDelta = lt.getMeasuredHeight() - child.getMeasuredHeight();
                child.setPadding(0, 0, 0, Math.min(max, child.getPaddingBottom() + selfPaddingDelta));
            } else if (child instanceof OperatorBlock) {
                int selfPaddingDelta = lt.getMeasuredHeight() - child.getMeasuredHeight();
                child.setPadding(0, 0, 0, Math.min(max, child.getPaddingBottom() + selfPaddingDelta));
            }else if (child instanceof LimitFormulaView) {
                int selfPaddingDelta = lt.getMeasuredHeight() - child.getMeasuredHeight();
                child.setPadding(0, 0, 0, Math.min(max, child.getPaddingBottom() + selfPaddingDelta));
            }else if (child instanceof LatexFunctionOneView) {
                int selfPaddingDelta = lt.getMeasuredHeight() - child.getMeasuredHeight();
                child.setPadding(0, 0, 0, Math.min(max, child.getPaddingBottom() + selfPaddingDelta));
            }else if (child instanceof LatexFunctionTwoView) {
                int selfPaddingDelta = lt.getMeasuredHeight() - child.getMeasuredHeight();
                child.setPadding(0, 0, 0, Math.min(max, child.getPaddingBottom() + selfPaddingDelta));
            }else if (child instanceof LatexFunctionThree) {
                int selfPaddingDelta = lt.getMeasuredHeight() - child.getMeasuredHeight();
                child.setPadding(0, 0, 0, Math.min(max, child.getPaddingBottom() + selfPaddingDelta));
            }else if (child instanceof LatexFunctionFourView) {
                int selfPaddingDelta = lt.getMeasuredHeight() - child.getMeasuredHeight();
                child.setPadding(0, 0, 0, Math.min(max, child.getPaddingBottom() + selfPaddingDelta));
            }else if (child instanceof EquationFunctionView) {
                int selfPaddingDelta = lt.getMeasuredHeight() - child.getMeasuredHeight();
                child.setPadding(0, 0, 0, Math.min(max, child.getPaddingBottom() + selfPaddingDelta));
            }
            else if (child instanceof LogEquationLayout) {
                int selfPaddingDelta = lt.getMeasuredHeight() - child.getMeasuredHeight();
                child.setPadding(0, 0, 0, Math.min(max, child.getPaddingBottom() + selfPaddingDelta));
            }else if (child instanceof LatexFunctionSevenView) {
                int selfPaddingDelta = lt.getMeasuredHeight() - child.getMeasuredHeight();
                child.setPadding(0, 0, 0, Math.min(max, child.getPaddingBottom() + selfPaddingDelta));
            }else if (child instanceof LatexFunctionEightView) {
                int selfPaddingDelta = lt.getMeasuredHeight() - child.getMeasuredHeight();
                child.setPadding(0, 0, 0, Math.min(max, child.getPaddingBottom() + selfPaddingDelta));
            }else if (child instanceof NineFunctionView) {
                int selfPaddingDelta = lt.getMeasuredHeight() - child.getMeasuredHeight();
                child.setPadding(0, 0, 0, Math.min(max, child.getPaddingBottom() + selfPaddingDelta));
            }else if (child instanceof TenFunctionView) {
                int selfPaddingDelta = lt.getMeasuredHeight() - child.getMeasuredHeight();
                child.setPadding(0, 0, 0, Math.min(max, child.getPaddingBottom() + selfPaddingDelta));
            }else if (child instanceof LatexFunctionElevenView) {
                int selfPaddingDelta = lt.getMeasuredHeight() - child.getMeasuredHeight();
                child.setPadding(0, 0, 0, Math.min(max, child.getPaddingBottom() + selfPaddingDelta));
            }else if (child instanceof LatexFunctionTwelve) {
                int selfPaddingDelta = lt.getMeasuredHeight() - child.getMeasuredHeight();
                child.setPadding(0, 0, 0, Math.min(max, child.getPaddingBottom() + selfPaddingDelta));
            }else if (child instanceof LatexFunctionThirteenView) {
                int selfPaddingDelta = lt.getMeasuredHeight() - child.getMeasuredHeight();
                child.setPadding(0, 0, 0, Math.min(max, child.getPaddingBottom() + selfPaddingDelta));
            }
            else if (child instanceof LcmGcdFormulaView) {
                // LcmGcd, UserFunctionView, AbsoluteValueView, OneOpLayout and DiffBlock measure
                // from getMiddleBottomDistanceToOut rather than getMiddleBottomDistance.
                LcmGcdFormulaView tempChild = ((LcmGcdFormulaView) child);
                int middleBottomDistance = tempChild.getMiddleBottomDistanceToOut();
                if (max > middleBottomDistance) {
                    tempChild.setMiddleBottomDistance(max - middleBottomDistance);
                } else {
                    tempChild.setMiddleBottomDistance(0);
                }
            }else if (child instanceof UserFunctionView) {
                UserFunctionView tempChild = (UserFunctionView) child;
                int middleBottomDistance = tempChild.getMiddleBottomDistanceToOut();
                if (max > middleBottomDistance) {
                    tempChild.setMiddleBottomDistance(max - middleBottomDistance);
                } else {
                    tempChild.setMiddleBottomDistance(0);
                }
            }else if (child instanceof PowerBlock) {
                PowerBlock tempChild = (PowerBlock) child;
                int middleBottomDistance = tempChild.getMiddleBottomDistance();
                if (max > middleBottomDistance) {
                    tempChild.setMiddleBottomDistance(max - middleBottomDistance);
                } else {
                    tempChild.setMiddleBottomDistance(0);
                }
            }else if (child instanceof FunctionBlock) {
                FunctionBlock tempChild = (FunctionBlock) child;
                int middleBottomDistance = tempChild.getMiddleBottomDistance();
                if (max > middleBottomDistance) {
                    tempChild.setMiddleBottomDistance(max - middleBottomDistance);
                } else {
                    tempChild.setMiddleBottomDistance(0);
                }
            }else if (child instanceof LnLayout) {
                LnLayout tempChild = (LnLayout) child;
                int middleBottomDistance = tempChild.getMiddleBottomDistance();
                if (max > middleBottomDistance) {
                    tempChild.setMiddleBottomDistance(max - middleBottomDistance);
                } else {
                    tempChild.setMiddleBottomDistance(0);
                }
            }else if (child instanceof AbsoluteValueView) {
                AbsoluteValueView tempChild = (AbsoluteValueView) child;
                int middleBottomDistance = tempChild.getMiddleBottomDistanceToOut();
                if (max > middleBottomDistance) {
                    tempChild.setMiddleBottomDistance(max - middleBottomDistance);
                } else {
                    tempChild.setMiddleBottomDistance(0);
                }
            }else if (child instanceof OneOpLayout) {
                OneOpLayout tempChild = (OneOpLayout) child;
                int middleBottomDistance = tempChild.getMiddleBottomDistanceToOut();
                if (max > middleBottomDistance) {
                    tempChild.setMiddleBottomDistance(max - middleBottomDistance);
                } else {
                    tempChild.setMiddleBottomDistance(0);
                }
            }else if (child instanceof DiffBlock) {
                DiffBlock tempChild = (DiffBlock) child;
                int middleBottomDistance = tempChild.getMiddleBottomDistanceToOut();
                if (max > middleBottomDistance) {
                    tempChild.setMiddleBottomDistance(max - middleBottomDistance);
                } else {
                    tempChild.setMiddleBottomDistance(0);
                }
            }else if (child instanceof VectorFormulaView) {
                VectorFormulaView tempChild = (VectorFormulaView) child;
                int middleBottomDistance = tempChild.getMiddleBottomDistance();
                if (max > middleBottomDistance) {
                    tempChild.setMiddleBottomDistance(max - middleBottomDistance);
                } else {
                    tempChild.setMiddleBottomDistance(0);
                }
            }else if (child instanceof LatexPermutationCombinationView) {
                LatexPermutationCombinationView tempChild = ((LatexPermutationCombinationView) child);
                int middleBottomDistance = tempChild.getMiddleBottomDistance();
                if (max > middleBottomDistance) {
                    tempChild.setMiddleBottomDistance(max - middleBottomDistance);
                } else {
                    tempChild.setMiddleBottomDistance(0);
                }
            }
        }
        // Returned so a parent block can combine this row's distance with its own, as the
        // AbsoluteValueView and OneOpLayout branches do.
        return max;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only recorded here. The scroll itself happens in onLayout, which the view system runs
        // after a size change.
        scrollDelta = w - oldw;
    }

    @Override
    public int getFvIndex() {
        return fvIndex;
    }

    /**
     * Alignment runs after the base layout, because pass two reads measured heights. Scrolling
     * then happens only when FormulaManager has a panel at this line's index.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        unifyBottomDistance(this);

        FormulaManager inst = FormulaManager.getInstance();

        // Local copy, so every branch sees the same width change before the field is reset at the
        // end.
        int scrollDelta = this.scrollDelta;

        if (inst.getPanelAt(getFvIndex()) != null) {
            // The cursor is the LineFormulaView registered in formulaViews. With none registered,
            // the scroll just follows the width change.
            BaseEquationView lineView = (BaseEquationView) inst.formulaViews.get(LineFormulaView.class.getSimpleName());
            HorizontalScrollView srView = EditViewContainer.getInstance().scrollView;

            if (lineView != null) {//存在光标的情况才去调整
                int[] location = new int[2];
                lineView.getLocationOnScreen(location);
                // Cursor offset across the scroll view: its x on screen minus the scroll view's
                // left edge, in pixels.
                int margin = location[0] - srView.getLeft();
                // Cursor at or before the left edge. With no resize, scroll left by exactly the
                // overshoot; after a resize, go 70% of the view width further. For example, margin
                // −20 and width 500 give −20 without a resize and round(−20 − 350) = −370 with
                // one.
                if (margin <= 0) {//最前段
                    if (scrollDelta == 0) {
                        srView.scrollBy(margin, 0);
                    } else {
                        srView.scrollBy(Math.round(margin - srView.getWidth() * 0.7F), 0);
                    }

                } else if (margin >= srView.getWidth() + scrollDelta) {
                    // Cursor past the right edge, which is widened by any growth. With no resize,
                    // scroll right by the overshoot plus the cursor's width: margin 530, width 500
                    // and cursor 4 give 34. After a resize, the cursor is brought near 70% of the
                    // width: margin 600 gives 250.
                    if (scrollDelta == 0) {
                        int i = (margin - srView.getWidth());
                        srView.scrollBy(Math.round(i + lineView.getWidth()), 0);
                    } else {
                        srView.scrollBy(Math.round(margin - srView.getWidth() * 0.7F), 0);
                    }


                } else if (margin >= srView.getWidth() * 0.7F) {
                    // Cursor in the right 30% of the view: scroll by the width change so it keeps
                    // its place as the line grows or shrinks.
                    srView.scrollBy(scrollDelta, 0);
                } else {
                    // Cursor well inside the view: only a shrink is followed, and growth is left
                    // unscrolled.
                    if (scrollDelta < 0) {
                        srView.scrollBy(scrollDelta, 0);
                    }
                }
            } else {
                srView.scrollBy(scrollDelta, 0);
            }
        }
        // Reset even when no panel exists, so a later layout without a size change does not reuse
        // a stale width change.
        this.scrollDelta = 0;
    }


}
