/*
 * Arranges child views left to right in rows that wrap when the next child would pass the
 * available width. It shows either a set of colored, clickable action labels or a single result
 * row with an add button. setLabels or setResultText inflate the children, record maxWidth and
 * expression, and call buildRows, which measures each child and packs it into FlowRow objects.
 * onMeasure and onLayout then size and place the children from those stored rows instead of
 * measuring anew. Clicks go through dispatchClick, which maps a label's text to a numeric action
 * code for the FlowClickListener.
 */
package com.zalridor.practice.supercalculatorjava.widget;

import app.util.Helpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util3.DrawableUtil;
import app.util3.ToastHelper;

import com.zalridor.practice.supercalculatorjava.preferences.Preferences;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;
import com.xmovlot.studentcomputers1.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动换行 FlowLayout
 */
public class FunctionFlowLayout extends ViewGroup implements View.OnClickListener {

    /**
     * Gap in pixels between neighboring views in a row; 10dp by default and overridable from XML.
     * It is counted between views only, never before the first one.
     */
    public int horizontalSpacing;

    /**
     * Gap in pixels between rows; onMeasure adds it only between rows, while onLayout also steps
     * past it after the last row.
     */
    public int verticalSpacing;

    /**
     * Width in pixels passed to setLabels or setResultText; each FlowRow subtracts the horizontal
     * padding from it. Zero or less means buildRows builds no rows and onMeasure defers to the
     * superclass.
     */
    public int maxWidth;

    /**
     * When true, onLayout shares out the spare width of every row except the last among that row's
     * views.
     */
    public boolean justify = true;

    /**
     * Text and border colors for labels by position; labels past index 11 keep the look of the
     * inflated layout.
     */
    public String[] colors = {"#22d282", "#fd6eff", "#009dff", "#8f32ff", "#ff3058", "#ffbb00",
            "#22d282", "#fd6eff", "#009dff", "#8f32ff", "#ff3058", "#ffbb00"};

    /**
     * Read for the theme type, which picks the result text color, and for visitor mode, which
     * blocks click actions.
     */
    public Preferences preferences;

    public FunctionFlowLayout(Context con, AttributeSet attrSet) {
        super(con, attrSet, 0);

        preferences = new Preferences(con);

        // default values
        horizontalSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, con.getResources().getDisplayMetrics());
        verticalSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, con.getResources().getDisplayMetrics());

        // getIndexCount and getIndex return only the attributes actually set in XML, so the
        // defaults above survive when an attribute is absent.
        TypedArray a = con.obtainStyledAttributes(attrSet, R.styleable.FunctionFlowLayout);

        int N = a.getIndexCount();

        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);

            // styleable indices: 0 horizontal spacing, 2 vertical spacing, 1 justify
            if (attr == 0) {
                horizontalSpacing = a.getDimensionPixelOffset(attr, horizontalSpacing);
            } else if (attr == 2) {
                verticalSpacing = a.getDimensionPixelOffset(attr, verticalSpacing);
            } else if (attr == 1) {
                justify = a.getBoolean(attr, justify);
            }
        }

        // Returns the TypedArray for reuse; it must not be read after this call.
        a.recycle();
    }

    /**
     * One row being packed by buildRows: the views it holds, their total width including spacing,
     * and the height of its tallest view.
     */
    public class FlowRow {
        public final List<View> views = new ArrayList<View>();
        
        public int width;

        public int height;

        /**
         * Room for views in this row: the width passed in, minus left and right padding.
         */
        public final int availableWidth;

        /**
         * Width the row would have if the last view offered were added; it is kept even when that
         * view is rejected.
         */
        public int tentativeWidth;

        public FlowRow(int maxWidth) {
            this.availableWidth = maxWidth - getPaddingLeft() - getPaddingRight();
        }

        /**
         * Try to add a view to this row. If there is enough space, view will be added and method will return true. Otherwise the view is not added and false will be returned.
         * The result view is always added.
         * @param view - view to be added.
         */
        public boolean tryAddView(View view) {
        	// Uses the width from the child's last measure call, so children must be measured
        	// before they are offered. Example with 20px spacing and 300px available: a 120px
        	// first view gives width 120, a 150px view gives 120+20+150=290 and fits, and a 40px
        	// view would give 350 and is rejected.
        	int viewWidth = view.getMeasuredWidth();
        	
            if(this.views.size() == 0) {
                tentativeWidth = width + viewWidth;
            } else {
                tentativeWidth = width + horizontalSpacing + viewWidth;
            }

            // The result layout skips the width check, so it can make a row wider than
            // availableWidth.
            if (tentativeWidth > availableWidth && view.getId() != R.id.result_layout) {
                return false;
            }

            this.views.add(view);

            this.width = tentativeWidth;
            int viewHeight = view.getMeasuredHeight();
            // The row height tracks the tallest view so far; onLayout centers shorter views inside
            // it.
            this.height = this.height < viewHeight ? viewHeight : this.height;
            return true;
        }
    }

    /**
     * Rows from the last buildRows call. onMeasure and onLayout read them without rebuilding, so
     * changing children needs another buildRows.
     */
    public final List<FlowRow> rows = new ArrayList<FlowRow>();

    // 存储当前表达式
    public String expression;

    /**
     * Replaces all children with one inflated label per string and builds rows for them. A null
     * list instead clears maxWidth and expression and removes any children. The expression stored
     * here is what dispatchClick passes on when a label matches an action.
     */
    public void setLabels(int maxWidth, List<String> labels, String expression) {
    	if(labels != null) {
    		this.removeAllViews();

    		this.maxWidth = maxWidth;
    		this.expression = expression;

    		// 遍历构建 label text
    		for(int i=0; i<labels.size(); i++) {
    			String text = labels.get(i);

    			// Inflating with this as root attaches the label as the last child, which is why
    			// the next line fetches the last child; the layout's root must be a TextView for
    			// the cast to succeed.
    			LayoutInflater.from(getContext()).inflate(R.layout.result_label_layout, this);
    			TextView label = (TextView) this.getChildAt(this.getChildCount() - 1);
    			label.setText(text);

    			// Labels at index 12 or higher skip the custom colors.
    			if (i < colors.length) {
    			    label.setTextColor(Color.parseColor(colors[i]));
    			    Drawable normal = DrawableUtil.createBorderedDrawable(this.getContext(), "#00000000", colors[i], 1, 10);
    			    Drawable pressed = DrawableUtil.createBorderedDrawable(this.getContext(), "#50ffba00", colors[i], 1, 10);
    			    StateListDrawable stateListDrawable = new StateListDrawable();
    			    // Each listed state maps to the pressed look. The drawable uses the first
    			    // entry that matches, so the empty state set, which matches anything, has to
    			    // be added last as the fallback.
    			    stateListDrawable.addState(new int[] { android.R.attr.state_hovered }, pressed);
    			    stateListDrawable.addState(new int[] { android.R.attr.state_selected }, pressed);
    			    stateListDrawable.addState(new int[] { android.R.attr.state_checked }, pressed);
    			    stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
    			    stateListDrawable.addState(new int[] { android.R.attr.state_focused }, pressed);
    			    stateListDrawable.addState(new int[]{}, normal);
    			    label.setBackground(stateListDrawable);
                }

    			// All labels share this view's onClick, which routes by the label's text.
    			label.setOnClickListener(this);
    		}

    		// 进行行划分
    		this.buildRows();

    		this.invalidate();
    	} else {
    		// With null labels and no children, only the width and expression are reset. Setting
    		// maxWidth to 0 makes buildRows and onMeasure skip row handling.
    		if (this.getChildCount() == 0) {
    			this.maxWidth = 0;
        		this.expression = "";
        		return;
    		}

    		this.maxWidth = 0;
    		this.expression = "";

    		this.removeAllViews();
    	}
    }

    /**
     * Shows a single result row built from result_text_layout, with resultText in tv_result and an
     * add button in img_add; expression is emptied. Empty or null text clears the view the same
     * way setLabels does with null.
     */
    public void setResultText(int maxWidth, String resultText) {
        if(!TextUtils.isEmpty(resultText)) {
            this.removeAllViews();

            this.maxWidth = maxWidth;
            this.expression = "";

            // 动态添加
            LayoutInflater.from(this.getContext()).inflate(R.layout.result_text_layout, this);

            // findViewById searches this view's descendants; since all old children were just
            // removed, it finds the freshly inflated views.
            TextView resultTextView = (TextView) findViewById(R.id.tv_result);
            resultTextView.setText(resultText);
            resultTextView.setOnClickListener(this);
            // 字体颜色按照选中主题区别处理
            if (preferences != null) {
                // The light theme gets dark gray text and any other theme gets light text;
                // buildRows applies the same rule again.
                if (preferences.getThemeType().equals("light")) {
                    resultTextView.setTextColor(Color.parseColor("#505050"));
                } else {
                    resultTextView.setTextColor(Color.parseColor("#cfd4f2"));
                }
            }

            ImageView addImage = (ImageView) findViewById(R.id.img_add);
            addImage.setBackgroundResource(R.drawable.icon_add);
            addImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				    // resultText is non-empty here, so substring(1) cannot throw; the call drops
				    // the first character, and then all spaces are removed. Commas are also
				    // removed unless the text has a brace, e.g. 'x1, 234' becomes '1234' while
				    // 'x{1, 2}' becomes '{1,2}'.
				    String groupNotGroup = resultText.substring(1).replaceAll(" ", "");
					if (!groupNotGroup.contains("{")) {
					    groupNotGroup = groupNotGroup.replaceAll(",", "");
                    }
					try {
                        // Only this add button sends action 10. A missing listener or a failure
                        // inside onAction is caught below and reported with a short toast.
                        clickListener.onAction(10, groupNotGroup);
                    } catch (Exception e) {
					    e.printStackTrace();
					    new ToastHelper().showToast(getContext(), "操作失败，请反馈给客服人员", Toast.LENGTH_SHORT);
                    }

				}
			});
            // 进行行划分
            this.buildRows();

            this.invalidate();
        } else {
            if (this.getChildCount() == 0) {
    			this.maxWidth = 0;
        		this.expression = "";
        		return;
    		}

    		this.maxWidth = 0;
    		this.expression = "";

    		this.removeAllViews();
        }
    }

    /**
     * 进行行划分
     */
    public final void buildRows() {
        // Measures each child and packs the children in order into rows. The rows are cleared
        // first, so a call with maxWidth of zero or less leaves none.
        rows.clear();
        if (maxWidth <= 0)
            return;

        FlowRow currentRow = new FlowRow(maxWidth);
        // Global result-wrap setting, read once per build; it decides how the result layout is
        // measured.
        boolean isResultWrap = MyApplication.instance.isResultWrap();

        int count = this.getChildCount();
        for(int i=0; i<count; i++) {
        	View child = this.getChildAt(i);
            if (child.getId() != R.id.result_layout) {
                // Ordinary labels are measured at their natural size, unconstrained in both
                // directions.
                child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                // 最终结果 View，要单独处理
                LinearLayout resultLayout = (LinearLayout) child;
                // Recolors the result text by theme on every build, so a theme change shows on the
                // next buildRows.
                TextView resultView = (TextView) child.findViewById(R.id.tv_result);

                if (preferences != null) {
                    // 设置字体颜色
                    if (preferences.getThemeType().equals("light")) {
                        resultView.setTextColor(Color.parseColor("#505050"));
                    } else {
                        resultView.setTextColor(Color.parseColor("#cfd4f2"));
                    }
                }

                if (isResultWrap) {
                    // 自动换行开启，强制最大宽度
                    DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
                    // With wrapping on, the result layout is forced to exactly the screen width in
                    // pixels; tryAddView accepts it even when that exceeds availableWidth.
                    child.measure(MeasureSpec.makeMeasureSpec(dm.widthPixels, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    child.setLeft(0);
                } else {
                    child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

                    // These width and margin changes come after the measure call above, so they
                    // only take effect the next time the result layout or its children are
                    // measured.
                    LayoutParams layoutParams = resultLayout.getLayoutParams();
                    layoutParams.width = LayoutParams.WRAP_CONTENT;
                    resultLayout.setLayoutParams(layoutParams);

                    View resultTextView = child.findViewById(R.id.tv_result);
                    LinearLayout.LayoutParams tvResultLayoutParams = (LinearLayout.LayoutParams) resultTextView.getLayoutParams();
                    tvResultLayoutParams.leftMargin = 0;
                    resultTextView.setLayoutParams(tvResultLayoutParams);

                    View imgAddView = child.findViewById(R.id.img_add);
                    LinearLayout.LayoutParams imgLayoutParams = (LinearLayout.LayoutParams) imgAddView.getLayoutParams();
                    imgLayoutParams.rightMargin = 0;
                    imgAddView.setLayoutParams(imgLayoutParams);
                }
                if (isResultWrap) {
                    // getLineCount reflects the text's last layout and is 0 before any layout. So
                    // a one-line result, or one not yet laid out, gets wrap-content width and no
                    // weight.
                    if (resultView.getLineCount() < 2) {
                        // 不够一行，变为动态宽度
                        LinearLayout.LayoutParams tvResultLayoutParams = (LinearLayout.LayoutParams) resultView.getLayoutParams();
                        tvResultLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                        tvResultLayoutParams.weight = 0;
                        resultView.setLayoutParams(tvResultLayoutParams);
                    }
                }
            }

            // A child that does not fit closes the current row, and a new row is opened that
            // starts with that child.
            if(!currentRow.tryAddView(child)) {
                this.rows.add(currentRow);

                currentRow = new FlowRow(this.maxWidth);

                currentRow.tryAddView(child);
            }
        }

        // The row still being filled when the loop ends has not been stored yet; with no children
        // this stores one empty row of height 0.
        if(!this.rows.contains(currentRow)) {
            this.rows.add(currentRow);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// Without a positive maxWidth there are no usable rows, so ViewGroup's own measuring is
    	// used.
    	if(this.maxWidth <= 0) {
    		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Size comes only from the stored rows; the incoming measure specs are not consulted past
        // the fallback above. Width is the larger of maxWidth and the widest row, plus padding.
        // Height is the row heights plus one vertical gap between each pair, plus padding, so rows
        // 40 and 30 high with a 20px gap give 90 before padding.
        int rowsCount = this.rows.size();
        int finalHeight = 0;
        int finalWidth = maxWidth;

        for (int i = 0; i < rowsCount; i++) {
            finalHeight += this.rows.get(i).height;
            
            if(i != rowsCount - 1) {
            	finalHeight += verticalSpacing;
            }

            if (this.rows.get(i).width > finalWidth)
                finalWidth = this.rows.get(i).width;
        }

        finalWidth += this.getPaddingLeft();
        finalWidth += this.getPaddingRight();
        
        finalHeight += this.getPaddingTop();
        finalHeight += this.getPaddingBottom();

        this.setMeasuredDimension(finalWidth, finalHeight);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places each row's views left to right from the left padding, each one vertically
        // centered in its row.
        int rowsCount = this.rows.size();
        int currentTop = this.getPaddingTop();

        for (int i = 0; i < rowsCount; i++) {
            FlowRow row = this.rows.get(i);

            // The last row is never stretched, so it stays left aligned.
            boolean justifyRow = this.justify && i != rowsCount - 1;
            // 每一行
            int viewsCount = row.views.size();
            if (viewsCount != 0) {

                int currentLeft = this.getPaddingLeft();

                // 每一个 Child View
                int inc = (row.availableWidth - row.width) / viewsCount;
                
                // inc splits the spare width evenly by integer division, and any remainder stays
                // at the right. Example: 300px available and a 290px row of two views give inc 5,
                // widening them from 120 and 150 to 125 and 155, which with the 20px gap fills
                // 300.
                for (int j = 0; j < viewsCount; j++) {
                    View child = row.views.get(j);

                    if (justifyRow && inc > 0) {
                        // Start from the natural size again, as buildRows measured it.
                        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    }

                    int currentWidth = child.getMeasuredWidth();
                    int currentHeight = child.getMeasuredHeight();

                    if (justifyRow) {
                        currentWidth += inc;
                        // Writing the widened width into the layout params makes it last through
                        // later measure passes too.
                        child.getLayoutParams().width = currentWidth;
                        if (inc > 0) {
                            child.measure(MeasureSpec.makeMeasureSpec(currentWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(currentHeight, MeasureSpec.EXACTLY));
                        }
                    }

                    // Halving the height difference and rounding centers the child: a 31px child
                    // in a 40px row gets top 5 (4.5 rounded).
                    int top = Math.round((row.height - currentHeight) / 2f);//Gravity.CENTER_VERTICAL

                    child.layout(currentLeft, top + currentTop, currentLeft + currentWidth, top + currentTop + currentHeight);
                    currentLeft += currentWidth + this.horizontalSpacing;
                }
            }

            // Moves down past the row and one vertical gap.
            currentTop += row.height + this.verticalSpacing;
        }
    }
    
    /**
     * Errors from dispatchClick, including those thrown inside the listener, are caught and
     * reported with a short toast instead of propagating.
     */
    @Override
    public void onClick(View v) {
        try {
            this.dispatchClick(v);
        } catch (Exception e) {
            e.printStackTrace();
            new ToastHelper().showToast(getContext(), "操作失败，请反馈给客服人员", Toast.LENGTH_SHORT);
        }
    }
    /**
     * Null until setFlowClickListener is called. Label clicks are ignored while it is null, but
     * the add button's call fails into its catch and shows the toast.
     */
    public FlowClickListener clickListener;

    /**
     * Receives an action code and the formula to act on. The codes sent from this class are 1, 2,
     * 3, 5, 6, 7, 8, 9, 10, 11, 30 to 34, 40 and 41.
     */
    public interface FlowClickListener {
        /**
         * 点击
         * 1 绘图
         * 2 求导
         * 3 积分
         * 5 分解因式
         * 6 继续解析
         * 7 求解
         * 8 定积分
         * 30 编辑退出
         * 31 测试退出
         * 32 保存
         * 9 因式展开
         * @param action
         */
        void onAction(int action, String absFormula);
    }

    public void setFlowClickListener(FlowClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Acts only on a TextView click with non-empty text and a listener set. In visitor mode it
     * shows a notice and sends nothing.
     */
    public final void dispatchClick(View view) {
        if (clickListener != null && view instanceof TextView) {
            String formula = String.valueOf(((TextView) view).getText());
            if (TextUtils.isEmpty(formula))
                return;

            if (preferences != null && preferences.isVisitorMode()) {
                // 游客模式
                Helpers.showVisitorNotice(this.getContext());
                return;
            }

            // Label text is compared with string resources resolved from the context, and the four
            // solve variants all send 7. Matched labels pass the stored expression, not their own
            // text.
            if (formula.equals(this.getContext().getString(R.string.edit_draw_image))) {
                clickListener.onAction(1, expression);
            } else if (formula.equals(this.getContext().getString(R.string.edit_derivation))) {
                clickListener.onAction(2, expression);
            } else if (formula.equals(this.getContext().getString(R.string.edit_integral))) {
                clickListener.onAction(3, expression);
            } else if (formula.equals(this.getContext().getString(R.string.edit_polynomial_decomposition))) {
                clickListener.onAction(5, expression);
            } else if (formula.equals(this.getContext().getString(R.string.solve))) {
                clickListener.onAction(7, expression);
            } else if (formula.equals(this.getContext().getString(R.string.solve_group))) {
                clickListener.onAction(7, expression);
            } else if (formula.equals(this.getContext().getString(R.string.solve_inequality))) {
                clickListener.onAction(7, expression);
            } else if (formula.equals(this.getContext().getString(R.string.solve_inequality_group))) {
                clickListener.onAction(7, expression);
            } else if (formula.equals(this.getContext().getString(R.string.definite_integral))) {
                clickListener.onAction(8, expression);
            } else if (formula.equals(this.getContext().getString(R.string.calculate_result))) {
                clickListener.onAction(11, expression);
            } else if (formula.equals(this.getContext().getString(R.string.edit_polynomial_open))) {
                clickListener.onAction(9, expression);
            } else if (formula.equals(this.getContext().getString(R.string.userfunc_edit_cancel))) {
                clickListener.onAction(30, expression);
            } else if (formula.equals(this.getContext().getString(R.string.userfunc_test_cancel))) {
                clickListener.onAction(31, expression);
            } else if (formula.equals(this.getContext().getString(R.string.userfunc_test_back))) {
                clickListener.onAction(34, expression);
            } else if (formula.equals(this.getContext().getString(R.string.userfunc_save))) {
                clickListener.onAction(32, expression);
            } else if (formula.equals(this.getContext().getString(R.string.userfunc_saveas))) {
                clickListener.onAction(33, expression);
            } else if (formula.equals(this.getContext().getString(R.string.solve_statistic))) {
                clickListener.onAction(40, expression);
            } else if (formula.equals(this.getContext().getString(R.string.poly_fit))) {
                clickListener.onAction(41, expression);
            }  else {
				// Any other text, such as the result value in tv_result, is sent as action 6 with
				// its first character, commas and spaces removed: 'x1, 234' becomes '1234'. A
				// one-character text becomes an empty string.
				String fun = formula.substring(1).replaceAll(",", "").replaceAll(" ", "");
				clickListener.onAction(6, fun);
			}
        }
    }

}
