/*
 * Shows an equation with the fixed left side Y squared equals and one input container for the
 * coefficient of X, and turns it into a tag string. Because leftRoot is the only container,
 * entering from either side goes into it: at its end from the right and at its start from the
 * left. Leaving it in either direction exits the view through FormulaManager.
 */
package app.latex.view;

import android.content.Context;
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

public class LatexFunctionThirteenView extends BaseEquationView {
	public RelativeLayout equationRoot;
	public LinearLayout leftRoot;
	public TextView equationText;
	public TextView firstText;

	/**
	 * Inflates the equation layout and prepares its input container.
	 */
	public LatexFunctionThirteenView(Context context, int style) {
		super(context, style);
		if (this.level == 1) {
			LayoutInflater.from(context).inflate(R.layout.layout_latex_function_thirteen_1, this);
		}else {
			LayoutInflater.from(context).inflate(R.layout.layout_latex_function_thirteen_1, this);
		}
		equationText = findViewById(R.id.tv_equation);
		firstText = findViewById(R.id.tv1);
		equationRoot = findViewById(R.id.equation_root);
		leftRoot = findViewById(R.id.equation_left_root);
		initSlot(equationRoot, false, true);
		initSlot(leftRoot, true, false);
		equationText.setTypeface(FontLoader.getTypeface(getContext()));
		firstText.setTypeface(FontLoader.getTypeface(getContext()));
	}

	/**
	 * Emits \power[Y]{2}= before the slot and X after it, so a slot holding 4 gives
	 * \power[Y]{2}=4X; a cleared focus leaves the X off.
	 */
	@Override
	public void appendLatex(ViewState convertResult) {
		convertResult.tag = StringHelpers.appendPair(new StringBuilder(),convertResult.tag, "\\power[Y]{2}=");
		appendSlot(leftRoot, convertResult);
		StringHelpers.logDebugBuilder(new StringBuilder().append("convertResult.message=="), convertResult.tag, "latex");
		if (!convertResult.focused) {
			return;
		}
		convertResult.tag = StringHelpers.appendPair(new StringBuilder(),convertResult.tag,"X");
	}

	/**
	 * Enters leftRoot at its end; for a CharacterView there, FormulaManager gets the child count
	 * as position, e.g. 3 for three children.
	 */
	@Override
	public void moveCursorLeftBySpan() {
		if (leftRoot.getChildCount() <= 1) {
			onClick(leftRoot);
		} else {
			View child = StringHelpers.childFromEnd(leftRoot, 1);   //主要处理在容器已经存在一些View的情况
			if (child instanceof BaseEquationView) {
				((BaseEquationView) child).moveCursorLeftBySpan();
			} else if (child instanceof CharacterView) {
				FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(leftRoot.getId()), leftRoot.getChildCount(), getLevel() + 1);
			}
		}
	}

	/**
	 * The name is not checked: with a single container, leaving it leftwards always calls
	 * insertAfterView(this).
	 */
	@Override
	public void moveCursorLeftTo(String resourceEntryName) {
		FormulaManager.getInstance().insertAfterView(this);
	}

	/**
	 * Likewise, leaving rightwards always calls insertBeforeView(this).
	 */
	@Override
	public void moveCursorRightTo(String resourceEntryName) {
			FormulaManager.getInstance().insertBeforeView(this);
	}

	@Override
	public void moveCursorRightBySpan() {
		if (leftRoot.getChildCount() <= 1) {
			onClick(leftRoot);
		} else {
			View child = leftRoot.getChildAt(1);    //主要处理在容器已经存在一些View的情况
			if (child instanceof BaseEquationView) {
				((BaseEquationView) child).moveCursorRightBySpan();
			} else if (child instanceof CharacterView) {
				FormulaManager.getInstance().addFormulaView(formulaName, getResources().getResourceEntryName(leftRoot.getId()), 1, getLevel() + 1);
			}
		}
	}

	@Override
	public void setMiddleBottomDistance(int distance) {
		setPadding(0, 0, 0, distance);
	}
}
