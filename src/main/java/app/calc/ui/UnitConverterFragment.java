/*
 * A conversion screen for one unit category: a hidden-keyboard numeric keypad edits the input
 * string, and each change recomputes the converted value for the chosen target unit and for every
 * other unit in a list. The category key taken from the arguments picks two parallel arrays of
 * unit names and factors. onKeyPressed and onItemClick share the selected input and target
 * positions, persist them per category in SharedPreferences, and rebuild the list through
 * populateUnits. Temperature is converted by formula in formatTemperature instead of by factor
 * ratios. Layout weights and keypad visibility are set from the screen orientation when the view
 * is built.
 */
package app.calc.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.calendar.model.Labels;
import app.ui.adapter.UnitConversionAdapter;
import app.util.Helpers;
import app.util.StringHelpers;
import app.util3.Arithmetic;

import com.xmovlot.studentcomputers1.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the click listener for all keypad and unit-label views, and as the item listener
 * that the unit selection dialog reports back to.
 */
public class UnitConverterFragment extends CalculatorBaseFragment
  implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Category key read from the "title" argument or saved state; it selects the unit tables and
	 * is appended to the preference keys, so each category remembers its own positions.
	 */
	public String unitType;
	public RecyclerView recyclerView;
	public TextView inputUnitValueText;
	public ConstraintLayout softKeyboard;
	public ImageView softUnfoldButton;
	public ImageView softFoldButton;
	public EditText inputText;
	public ImageView switchButton;
	/**
	 * Display names of the units, index-aligned with unitFactors; both stay null when the category
	 * key matches no branch, which is why later code checks them before indexing.
	 */
	public String[] unitNames;
	/**
	 * How many of each unit equal one of the unit at index 0 (always 1), so a value converts as
	 * value * unitFactors[target] / unitFactors[input].
	 */
	public double[] unitFactors;
	/**
	 * Index into unitNames of the unit being typed in; defaults to 0 and is restored from
	 * preferences.
	 */
	public int inputPosition;
	/**
	 * Index of the unit shown in the main result; defaults to 1. The dialog and swap logic keep it
	 * different from inputPosition by swapping when they would match.
	 */
	public int targetPosition;
	/**
	 * Null when no Context was available during onCreateView, in which case selections are not
	 * persisted.
	 */
	public SharedPreferences preferences;
	public TextView inputUnitText;
	public TextView outputUnitUp;
	public TextView inputValueText;
	public TextView resultText;
	public TextView outputUnitDown;
	/**
	 * Rows for every unit except the input one; refilled in place by populateUnits and followed by
	 * notifyDataSetChanged on unitAdapter.
	 */
	public List<Labels> unitItems;
	/**
	 * Cached inflated view; onDestroyView sets it to null so the next onCreateView builds a new
	 * layout.
	 */
	public View rootView;
	public UnitConversionAdapter unitAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// A view can have only one parent, so a cached view is detached from its old container
		// before being returned again.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
			return rootView;
		}
		
		// Arguments win over saved state; they are cleared after reading, and onSaveInstanceState
		// keeps the title so a recreated fragment can still find it.
		if (getArguments() != null) {
			unitType = getArguments().getString("title");
			getArguments().clear();
		}
		if (unitType == null && savedInstanceState != null) {
			unitType = savedInstanceState.getString("title");
		}
		
		// Each branch fills unitNames and unitFactors with arrays of equal length; a key that
		// matches none of them leaves both null and the screen shows no units.
		if (!TextUtils.isEmpty(unitType)) {
			// 长度
			if (unitType.equals("长度")) {
				unitNames = new String[]{getString(R.string.unit_1_1),
					getString(R.string.unit_1_2),
					getString(R.string.unit_1_3),
					getString(R.string.unit_1_4),
					getString(R.string.unit_1_5),
					getString(R.string.unit_1_6),
					getString(R.string.unit_1_7),
					getString(R.string.unit_1_8),
					getString(R.string.unit_1_9),
					getString(R.string.unit_1_10),
					getString(R.string.unit_1_11),
					getString(R.string.unit_1_12),
					getString(R.string.unit_1_13),
					getString(R.string.unit_1_14),
					getString(R.string.unit_1_15),
					getString(R.string.unit_1_16),
					getString(R.string.unit_1_17),
					getString(R.string.unit_1_18),
					getString(R.string.unit_1_19),
					getString(R.string.unit_1_20),
					getString(R.string.unit_1_21),
					getString(R.string.unit_1_22),
					getString(R.string.unit_1_23),
					getString(R.string.unit_1_24)};
				// Example: with input index 0 (factor 1) and target index 1 (factor 1000), an
				// input of 2 gives 2 * 1000 / 1 = 2000.
				unitFactors = new double[]{1, 1000, 1E4, 1E5, 1E6, 1E9, 1E12, 39370.07874015748, 3280.839895013123, 1093.6132983377079, 0.621371192237334, 0.5399568034557235, 546.8066491688539, 4.970969537898672, 2, 300, 3000, 30000, 300000, 3000000, 3E7, 1E15, 1.0570008340246155E-13, 6.684587153547039E-9};
			} else {
				if (unitType.equals("面积")) {
					unitNames = new String[]{getString(R.string.unit_2_1),
						getString(R.string.unit_2_2),
						getString(R.string.unit_2_3),
						getString(R.string.unit_2_4),
						getString(R.string.unit_2_5),
						getString(R.string.unit_2_6),
						getString(R.string.unit_2_7),
						getString(R.string.unit_2_8),
						getString(R.string.unit_2_9),
						getString(R.string.unit_2_10),
						getString(R.string.unit_2_11),
						getString(R.string.unit_2_12),
						getString(R.string.unit_2_13),
						getString(R.string.unit_2_14),
						getString(R.string.unit_2_15),
						getString(R.string.unit_2_16),
						getString(R.string.unit_2_17),
						getString(R.string.unit_2_18)};
					unitFactors = new double[]{1, 100, 10000, 1000000, 1.0E8, 1.0E10, 1.0E12, 247.10538146716533, 0.3861021585424, 1.1959900463010801E6, 1.076391041671E7, 1.550003100006E9, 39536.86103474646, 15, 1500, 15000, 9000000, 9.0E8};
				} else {
					if (unitType.equals("体积")) {
						unitNames = new String[]{getString(R.string.unit_3_1),
							getString(R.string.unit_3_2),
							getString(R.string.unit_3_3),
							getString(R.string.unit_3_4),
							getString(R.string.unit_3_5),
							getString(R.string.unit_3_6),
							getString(R.string.unit_3_7),
							getString(R.string.unit_3_8),
							getString(R.string.unit_3_9),
							getString(R.string.unit_3_10),
							getString(R.string.unit_3_11),
							getString(R.string.unit_3_12),
							getString(R.string.unit_3_13),
							getString(R.string.unit_3_14),
							getString(R.string.unit_3_15),
							getString(R.string.unit_3_16),
							getString(R.string.unit_3_17),
							getString(R.string.unit_3_18)};
						unitFactors = new double[]{1, 1000, 1000000, 1.0E9, 1000, 10000, 1000000, 100000, 10, 1000000000, 35.31472482766, 61023.8445022, 1.307952771395, 0.00081071319379, 219.9691573326, 264.1720523581, 35198.87363604, 33818.05884342};
					} else {
						if (unitType.equals("质量")) {
							unitNames = new String[]{getString(R.string.unit_4_1),
								getString(R.string.unit_4_2),
								getString(R.string.unit_4_3),
								getString(R.string.unit_4_4),
								getString(R.string.unit_4_5),
								getString(R.string.unit_4_6),
								getString(R.string.unit_4_7),
								getString(R.string.unit_4_8),
								getString(R.string.unit_4_9),
								getString(R.string.unit_4_10),
								getString(R.string.unit_4_11),
								getString(R.string.unit_4_12),
								getString(R.string.unit_4_13),
								getString(R.string.unit_4_14),
								getString(R.string.unit_4_15),
								getString(R.string.unit_4_16),
								getString(R.string.unit_4_17),
								getString(R.string.unit_4_18),
								getString(R.string.unit_4_19),
								getString(R.string.unit_4_20),
								getString(R.string.unit_4_21)};
							unitFactors = new double[]{1, 1000, 1000000, 1.0E9, 0.001, 0.01, 5000, 500000, 2.2046226218487757, 35.27396194958041, 15432.35835294143, 0.0009842065276111, 0.001102311310924, 0.01968413055222, 0.022046226218487758, 0.1574730444178, 564.3833911933, 0.02, 2.0, 20, 200};
						} else {
							if (unitType.equals("力")) {
								unitNames = new String[]{getString(R.string.unit_5_1),
									getString(R.string.unit_5_2),
									getString(R.string.unit_5_3),
									getString(R.string.unit_5_4),
									getString(R.string.unit_5_5),
									getString(R.string.unit_5_6),
									getString(R.string.unit_5_7),
									getString(R.string.unit_5_8)};
								unitFactors = new double[]{1, 1000, 101.971621, 1.01971621E5, 0.101971621, 224.808943, 0.224808943, 1.0E8};
							} else {
								if (unitType.equals("时间")) {
									unitNames = new String[]{getString(R.string.unit_6_1),
										getString(R.string.unit_6_2),
										getString(R.string.unit_6_3),
										getString(R.string.unit_6_4),
										getString(R.string.unit_6_5),
										getString(R.string.unit_6_6),
										getString(R.string.unit_6_7),
										getString(R.string.unit_6_8),
										getString(R.string.unit_6_9)};
									unitFactors = new double[]{1, 52.142857142857146, 365, 8760, 525600, 3.1536E7, 3.1536E10, 3.1536E13, 3.1536E16};
								} else {
									if (unitType.equals("压强")) {
										unitNames = new String[]{getString(R.string.unit_7_1),
											getString(R.string.unit_7_2),
											getString(R.string.unit_7_3),
											getString(R.string.unit_7_4),
											getString(R.string.unit_7_5),
											getString(R.string.unit_7_6),
											getString(R.string.unit_7_7),
											getString(R.string.unit_7_8),
											getString(R.string.unit_7_9),
											getString(R.string.unit_7_10),
											getString(R.string.unit_7_11),
											getString(R.string.unit_7_12),
											getString(R.string.unit_7_13),
											getString(R.string.unit_7_14)};
										unitFactors = new double[]{1, 101325, 1013.25, 101.325, 0.101325, 760, 29.92125984252, 1.01325, 1013.25, 14.695949400393, 2116.2167136563, 10332.3129, 1.0332274528, 10332.274528};
									} else {
										if (unitType.equals("角度")) {
											unitNames = new String[]{getString(R.string.unit_8_1),
												getString(R.string.unit_8_2),
												getString(R.string.unit_8_3),
												getString(R.string.unit_8_4),
												getString(R.string.unit_8_5),
												getString(R.string.unit_8_6),
												getString(R.string.unit_8_7),
												getString(R.string.unit_8_8)};
											unitFactors = new double[]{1, 4, 400, 360, 21600, 1296000, 6.283185307179586, 6283.185307179586};
										} else {
											if (unitType.equals("速度")) {
												unitNames = new String[]{getString(R.string.unit_9_1),
													getString(R.string.unit_9_2),
													getString(R.string.unit_9_3),
													getString(R.string.unit_9_4),
													getString(R.string.unit_9_5),
													getString(R.string.unit_9_6),
													getString(R.string.unit_9_7)};
												unitFactors = new double[]{1, 0.001, 3.6, 3.335641E-9, 0.002938584, 2.236936, 39.370079};
											} else {
												if (unitType.equals("温度")) {
													unitNames = new String[]{getString(R.string.unit_10_1),
														getString(R.string.unit_10_2),
														getString(R.string.unit_10_5),
														getString(R.string.unit_10_4),
														getString(R.string.unit_10_3)};
													unitFactors = new double[]{1, 33.8, 0.8, 274.15, 493.47};
												} else {
													if (unitType.equals("功率")) {
														unitNames = new String[]{getString(R.string.unit_11_1),
															getString(R.string.unit_11_2),
															getString(R.string.unit_11_3),
															getString(R.string.unit_11_4),
															getString(R.string.unit_11_5),
															getString(R.string.unit_11_6),
															getString(R.string.unit_11_7),
															getString(R.string.unit_11_8),
															getString(R.string.unit_11_9),
															getString(R.string.unit_11_10)};
														unitFactors = new double[]{1, 1000, 1000, 1000, 1.341022088844, 1.359621617304, 101.97162129779, 0.2390000010516, 0.947817122667, 737.5621488641};
													} else {
														if (unitType.equals("热")) {
															unitNames = new String[]{getString(R.string.unit_12_1),
																getString(R.string.unit_12_2),
																getString(R.string.unit_12_3),
																getString(R.string.unit_12_4),
																getString(R.string.unit_12_5),
																getString(R.string.unit_12_6),
																getString(R.string.unit_12_7),
																getString(R.string.unit_12_8),
																getString(R.string.unit_12_9),
																getString(R.string.unit_12_10),
																getString(R.string.unit_12_11)};
															unitFactors = new double[]{1, 1000, 101.99999998572, 0.0003776726714733, 0.0003725061357899, 0.0002777777777778, 0.0002777777777778, 238.9, 0.2389, 0.9478171203133, 737.60000000106};
														} else {
															if (unitType.equals("密度")) {
																unitNames = new String[]{getString(R.string.unit_13_1),
																	getString(R.string.unit_13_2),
																	getString(R.string.unit_13_3),
																	getString(R.string.unit_13_4),
																	getString(R.string.unit_13_5),
																	getString(R.string.unit_13_6)};
																unitFactors = new double[]{1, 1000, 1E6, 1000, 1E6, 1E9};
															} else {
																if (unitType.equals("存储")) {
																	unitNames = new String[]{getString(R.string.unit_14_1),
																		getString(R.string.unit_14_2),
																		getString(R.string.unit_14_3),
																		getString(R.string.unit_14_4),
																		getString(R.string.unit_14_5),
																		getString(R.string.unit_14_6),
																		getString(R.string.unit_14_7),
																		getString(R.string.unit_14_8)};
																	unitFactors = new double[]{1, 0.125, 1.220703125E-4, 1.1920928955078125E-7, 1.1641532182693481E-10, 1.1368683772161603E-13, 1.1102230246251565E-16, 1.0842021724855044E-19};
																} else {
																	if (unitType.equals("电流")) {
																		unitNames = new String[]{getString(R.string.unit_19_2),
																			getString(R.string.unit_19_3),
																			getString(R.string.unit_19_4),
																			getString(R.string.unit_19_5)};
																		unitFactors = new double[]{1, 0.001, 0.000001, 0.000000001};
																	} else {
																		if (unitType.equals("电压")) {
																			unitNames = new String[]{getString(R.string.unit_20_2),
																				getString(R.string.unit_20_3),
																				getString(R.string.unit_20_4),
																				getString(R.string.unit_20_5),
																				getString(R.string.unit_20_6)};
																			unitFactors = new double[]{1, 0.001, 0.000001, 0.000000001, 0.000000000001};
																		} else {
																			if (unitType.equals("电阻")) {
																				unitNames = new String[]{getString(R.string.unit_18_1),
																					getString(R.string.unit_18_2),
																					getString(R.string.unit_18_3),
																					getString(R.string.unit_18_4),
																					getString(R.string.unit_18_5),
																					getString(R.string.unit_18_6)};
																				unitFactors = new double[]{1, 0.001, 0.000001, 0.000000001, 0.000000000001, 0.000000000000001};
																		}}}}}}}}}}}}}}}}}}
		
		// Inflate the layout for this fragment
        View view = LayoutInflater.from(getContext())
			.inflate(R.layout.fragment_fragment_length, container, false);
		// Stored before binding so the orientation block below can look up its containers through
		// rootView.
		rootView = view;
		inputText = (EditText) view.findViewById(R.id.input);
        inputUnitText = (TextView) view.findViewById(R.id.input_unit);
		
		switchButton = (ImageView) view.findViewById(R.id.switch_btn);
		
        outputUnitUp = (TextView) view.findViewById(R.id.output_unit_up);
		
        resultText = (TextView) view.findViewById(R.id.result_text);
		
        outputUnitDown = (TextView) view.findViewById(R.id.output_unit_down);
		
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		
        inputValueText = (TextView) view.findViewById(R.id.input_value);
		
        inputUnitValueText = (TextView) view.findViewById(R.id.input_unit_value);
		
        softKeyboard = (ConstraintLayout) view.findViewById(R.id.soft_keyboard);
		
        softUnfoldButton = (ImageView) view.findViewById(R.id.soft_unfold);
		
        softFoldButton = (ImageView) view.findViewById(R.id.soft_fold);
		
		view.findViewById(R.id.num_7).setOnClickListener(this);
		view.findViewById(R.id.num_8).setOnClickListener(this);
		view.findViewById(R.id.num_9).setOnClickListener(this);
		view.findViewById(R.id.num_c).setOnClickListener(this);
		view.findViewById(R.id.num_4).setOnClickListener(this);
		view.findViewById(R.id.num_5).setOnClickListener(this);
		view.findViewById(R.id.num_6).setOnClickListener(this);
		view.findViewById(R.id.num_1).setOnClickListener(this);
		view.findViewById(R.id.num_2).setOnClickListener(this);
		view.findViewById(R.id.num_3).setOnClickListener(this);
		view.findViewById(R.id.num_0).setOnClickListener(this);
		view.findViewById(R.id.num_00).setOnClickListener(this);
		view.findViewById(R.id.num_dot).setOnClickListener(this);
		view.findViewById(R.id.num_del).setOnClickListener(this);
		
		// 只有温度允许正负切换
		View pn = view.findViewById(R.id.num_pn);
		// The sign key is only wired when the category equals the R.string.unit_10 resource, the
		// same test that routes conversions to formatTemperature; elsewhere it is removed from the
		// layout.
		if (getString(R.string.unit_10).equals(unitType)) {
			pn.setOnClickListener(this);
		} else {
			pn.setVisibility(View.GONE);
		}
		
		inputUnitText.setOnClickListener(this);
		switchButton.setOnClickListener(this);
		outputUnitUp.setOnClickListener(this);
		softFoldButton.setOnClickListener(this);
		softUnfoldButton.setOnClickListener(this);
		
		// The EditText still takes focus and shows a cursor, but its text is written only by
		// onKeyPressed; tapping it runs the R.id.input case in onClick.
		inputText.setOnClickListener(this);
		inputText.setFocusable(true);
		inputText.setFocusableInTouchMode(true);
		inputText.requestFocus();
		inputText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		inputText.addTextChangedListener(new InputTextWatcher2(this));

		// 禁止输入框长按
		if (inputText != null) {
			try {
				// Long press, touch handling and selection action mode are replaced by the
				// fragment's own listeners; any exception while installing them is printed and the
				// rest of setup continues.
				inputText.setOnLongClickListener(new ItemLongClickListener(this));
				inputText.setLongClickable(false);
				inputText.setOnTouchListener(new InputTouchListener2(this, inputText));

				// 禁用输入框的复制粘贴
				inputText.setCustomSelectionActionModeCallback(new SelectionActionCallback(
						this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// 禁止edittext弹出系统软键盘
		try {
			// setShowSoftInputOnFocus is called reflectively; if the lookup or call throws, the
			// exception is ignored and setup goes on without it.
			Method setShowSoftInputOnFocus = EditText.class
				.getMethod("setShowSoftInputOnFocus", boolean.class);
			setShowSoftInputOnFocus.setAccessible(true);
			setShowSoftInputOnFocus.invoke(inputText, Boolean.FALSE);
		} catch (Exception e) {
		}
		
		// The larger containers around the input and output labels open the same selection dialogs
		// as the labels themselves.
		view.findViewById(R.id.unit_select_layout1).setOnClickListener(this);
		view.findViewById(R.id.unit_select_layout2).setOnClickListener(this);
		
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		
		// 初始化数据
		inputPosition = 0;
		targetPosition = 1;
		Context context = getContext();
		if (context != null) {
			// Keys are "inputPosition" and "targetPosition" joined with the category key, e.g.
			// "inputPosition" plus the key, so categories do not overwrite each other.
			preferences = context
				.getSharedPreferences("unit", Context.MODE_PRIVATE);
			inputPosition = preferences
				.getInt("inputPosition" + unitType, 0);
			targetPosition = preferences
				.getInt("targetPosition" + unitType, 1);
			
		}
		
		// Stored positions are checked against the array length before use, since a saved index
		// may not fit the current table.
		if (unitNames != null && unitNames.length > inputPosition) {
			inputUnitText.setText(unitNames[inputPosition]);
			inputUnitValueText.setText(unitNames[inputPosition]);
		}
		if (unitNames != null && unitNames.length > targetPosition) {
			outputUnitUp.setText(unitNames[targetPosition]);
			outputUnitDown.setText(unitNames[targetPosition]);
		}
		
		inputText.setHint("1");
		inputValueText.setText("");
		inputValueText.setHint("1");
		resultText.setText("");
		// With no input the result shows the conversion of 1 as a hint, e.g. target factor 1000
		// over input factor 1 gives 1000.
		if (getString(R.string.unit_10).equals(unitType)) {
			resultText.setHint(formatTemperature(1, inputPosition, targetPosition));
		} else if (unitFactors != null && unitFactors.length > targetPosition
			&& unitFactors.length > inputPosition) {
			resultText.setHint(formatNumber(Arithmetic.divideSafe(
				unitFactors[targetPosition], unitFactors[inputPosition])));
		}
		
		// The list starts filled for a value of 1 so it shows hints before anything is typed.
		unitItems = new ArrayList<>();
		unitAdapter = new UnitConversionAdapter(getContext(), unitItems);
		if (unitNames != null && unitNames.length > inputPosition
			&& unitFactors != null) {
			// 默认初始化1
			populateUnits(1, unitNames[inputPosition], unitItems, inputPosition, unitNames, unitFactors);
		}
		recyclerView.setAdapter(unitAdapter);
		// Hidden by default; the orientation block below may override this.
		softFoldButton.setVisibility(View.INVISIBLE);
		
		// Landscape places display and keypad side by side with equal weights and forces the
		// keypad visible; portrait stacks them with zero weights and shows the fold button only
		// while the keypad is hidden.
		int configuration = getResources().getConfiguration().orientation;
		if (rootView != null) {
			LinearLayout body = (LinearLayout) rootView.findViewById(R.id.split_body);
			LinearLayout softSplit = (LinearLayout) rootView.findViewById(R.id.soft_split);
			LinearLayout top = (LinearLayout) rootView.findViewById(R.id.top_box);
			LinearLayout.LayoutParams topLayParam = (LinearLayout.LayoutParams) top.getLayoutParams();
			LinearLayout softBox = (LinearLayout) rootView.findViewById(R.id.soft_box);
			LinearLayout.LayoutParams softLayParam = (LinearLayout.LayoutParams) softBox.getLayoutParams();
			// The fold button is GONE here, and the soft_unfold case in onClick returns early when
			// it is GONE, so the keypad cannot be hidden in landscape.
			if (configuration == Configuration.ORIENTATION_LANDSCAPE) {
				body.setOrientation(LinearLayout.HORIZONTAL);
				softSplit.setOrientation(LinearLayout.HORIZONTAL);
				softFoldButton.setVisibility(View.GONE);
				topLayParam.weight = 1;
				softLayParam.weight = 1;
				if (softKeyboard.getVisibility() == View.INVISIBLE) {
					softKeyboard.setVisibility(View.VISIBLE);
				}
			} else if (configuration == Configuration.ORIENTATION_PORTRAIT) {
				// The fold button is shown only when the keypad is hidden, so one of the two is
				// always on screen in portrait.
				body.setOrientation(LinearLayout.VERTICAL);
				softSplit.setOrientation(LinearLayout.VERTICAL);
				softFoldButton.setVisibility(View.INVISIBLE == softKeyboard.getVisibility()
						? View.VISIBLE : View.INVISIBLE);
				topLayParam.weight = 0;
				softLayParam.weight = 0;
			}
			// The changed weight fields only take effect once the params are assigned back to
			// their views.
			top.setLayoutParams(topLayParam);
			softBox.setLayoutParams(softLayParam);
		}
		
		return rootView;
	}

	@Override
	public void onDestroyView(){
		// Clearing rootView makes the next onCreateView inflate and bind a fresh layout instead of
		// returning this one.
		super.onDestroyView();
		rootView = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets onCreateView restore the category after recreation, since the arguments were
		// cleared.
		outState.putString("title", unitType);
	}

	/**
	 * @param curUnit 当前输入值的单位
	 */
	public void populateUnits(double raw, String curUnit, List<Labels> items, int curPosition, String[] unitNames, double[] unitFactors) {
		// Rebuilds items as one row per unit except curPosition, each carrying the entered value,
		// its unit, the converted value and the target unit's name; the temperature branch
		// converts with formatTemperature and the other branch with factor ratios.
		if (getString(R.string.unit_10).equals(unitType)) {
			items.clear();
			if (unitNames != null) {
				for (int i = 0; i < unitNames.length; i++) {
					if (i == curPosition) continue;

					Labels labels = new Labels();
					labels.name = formatNumber(raw);
					labels.text = curUnit;
					labels.hint = formatTemperature(raw, curPosition, i);
					labels.unit = unitNames[i];
					items.add(labels);
				}
			}
		} else {
			// The factor branch reads unitFactors[i] without a null check, so callers that pass a
			// possibly null array run inside a try block.
			items.clear();
			if (unitNames != null) {
				for (int i = 0; i < unitNames.length; i++) {
					if (i == curPosition) continue;
					Labels labels = new Labels();
					labels.name = formatNumber(raw);
					labels.text = curUnit;
					// Converted value = raw * factor[i] / factor[current]; e.g. raw 2, current
					// factor 1000, target factor 1 gives 2 * 1 / 1000 = 0.002.
					labels.hint = formatNumber(Arithmetic.divideSafe(Arithmetic.multiplySafe(raw, unitFactors[i]), unitFactors[curPosition]));
					labels.unit = unitNames[i];
					items.add(labels);
				}
			}
		}
	}
	
	// 按温度单位下标换算
	public final String formatTemperature(double d, int curPosition, int target) {
		// Each source case first maps d onto the scale of position 3 (which case 3 leaves
		// untouched), then the inner switch maps that to the target; a target with no case of its
		// own returns the position 3 value. Unknown source positions return an empty string.
		String result = "";
		switch (curPosition) {
			// Example from 0 to 1: 1 + 273.15 = 274.15, then 274.15 * 1.8 - 459.67 = 33.8.
			case 0:
				d += 273.15;
				switch (target) {
					case 1:
						d = d * 1.8 - 459.67;
						break;
					case 2:
						d = d * 1.8;
						break;
					// Falls through into the empty default, so the result is the same as with a
					// break.
					case 4:
						d = (d - 273.15) * 0.8;
					default:
						break;
				}
				result = formatNumber(d);
				break;
			case 1:
				d += 459.67;
				d = d * 5.0 / 9;
				switch (target) {
					case 0:
						d -= 273.15;
						break;
					case 2:
						d = d * 1.8;
						break;
					case 4:
						d = (d - 273.15) * 0.8;
					default:
						break;
				}
				result = formatNumber(d);
				break;
			case 2:
				d = d * 5.0 / 9;
				switch (target) {
					case 0:
						d -= 273.15;
						break;
					case 1:
						d = d * 1.8 - 459.67;
						break;
					case 4:
						d = (d - 273.15) * 0.8;
					default:
						break;
				}
				result = formatNumber(d);
				break;
			// Already on the common scale, so only the target conversion is applied.
			case 3:
				switch (target) {
					case 0:
						d -= 273.15;
						break;
					case 1:
						d = d * 1.8 - 459.67;
						break;
					case 2:
						d = d * 1.8;
						break;
					case 4:
						d = (d - 273.15) * 0.8;
					default:
						break;
				}
				result = formatNumber(d);
				break;
			case 4: // 列氏温度
				// Example from 4 to 0: 8 * 5 / 4 + 273.15 = 283.15, then minus 273.15 gives 10.
				d = d * 5.0 / 4 + 273.15;
				switch (target) {
					case 0:
						d -= 273.15;
						break;
					case 1:
						d = d * 1.8 - 459.67;
						break;
					case 2:
						d = d * 1.8;
						break;
					default:
						break;
				}
				result = formatNumber(d);
				break;
			// Unknown positions return "" rather than a number.
			default:
				break;
		}
		
		return result;
	}

	public void onKeyPressed(String action) {
		
		// Applies one keypad action to the current input text, then trims it to at most 18
		// characters and 9 decimal places, writes it back and recomputes the result, its hint and
		// the list.
		String exp = inputText.getText().toString();
		//判断输入位数
		
		if (action.equals("c") || action.equals("del") || action.equals("+/-")
			|| action.equals(".")) {
				//允许操作
			} else if (exp.length() >= 18) {
			// Digit keys are refused once the text already has 18 characters; clear, delete, sign
			// and dot skip this check.
			Toast.makeText(getContext(), getString(R.string.unit_tip_1) + Integer.toString(18) + getString(R.string.unit_tip_2), Toast.LENGTH_SHORT).show();
			return;
		} else {
			// Digit keys are also refused when 9 decimals are already present.
			int index = exp.indexOf(".");
			if (index != -1) {
				// 小数点后位数
				int decimalCount = exp.length() - index - 1;
				if (decimalCount >= 9) {
					Toast.makeText(getContext(), getString(R.string.unit_tip_3), Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}
		
		// 输入小数点前如果已经满18位
		if (action.equals(".") && exp.length() >= 18) {
			// 已经存在小数点后允许
			if (!exp.contains(".")) { // 不存在小数点不允许继续
				// A dot may not be added to an 18-character string that has none.
				Toast.makeText(getContext(), getString(R.string.unit_tip_1) + Integer.toString(18) + getString(R.string.unit_tip_2), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		switch (action) {
			case "c":
				// Clearing or deleting on empty text returns before anything is rewritten.
				if (TextUtils.isEmpty(exp)) return;
				exp = "";
				break;
			case "del": {
					if (TextUtils.isEmpty(exp)) return;
					int length = exp.length();
					// Two-character text starting with '-' is cleared entirely, so deleting never
					// leaves a lone minus sign.
					if (length == 1) {
						exp = "";
					} else if (length == 2) {
						char ch = exp.charAt(0);
						if (ch == '-') {
							exp = "";
						} else {
							exp = exp.substring(0, exp.length() - 1);
						}
					} else {
						exp = exp.substring(0, exp.length() - 1);
					}
				}
				break;
			case "+/-":
				if (TextUtils.isEmpty(exp)) return;
				// Toggles a leading minus; on empty text nothing happens.
				char ch = exp.charAt(0);
				if (ch == '-') {
					exp = exp.substring(1);
				} else {
					exp = StringHelpers.concatStrings("-", exp);
				}
				break;
			case ".":
				// Empty text becomes "0."; otherwise the dot is appended and removed again if one
				// was already there, e.g. "1.5" becomes "1.5." and then back to "1.5".
				if (TextUtils.isEmpty(exp)) {
					exp = "0.";
				} else {
					exp = StringHelpers.concatStrings(exp, ".");
					int index = exp.indexOf(".");
					int last = exp.lastIndexOf(".");
					if (index != last) {
						exp = exp.substring(0, last);
					}
				}
				break;
			case "00":
				// "00" on empty text gives a single "0", and is ignored when the text is already
				// "0".
				if (TextUtils.isEmpty(exp)) {
					exp = "0";
				} else {
					if (exp.equals("0")) return;
					exp = StringHelpers.concatStrings(exp, "00");
				}
				break;
			case "0":
				// Keeps a lone "0" from becoming "00".
				if ("0".equals(exp)) {
					exp = "0";
				} else {
					exp = StringHelpers.concatStrings(exp, "0");
				}
				break;
			case "1":
				exp = StringHelpers.concatStrings(exp, "1");
				break;
			case "2":
				exp = StringHelpers.concatStrings(exp, "2");
				break;
			case "3":
				exp = StringHelpers.concatStrings(exp, "3");
				break;
			case "4":
				exp = StringHelpers.concatStrings(exp, "4");
				break;
			case "5":
				exp = StringHelpers.concatStrings(exp, "5");
				break;
			case "6":
				exp = StringHelpers.concatStrings(exp, "6");
				break;
			case "7":
				exp = StringHelpers.concatStrings(exp, "7");
				break;
			case "8":
				exp = StringHelpers.concatStrings(exp, "8");
				break;
			case "9":
				exp = StringHelpers.concatStrings(exp, "9");
				break;
		}
		// 截取18位
		if (exp.length() > 18) {
			// Catches overshoot from the two-character "00" key, e.g. 17 characters plus "00"
			// gives 19 and is cut to 18.
			exp = exp.substring(0, 18);
		}
		// The same overshoot after the decimal point, e.g. 8 decimals plus "00" gives 10 and is
		// cut back to 9.
		int index = exp.indexOf(".");
		if (index != -1) {
			// 小数点后位数
			int decimalCount = exp.length() - index - 1;
			if (decimalCount > 9) {
				exp = exp.substring(0, index + 9 + 1);
			}
		}
		// The text is set before parsing so the display matches the trimmed string used below.
		inputText.setText(exp);
		
		boolean isEmpty = TextUtils.isEmpty(exp);
		try {
			// Empty input falls back to the value 1: the list is rebuilt for 1, and the result and
			// the value label show hints instead of text.
			if (isEmpty) {
				if (unitNames != null && unitNames.length > inputPosition) {
					populateUnits(1, unitNames[inputPosition], unitItems, inputPosition, unitNames, unitFactors);
				}
				resultText.setText("");
				if (getString(R.string.unit_10).equals(unitType)) {
					resultText.setHint(formatTemperature(1, inputPosition, targetPosition));
				} else if (unitFactors != null && unitFactors.length > targetPosition) {
					resultText.setHint(formatNumber(Arithmetic.divideSafe(
						unitFactors[targetPosition], unitFactors[inputPosition])));
				}
				inputValueText.setText("");
				inputValueText.setHint("1");
			} else {
				// Only text accepted by Helpers.isPlainNumber is parsed; otherwise the result and
				// list keep their previous content. Any exception in this block is swallowed.
				if (Helpers.isPlainNumber(exp)) {
					Double value = Double.valueOf(exp);
					if (unitNames != null && unitNames.length > inputPosition) {
						populateUnits(value, unitNames[inputPosition], unitItems, inputPosition, unitNames, unitFactors);
					}
					if (getString(R.string.unit_10).equals(unitType)) {
						resultText.setText(formatTemperature(value, inputPosition, targetPosition));
					} else if (unitFactors != null && unitFactors.length > targetPosition) {
						resultText.setText(formatNumber(Arithmetic.divideSafe(
							Arithmetic.multiplySafe(value, unitFactors[targetPosition]), unitFactors[inputPosition])));
					}
					inputValueText.setText(formatNumber(value));
				}
			}
		} catch (Exception e) {
		}
		// Runs on every path that reaches here so the adapter shows the rows populateUnits
		// refilled.
		unitAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(final View v) {
		// Keypad ids map to the action strings that onKeyPressed understands; label ids open the
		// selection dialog with side 0 for input and 1 for target.
		switch (v.getId()) {
		case R.id.input:
			// Tapping the input reopens a hidden keypad with an animation, then places the cursor
			// at the end of the text.
			if (softKeyboard.getVisibility() == View.INVISIBLE) {
				// fold 按钮保持4个占位的空间
				Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.soft_key_unfold);
				softKeyboard.setVisibility(View.VISIBLE);
				softKeyboard.startAnimation(anim);
				softFoldButton.setVisibility(View.INVISIBLE);
			}
			inputText.setSelection(inputText.getText().length());
			break;
		case R.id.soft_unfold:
			// In landscape the fold button is GONE, so this returns and the keypad stays visible.
			if (softFoldButton.getVisibility() == View.GONE) return;
			Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.out_anim);
			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.soft_key_fold);
			softKeyboard.setVisibility(View.INVISIBLE);
			softKeyboard.startAnimation(anim);
			softFoldButton.setVisibility(View.VISIBLE);
			softFoldButton.startAnimation(out);
			break;
		case R.id.soft_fold:
			// Shows the keypad again and hides the fold button, the reverse of the soft_unfold
			// case.
			anim = AnimationUtils.loadAnimation(getContext(), R.anim.soft_key_unfold);
			softKeyboard.setVisibility(View.VISIBLE);
			softKeyboard.startAnimation(anim);
			
			softFoldButton.setVisibility(View.INVISIBLE);
			break;
		case R.id.input_unit:
		case R.id.unit_select_layout1:
			if (unitNames != null) {
				// The dialog reports the choice back through onItemClick with id 0.
				showSelectionDialog(0, unitNames, this);
			}
			break;

		case R.id.output_unit_up:
		case R.id.unit_select_layout2:
			if (unitNames != null) {
				// Same dialog, reported back with id 1 for the target side.
				showSelectionDialog(1, unitNames, this);
			}
			break;

		case R.id.switch_btn:
			// 目标和输入交换
			int tmp = targetPosition;
			// After the swap the output labels are refreshed here, and onItemClick with id 0
			// refreshes the input labels, the result, the list and the stored positions.
			targetPosition = inputPosition;
			inputPosition = tmp;
			if (unitNames != null && unitNames.length > targetPosition) {
				outputUnitUp.setText(unitNames[targetPosition]);
				outputUnitDown.setText(unitNames[targetPosition]);
			}
			
			// Passing id 0 sends the new input position through the same path as a dialog pick.
			onItemClick(null, null, inputPosition, 0);
			break;

		// Each keypad key forwards its action string to onKeyPressed.
		case R.id.num_7:
			onKeyPressed("7");
			break;
		case R.id.num_8:
			onKeyPressed("8");
			break;
		case R.id.num_9:
			onKeyPressed("9");
			break;
		case R.id.num_c:
			onKeyPressed("c");
			break;
		case R.id.num_4:
			onKeyPressed("4");
			break;
		case R.id.num_5:
			onKeyPressed("5");
			break;
		case R.id.num_6:
			onKeyPressed("6");
			break;
		case R.id.num_1:
			onKeyPressed("1");
			break;
		case R.id.num_2:
			onKeyPressed("2");
			break;
		case R.id.num_3:
			onKeyPressed("3");
			break;
		case R.id.num_0:
			onKeyPressed("0");
			break;
		case R.id.num_00:
			onKeyPressed("00");
			break;
		case R.id.num_dot:
			onKeyPressed(".");
			break;
		case R.id.num_del:
			onKeyPressed("del");
			break;
		case R.id.num_pn:
			onKeyPressed("+/-");
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The id argument tells which side was chosen: 0 for the input unit, 1 for the target
		// unit.
		if (id == 0) { //单位选择对话框 position是inputUnitText单位选中项
			// Picking the unit already used as target swaps the two instead, so input and target
			// stay different; the nested call also saves the positions.
			if (targetPosition == position) { // targetPosition==position时切换
				onClick(switchButton);
				return;
			}

			// Set before the try so the preferences below store it even if updating the views
			// throws.
			inputPosition = position;

			try {
				if (unitNames != null && unitNames.length > position) {
					inputUnitText.setText(unitNames[position]);
					inputUnitValueText.setText(unitNames[inputPosition]);
					String exp = inputText.getText().toString();
					// With no input, the list and result hint are rebuilt for a value of 1.
					if (TextUtils.isEmpty(exp)) {
						if (unitFactors != null) {
							populateUnits(1, unitNames[inputPosition], unitItems, inputPosition, unitNames, unitFactors);
						}
						resultText.setText("");
						if (getString(R.string.unit_10).equals(unitType)) {
							resultText.setHint(formatTemperature(1, inputPosition, targetPosition));
						} else if (unitFactors != null && unitFactors.length > targetPosition
							&& unitFactors.length > inputPosition) {
							resultText.setHint(formatNumber(Arithmetic.divideSafe(
								unitFactors[targetPosition], unitFactors[inputPosition])));
						}
					} else if (Helpers.isPlainNumber(exp)) {
						// The list is rebuilt here because its rows depend on the input unit and
						// value.
						Double value = Double.valueOf(exp);
						if (unitFactors != null) {
							populateUnits(value, unitNames[inputPosition], unitItems, inputPosition, unitNames, unitFactors);
						}
						if (getString(R.string.unit_10).equals(unitType)) { // 温度换算
							resultText.setText(formatTemperature(value, inputPosition, targetPosition));
						} else if (unitFactors != null && unitFactors.length > targetPosition
							&& unitFactors.length > inputPosition) {
							resultText.setText(formatNumber(Arithmetic.divideSafe(
								Arithmetic.multiplySafe(value, unitFactors[targetPosition]), unitFactors[inputPosition])));
						}
					}
					unitAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
			}
		} else if (id == 1) {
			// Picking the current input unit as target swaps the two, mirroring the id 0 case.
			if (inputPosition == position) {
				onClick(switchButton);
				return;
			}
			// The list does not change for a new target since it depends only on the input unit,
			// so only the result is recomputed.
			targetPosition = position;
			try {
				if (unitNames != null && unitNames.length > position) {
					outputUnitUp.setText(unitNames[position]);
					outputUnitDown.setText(unitNames[targetPosition]);
					String exp = inputText.getText().toString();
					// With no input the result shows the hint for converting 1.
					if (TextUtils.isEmpty(exp)) {
						resultText.setText("");
						if (getString(R.string.unit_10).equals(unitType)) { // 温度换算
							resultText.setHint(formatTemperature(1, inputPosition,targetPosition));
						} else if (unitFactors != null && unitFactors.length > targetPosition
							&& unitFactors.length > inputPosition) {
							resultText.setHint(formatNumber(Arithmetic.divideSafe(
								unitFactors[targetPosition], unitFactors[inputPosition])));
						}
					} else {
						// Non-numeric text leaves the result unchanged.
						if (Helpers.isPlainNumber(exp)) {
							if (getString(R.string.unit_10).equals(unitType)) { // 温度换算
								resultText.setText(formatTemperature(Double.valueOf(exp), inputPosition,targetPosition));
							} else if (unitFactors != null && unitFactors.length > targetPosition
								&& unitFactors.length > inputPosition) {
								resultText.setText(formatNumber(Arithmetic.divideSafe(
									Arithmetic.multiplySafe(Double.valueOf(exp), unitFactors[targetPosition]),
									unitFactors[inputPosition])));
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
		
		// Saved after either branch with apply, keyed by category; early returns from the swap
		// cases skip this, but the nested onItemClick call saves instead.
		if (preferences != null) {
			SharedPreferences.Editor edit = preferences.edit();
			edit.putInt("inputPosition" + unitType, inputPosition);
			edit.putInt("targetPosition" + unitType, targetPosition);
			edit.apply();
		}
	}
	
}
