/*
 * Runs a number-base converter screen with its own on-screen keypad. Key taps go through onClick
 * to onKeyPressed, which edits the input text, enforces a per-unit digit limit, and refreshes the
 * single result and the conversion list. Two indices, inputPosition and targetPosition, pick
 * entries of unitNames and maxDigits; they are restored from and saved to the "unit" preferences,
 * and applyKeyState disables and greys out the keys that the input unit cannot use. Unit choices
 * arrive through onItemClick, whose id says which side changed, and picking the unit already on
 * the other side swaps the two instead. onCreateView wires everything once and caches the view for
 * later calls; it lays the panels side by side in landscape and stacks them in portrait, where the
 * keypad can be folded away.
 */
package app.calc.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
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
import app.util.StringHelpers;

import com.xmovlot.studentcomputers1.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every key, unit label and fold button, and as the item-click
 * target handed to showSelectionDialog, so all user actions funnel through onClick and
 * onItemClick.
 */
public class ConverterKeypadFragment extends CalculatorBaseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Holds the typed digits; its text is set by onKeyPressed and cleared by onItemClick, and it
     * is the value every conversion starts from.
     */
    public EditText inputField;

    /**
     * Displays the selected unit names of the input field.
     */
    public TextView inputUnitLabel;
    /**
     * Second label for the input unit name, set together with inputUnitLabel wherever the input
     * unit changes.
     */
    public TextView inputUnitValueText;

    /**
     * Swaps the input and output units.
     */
    public ImageView switchButton;

    /**
     * Select the output unit
     */
    public TextView outputUnitUp;
    /**
     * Second output unit label; it is set together with outputUnitUp but has no click listener of
     * its own.
     */
    public TextView outputUnitDown;

    /**
     * Display the result of the unit conversion
     */
    public TextView resultText;

    /**
     * Display the list of unit conversions.
     */
    public RecyclerView recyclerView;
    /**
     * Adapter over items; after buildConversions is called on items, notifyDataSetChanged must
     * follow, as onKeyPressed and onItemClick do.
     */
    public UnitConversionAdapter unitAdapter;

    /**
     * Echoes the entered value.
     */
    public TextView inputValueText;

    /**
     * Custom keypad container; whether it is VISIBLE or INVISIBLE is the folded state that onClick
     * and the portrait layout read.
     */
    public ConstraintLayout softKeyboard;
    /**
     * Keys 2 to F are kept as fields because applyKeyState enables and tints them per unit; keys
     * 0, 1, clear and delete are looked up only to attach listeners and stay usable in every unit.
     */
    public TextView hexKey2;
    public TextView hexKey3;
    public TextView hexKey4;
    public TextView hexKey5;
    public TextView hexKey6;
    public TextView hexKey7;
    public TextView hexKey8;
    public TextView hexKey9;
    public TextView hexKeyA;
    public TextView hexKeyB;
    public TextView hexKeyC;
    public TextView hexKeyD;
    public TextView hexKeyE;
    public TextView hexKeyF;

    /**
     * Despite its id, tapping this button reopens the keypad; it is shown while the keypad is
     * folded in portrait and set to GONE in landscape.
     */
    public ImageView softFoldButton;
    /**
     * Tapping this one folds the keypad away, unless the fold button is GONE.
     */
    public ImageView softUnfoldButton;

    /**
     * Unit names indexed by inputPosition and targetPosition; filled with four entries in
     * onCreateView.
     */
    public String[] unitNames;
    /**
     * Rows of the conversion list shown by unitAdapter; the same list instance is passed to
     * buildConversions on every refresh.
     */
    public List<Labels> items;

    /**
     * Index into unitNames and maxDigits of the unit being typed in; restored from preferences
     * with default 0.
     */
    public int inputPosition;
    /**
     * Index of the unit converted to; default 1, and kept different from inputPosition by
     * onItemClick.
     */
    public int targetPosition;
    /**
     * Maximum input length per unit index, checked in onKeyPressed; for example index 1 allows 48
     * characters and index 3 allows 12.
     */
    public int[] maxDigits;

    /**
     * Stays null if no context was available in onCreateView, in which case unit choices are not
     * saved.
     */
    public SharedPreferences unitPrefs;
    /**
     * Cached root view; once set, later onCreateView calls reuse it instead of inflating again, so
     * the fields above are initialised only once.
     */
    public View fragmentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so a cached view is detached from its previous
        // container before being handed back; none of the setup below runs again.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
            return fragmentView;
        }

        /* Names of the selectable number systems */
        unitNames = new String[]{getString(R.string.unit_15_1),
                getString(R.string.unit_15_2),
                getString(R.string.unit_15_3),
                getString(R.string.unit_15_4)};
        // Maximum number of input digits per unit
        maxDigits = new int[]{14, 48, 16, 12};

        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself.
        fragmentView = inflater.inflate(R.layout.fragment_fragment_2_system, container, false);
        inputField = fragmentView.findViewById(R.id.input);
        inputUnitLabel = fragmentView.findViewById(R.id.input_unit);
        switchButton = fragmentView.findViewById(R.id.switch_btn);
        outputUnitUp = fragmentView.findViewById(R.id.output_unit_up);
        resultText = fragmentView.findViewById(R.id.result_text);
        outputUnitDown = fragmentView.findViewById(R.id.output_unit_down);
        recyclerView = fragmentView.findViewById(R.id.recycler_view);
        inputValueText = fragmentView.findViewById(R.id.input_value);
        inputUnitValueText = fragmentView.findViewById(R.id.input_unit_value);

        softKeyboard = fragmentView.findViewById(R.id.soft_keyboard);
        softUnfoldButton = fragmentView.findViewById(R.id.soft_unfold);
        softFoldButton = fragmentView.findViewById(R.id.soft_fold);

        LinearLayout middleKeyGroup = fragmentView.findViewById(R.id.middle_view);
        hexKey2 = fragmentView.findViewById(R.id.num_2);
        hexKey3 = fragmentView.findViewById(R.id.num_3);
        hexKey4 = fragmentView.findViewById(R.id.num_4);
        hexKey5 = fragmentView.findViewById(R.id.num_5);
        hexKey6 = fragmentView.findViewById(R.id.num_6);
        hexKey7 = fragmentView.findViewById(R.id.num_7);
        hexKey8 = fragmentView.findViewById(R.id.num_8);
        hexKey9 = fragmentView.findViewById(R.id.num_9);
        hexKeyA = fragmentView.findViewById(R.id.num_a);
        hexKeyB = fragmentView.findViewById(R.id.num_b);
        hexKeyC = fragmentView.findViewById(R.id.num_num_c);
        hexKeyD = fragmentView.findViewById(R.id.num_d);
        hexKeyE = fragmentView.findViewById(R.id.num_e);
        hexKeyF = fragmentView.findViewById(R.id.num_f);

        // All keypad keys share this fragment as listener; onClick maps each view id to the
        // payload passed to onKeyPressed.
        hexKey7.setOnClickListener(this);
        hexKey8.setOnClickListener(this);
        hexKey9.setOnClickListener(this);
        hexKeyF.setOnClickListener(this);
        fragmentView.findViewById(R.id.num_c).setOnClickListener(this);
        hexKey4.setOnClickListener(this);
        hexKey5.setOnClickListener(this);
        hexKey6.setOnClickListener(this);
        hexKeyE.setOnClickListener(this);
        fragmentView.findViewById(R.id.num_1).setOnClickListener(this);
        hexKey2.setOnClickListener(this);
        hexKey3.setOnClickListener(this);
        hexKeyD.setOnClickListener(this);
        fragmentView.findViewById(R.id.num_0).setOnClickListener(this);
        hexKeyA.setOnClickListener(this);
        hexKeyB.setOnClickListener(this);
        hexKeyC.setOnClickListener(this);
        fragmentView.findViewById(R.id.num_del).setOnClickListener(this);

        // Unit labels, the swap button, both fold controls and the input field itself are routed
        // through onClick as well.
        inputUnitLabel.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        outputUnitUp.setOnClickListener(this);
        softFoldButton.setOnClickListener(this);
        softUnfoldButton.setOnClickListener(this);
        inputField.setOnClickListener(this);
        // Focus is requested so the cursor shows in the field even though text only arrives from
        // the custom keypad.
        inputField.setFocusable(true);
        inputField.setFocusableInTouchMode(true);
        inputField.requestFocus();

        /*Set the field type to a number with decimal flag*/
        inputField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Each setText made by onKeyPressed or onItemClick also passes through this watcher.
        inputField.addTextChangedListener(new InputTextWatcher(this));
        // Long-click, touch and text-selection action mode are all handed to the listener classes
        // below; an exception while setting them up is only printed so the screen still loads.
        if (null != inputField) {
            try {
                /* Disabled the long press to bring up the Contextual Action Bar */
                inputField.setOnLongClickListener(new QuoteLongClickListener(ConverterKeypadFragment.this));
                inputField.setLongClickable(false);
                inputField.setOnTouchListener(new InputTouchListener(this, inputField));
                inputField.setCustomSelectionActionModeCallback(new InputSelectionCallback(ConverterKeypadFragment.this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /*
         * Disable the system keyboard and use the custom keyboard
         */
        try {
            // setShowSoftInputOnFocus is looked up by reflection and invoked with false so that
            // focusing the field does not open the system keyboard; if the lookup or call throws,
            // the exception is ignored and the field keeps its default keyboard behaviour.
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(inputField, false);
        } catch (Exception e) {
        }

        // Both unit_select areas open the same dialogs as the labels: code 0 for the input side,
        // code 1 for the output side.
        fragmentView.findViewById(R.id.unit_select_1).setOnClickListener(this);
        fragmentView.findViewById(R.id.unit_select_2).setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Defaults that stay in place when no context is available to read saved choices.
        inputPosition = 0;
        targetPosition = 1;

        /* Restore the previously selected units */
        Context context = getContext();
        if (context != null) {
            unitPrefs = context.getSharedPreferences("unit", Context.MODE_PRIVATE);
            // Keys are read exactly as onItemClick writes them; defaults 0 and 1 give two distinct
            // units on first launch.
            inputPosition = unitPrefs.getInt("inputPositionnull", 0);
            targetPosition = unitPrefs.getInt("targetPositionnull", 1);
        }

        // Key enabling must match the restored input unit before any typing happens.
        applyKeyState(inputPosition);

        // The length checks keep an out-of-range saved index from throwing; the labels then keep
        // their layout text.
        if (null != unitNames && unitNames.length > inputPosition) {
            inputUnitLabel.setText(unitNames[inputPosition]);
            inputUnitValueText.setText(unitNames[inputPosition]);
        }
        if (null != unitNames && unitNames.length > targetPosition) {
            outputUnitUp.setText(unitNames[targetPosition]);
            outputUnitDown.setText(unitNames[targetPosition]);
        }

        // With an empty input, hint 1 is shown in all three views and the list is built for the
        // value 1, so the screen starts as a conversion of one.
        inputField.setHint("1");
        inputValueText.setText("");
        inputValueText.setHint("1");
        resultText.setText("");
        resultText.setHint("1");

        // Created before buildConversions so the adapter and the builder work on the same list.
        items = new ArrayList<>();
        unitAdapter = new UnitConversionAdapter(getContext(), items);

        // The list is filled for the value 1 in the input unit before the adapter is attached.
        buildConversions("1", items, inputPosition, unitNames);
        recyclerView.setAdapter(unitAdapter);

        // The fold button starts hidden because the keypad starts shown; the orientation block
        // below may change this.
        softFoldButton.setVisibility(View.INVISIBLE);
        // Scrolling movement lets long inputs and results scroll inside their views instead of
        // being cut off.
        resultText.setMovementMethod(ScrollingMovementMethod.getInstance());
        inputValueText.setMovementMethod(ScrollingMovementMethod.getInstance());
        inputField.setMovementMethod(ScrollingMovementMethod.getInstance());

        /* Check screen orientation */
        int orientation = getResources().getConfiguration().orientation;
        if (null != fragmentView) {
            LinearLayout splitBody = fragmentView.findViewById(R.id.split_body);
            LinearLayout softSplit = fragmentView.findViewById(R.id.soft_split);
            LinearLayout topBox = fragmentView.findViewById(R.id.top_box);
            LinearLayout.LayoutParams topBoxParams = (LinearLayout.LayoutParams) topBox.getLayoutParams();
            LinearLayout softBox = fragmentView.findViewById(R.id.soft_box);
            LinearLayout.LayoutParams softBoxParams = (LinearLayout.LayoutParams) softBox.getLayoutParams();

            // In landscape the display and keypad sit side by side with equal weight 1, folding is
            // disabled by making the fold button GONE, and a keypad left folded is shown again.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                splitBody.setOrientation(LinearLayout.HORIZONTAL);
                softSplit.setOrientation(LinearLayout.HORIZONTAL);
                softFoldButton.setVisibility(View.GONE);
                topBoxParams.weight = 1;
                softBoxParams.weight = 1;
                if (View.INVISIBLE == softKeyboard.getVisibility()) {
                    softKeyboard.setVisibility(View.VISIBLE);
                }
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                splitBody.setOrientation(LinearLayout.VERTICAL);
                softSplit.setOrientation(LinearLayout.VERTICAL);
                softFoldButton.setVisibility(View.INVISIBLE == softKeyboard.getVisibility()
                        ? View.VISIBLE : View.INVISIBLE);
                topBoxParams.weight = 0;
                softBoxParams.weight = 0;
            }

            // The edited params objects are set back so the new weights take effect.
            topBox.setLayoutParams(topBoxParams);
            softBox.setLayoutParams(softBoxParams);
        }

        return fragmentView;
    }

    /**
     * Enables and tints keys 2 to F for the unit at position, following the case comments; keys 0
     * and 1 are never touched, so with position 1 only 0 and 1 can be typed, and with position 2
     * only 0 to 7. A position outside 0 to 3 changes nothing. Disabled keys get the theme colour
     * with alpha 0x44 so they look dimmed, while enabled keys get the full colour.
     */
    public final void applyKeyState(int position) {
        Context context = getContext();
        // The theme is read on each call, and any value other than "dark", including the default,
        // counts as light.
        String theme = context.getSharedPreferences("student_pref", Context.MODE_PRIVATE)
                .getString("theme_type", "light");
        boolean isLightTheme = !theme.equals("dark");

        // Enable the keys valid for the selected unit and dim the others
        switch (position) {
            case 0: // Keys 2-9 enabled, A-F disabled
                hexKey2.setClickable(true);
                hexKey3.setClickable(true);
                hexKey4.setClickable(true);
                hexKey5.setClickable(true);
                hexKey6.setClickable(true);
                hexKey7.setClickable(true);
                hexKey8.setClickable(true);
                hexKey9.setClickable(true);
                hexKeyA.setClickable(false);
                hexKeyB.setClickable(false);
                hexKeyC.setClickable(false);
                hexKeyD.setClickable(false);
                hexKeyE.setClickable(false);
                hexKeyF.setClickable(false);

                if (isLightTheme) {
                    hexKey2.setTextColor(Color.BLACK);
                    hexKey3.setTextColor(Color.BLACK);
                    hexKey4.setTextColor(Color.BLACK);
                    hexKey5.setTextColor(Color.BLACK);
                    hexKey6.setTextColor(Color.BLACK);
                    hexKey7.setTextColor(Color.BLACK);
                    hexKey8.setTextColor(Color.BLACK);
                    hexKey9.setTextColor(Color.BLACK);
                    hexKeyA.setTextColor(0x44000000); // Dimmed black
                    hexKeyB.setTextColor(0x44000000);
                    hexKeyC.setTextColor(0x44000000);
                    hexKeyD.setTextColor(0x44000000);
                    hexKeyE.setTextColor(0x44000000);
                    hexKeyF.setTextColor(0x44000000);
                } else {
                    hexKey2.setTextColor(Color.WHITE);
                    hexKey3.setTextColor(Color.WHITE);
                    hexKey4.setTextColor(Color.WHITE);
                    hexKey5.setTextColor(Color.WHITE);
                    hexKey6.setTextColor(Color.WHITE);
                    hexKey7.setTextColor(Color.WHITE);
                    hexKey8.setTextColor(Color.WHITE);
                    hexKey9.setTextColor(Color.WHITE);
                    hexKeyA.setTextColor(0x44FFFFFF); // Dimmed white
                    hexKeyB.setTextColor(0x44FFFFFF);
                    hexKeyC.setTextColor(0x44FFFFFF);
                    hexKeyD.setTextColor(0x44FFFFFF);
                    hexKeyE.setTextColor(0x44FFFFFF);
                    hexKeyF.setTextColor(0x44FFFFFF);
                }
                break;
            case 1: // Keys 2-F all disabled
                hexKey2.setClickable(false);
                hexKey3.setClickable(false);
                hexKey4.setClickable(false);
                hexKey5.setClickable(false);
                hexKey6.setClickable(false);
                hexKey7.setClickable(false);
                hexKey8.setClickable(false);
                hexKey9.setClickable(false);
                hexKeyA.setClickable(false);
                hexKeyB.setClickable(false);
                hexKeyC.setClickable(false);
                hexKeyD.setClickable(false);
                hexKeyE.setClickable(false);
                hexKeyF.setClickable(false);

                if (isLightTheme) {
                    hexKey2.setTextColor(0x44000000);
                    hexKey3.setTextColor(0x44000000);
                    hexKey4.setTextColor(0x44000000);
                    hexKey5.setTextColor(0x44000000);
                    hexKey6.setTextColor(0x44000000);
                    hexKey7.setTextColor(0x44000000);
                    hexKey8.setTextColor(0x44000000);
                    hexKey9.setTextColor(0x44000000);
                    hexKeyA.setTextColor(0x44000000);
                    hexKeyB.setTextColor(0x44000000);
                    hexKeyC.setTextColor(0x44000000);
                    hexKeyD.setTextColor(0x44000000);
                    hexKeyE.setTextColor(0x44000000);
                    hexKeyF.setTextColor(0x44000000);
                } else {
                    hexKey2.setTextColor(0x44FFFFFF);
                    hexKey3.setTextColor(0x44FFFFFF);
                    hexKey4.setTextColor(0x44FFFFFF);
                    hexKey5.setTextColor(0x44FFFFFF);
                    hexKey6.setTextColor(0x44FFFFFF);
                    hexKey7.setTextColor(0x44FFFFFF);
                    hexKey8.setTextColor(0x44FFFFFF);
                    hexKey9.setTextColor(0x44FFFFFF);
                    hexKeyA.setTextColor(0x44FFFFFF);
                    hexKeyB.setTextColor(0x44FFFFFF);
                    hexKeyC.setTextColor(0x44FFFFFF);
                    hexKeyD.setTextColor(0x44FFFFFF);
                    hexKeyE.setTextColor(0x44FFFFFF);
                    hexKeyF.setTextColor(0x44FFFFFF);
                }
                break;
            case 2: // Keys 2-7 enabled, 8-F disabled
                hexKey2.setClickable(true);
                hexKey3.setClickable(true);
                hexKey4.setClickable(true);
                hexKey5.setClickable(true);
                hexKey6.setClickable(true);
                hexKey7.setClickable(true);
                hexKey8.setClickable(false);
                hexKey9.setClickable(false);
                hexKeyA.setClickable(false);
                hexKeyB.setClickable(false);
                hexKeyC.setClickable(false);
                hexKeyD.setClickable(false);
                hexKeyE.setClickable(false);
                hexKeyF.setClickable(false);
                if (isLightTheme) {
                    hexKey2.setTextColor(Color.BLACK);
                    hexKey3.setTextColor(Color.BLACK);
                    hexKey4.setTextColor(Color.BLACK);
                    hexKey5.setTextColor(Color.BLACK);
                    hexKey6.setTextColor(Color.BLACK);
                    hexKey7.setTextColor(Color.BLACK);
                    hexKey8.setTextColor(0x44000000);
                    hexKey9.setTextColor(0x44000000);
                    hexKeyA.setTextColor(0x44000000);
                    hexKeyB.setTextColor(0x44000000);
                    hexKeyC.setTextColor(0x44000000);
                    hexKeyD.setTextColor(0x44000000);
                    hexKeyE.setTextColor(0x44000000);
                    hexKeyF.setTextColor(0x44000000);
                } else {
                    hexKey2.setTextColor(Color.WHITE);
                    hexKey3.setTextColor(Color.WHITE);
                    hexKey4.setTextColor(Color.WHITE);
                    hexKey5.setTextColor(Color.WHITE);
                    hexKey6.setTextColor(Color.WHITE);
                    hexKey7.setTextColor(Color.WHITE);
                    hexKey8.setTextColor(0x44FFFFFF);
                    hexKey9.setTextColor(0x44FFFFFF);
                    hexKeyA.setTextColor(0x44FFFFFF);
                    hexKeyB.setTextColor(0x44FFFFFF);
                    hexKeyC.setTextColor(0x44FFFFFF);
                    hexKeyD.setTextColor(0x44FFFFFF);
                    hexKeyE.setTextColor(0x44FFFFFF);
                    hexKeyF.setTextColor(0x44FFFFFF);
                }
                break;
            case 3: // Keys 2-F all enabled
                hexKey2.setClickable(true);
                hexKey3.setClickable(true);
                hexKey4.setClickable(true);
                hexKey5.setClickable(true);
                hexKey6.setClickable(true);
                hexKey7.setClickable(true);
                hexKey8.setClickable(true);
                hexKey9.setClickable(true);
                hexKeyA.setClickable(true);
                hexKeyB.setClickable(true);
                hexKeyC.setClickable(true);
                hexKeyD.setClickable(true);
                hexKeyE.setClickable(true);
                hexKeyF.setClickable(true);

                if (isLightTheme) {
                    hexKey2.setTextColor(Color.BLACK);
                    hexKey3.setTextColor(Color.BLACK);
                    hexKey4.setTextColor(Color.BLACK);
                    hexKey5.setTextColor(Color.BLACK);
                    hexKey6.setTextColor(Color.BLACK);
                    hexKey7.setTextColor(Color.BLACK);
                    hexKey8.setTextColor(Color.BLACK);
                    hexKey9.setTextColor(Color.BLACK);
                    hexKeyA.setTextColor(Color.BLACK);
                    hexKeyB.setTextColor(Color.BLACK);
                    hexKeyC.setTextColor(Color.BLACK);
                    hexKeyD.setTextColor(Color.BLACK);
                    hexKeyE.setTextColor(Color.BLACK);
                    hexKeyF.setTextColor(Color.BLACK);
                } else {
                    hexKey2.setTextColor(Color.WHITE);
                    hexKey3.setTextColor(Color.WHITE);
                    hexKey4.setTextColor(Color.WHITE);
                    hexKey5.setTextColor(Color.WHITE);
                    hexKey6.setTextColor(Color.WHITE);
                    hexKey7.setTextColor(Color.WHITE);
                    hexKey8.setTextColor(Color.WHITE);
                    hexKey9.setTextColor(Color.WHITE);
                    hexKeyA.setTextColor(Color.WHITE);
                    hexKeyB.setTextColor(Color.WHITE);
                    hexKeyC.setTextColor(Color.WHITE);
                    hexKeyD.setTextColor(Color.WHITE);
                    hexKeyE.setTextColor(Color.WHITE);
                    hexKeyF.setTextColor(Color.WHITE);
                }
                break;
        }
    }

    /**
     * It will handle the callback when keys in keypad are pressed
     * payload will have the key pressed by the user ("c" clears, "del" deletes)
     */
    public void onKeyPressed(String payload) {
        // Keys only append or trim at the end of this text and the whole field is rewritten, so
        // the cursor position plays no part.
        String oldValue = inputField.getText().toString();
        // Clear and delete are always allowed; other keys stop at the unit's digit limit
        if (!payload.equals("c") && !payload.equals("del") &&
                null != maxDigits && maxDigits.length > inputPosition && oldValue.length() >= maxDigits[inputPosition]) {
            // Example: with inputPosition 3 the limit is 12, so a thirteenth digit shows this
            // toast, built from the limit between two string resources, and the text stays as it
            // is.
            Toast.makeText(getContext(), getString(R.string.unit_tip_1) +
                    maxDigits[inputPosition] + getString(R.string.unit_tip_2), Toast.LENGTH_SHORT).show();
            return;
        }

        String value;
        switch (payload) {
            case "0": // No leading zero
                if (TextUtils.isEmpty(oldValue)) {
                    return;
                }
                value = StringHelpers.concatStrings(oldValue, payload);
                break;
            // Keys 1 to F are appended as they come; whether a key suits the unit is decided
            // earlier by applyKeyState making it unclickable, not here.
            case "1":
                value = StringHelpers.concatStrings(oldValue, payload);
                break;
            case "2":
                value = StringHelpers.concatStrings(oldValue, payload);
                break;
            case "3":
                value = StringHelpers.concatStrings(oldValue, payload);
                break;
            case "4":
                value = StringHelpers.concatStrings(oldValue, payload);
                break;
            case "5":
                value = StringHelpers.concatStrings(oldValue, payload);
                break;
            case "6":
                value = StringHelpers.concatStrings(oldValue, payload);
                break;
            case "7":
                value = StringHelpers.concatStrings(oldValue, payload);
                break;
            case "8":
                value = StringHelpers.concatStrings(oldValue, payload);
                break;
            case "9":
                value = StringHelpers.concatStrings(oldValue, payload);
                break;
            case "A":
                value = StringHelpers.concatStrings(oldValue, payload);
                break;
            case "B":
                value = StringHelpers.concatStrings(oldValue, payload);
                break;
            case "C":
                value = StringHelpers.concatStrings(oldValue, payload);
                break;
            case "D":
                value = StringHelpers.concatStrings(oldValue, payload);
                break;
            case "E":
                value = StringHelpers.concatStrings(oldValue, payload);
                break;
            case "F":
                value = StringHelpers.concatStrings(oldValue, payload);
                break;
            // Delete drops the last character, for example 1A7 becomes 1A and a single character
            // becomes empty; on an empty field it returns before any refresh.
            case "del":
                if (TextUtils.isEmpty(oldValue)) {
                    return;
                }
                int len = oldValue.length();
                if (len == 1) {
                    value = "";
                } else {
                    value = oldValue.substring(0, len - 1);
                }
                break;
            // Clear empties the field; an already empty field returns early without refreshing.
            case "c":
                if (TextUtils.isEmpty(oldValue)) {
                    return;
                }
                value = "";
                break;
            // An unknown payload keeps the text but still runs the refresh below.
            default:
                value = oldValue;
                break;
        }

        inputField.setText(value);
        // Empty input returns to the starting state: the list is rebuilt for 1, and result and
        // echo are cleared with hint 1.
        if (TextUtils.isEmpty(value)) {
            buildConversions("1", items, inputPosition, unitNames);
            resultText.setText("");
            resultText.setHint("1");
            inputValueText.setText("");
            inputValueText.setHint("1");
        } else {
            // The list is rebuilt for the new value, then convertBase gives the single result from
            // the input unit to the target unit; if either throws, the rest of this block is
            // skipped and the result and echo keep their previous text.
            try {
                buildConversions(value, items, inputPosition, unitNames);
                resultText.setText(CalculatorBaseFragment.convertBase(value, inputPosition, targetPosition));
                inputValueText.setText(value);
            } catch (Exception e) {
            }
        }

        // Runs on every path that gets past the early returns so the list shows the current items.
        unitAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int clickedId = v.getId();

        switch (clickedId) {
            // Reveals the keypad with the unfold animation and hides this button until the keypad
            // is folded again.
            case R.id.soft_fold:
                Animation unfoldAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.soft_key_unfold);
                softKeyboard.setVisibility(View.VISIBLE);
                softKeyboard.startAnimation(unfoldAnimation);
                softFoldButton.setVisibility(View.INVISIBLE);
                break;
            case R.id.soft_unfold:
                // The fold button is gone in landscape, where the keyboard stays open
                if (View.GONE == softFoldButton.getVisibility()) {
                    break;
                }

                // Otherwise the keypad is hidden with the fold animation and the fold button fades
                // in so it can bring the keypad back.
                Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.out_anim);
                Animation foldAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.soft_key_fold);
                softKeyboard.setVisibility(View.INVISIBLE);
                softKeyboard.startAnimation(foldAnimation);
                softFoldButton.setVisibility(View.VISIBLE);
                softFoldButton.startAnimation(fadeInAnimation);
                break;

            // Dialog code 0 edits the input unit; the choice comes back through onItemClick.
            case R.id.input_unit:
                showSelectionDialog(0, unitNames, this);
                break;

            // Dialog code 1 edits the output unit.
            case R.id.output_unit_up:
                showSelectionDialog(1, unitNames, this);
                break;

            // Swap: the positions trade places, the output labels update here, and the id-0
            // onItemClick call below updates the input labels, key state, list and saved
            // preferences. It relies on the two positions differing, which onItemClick keeps true.
            case R.id.switch_btn:
                int temp = targetPosition;
                targetPosition = inputPosition;
                inputPosition = temp;
                if (null != unitNames && unitNames.length > targetPosition) {
                    outputUnitUp.setText(unitNames[targetPosition]);
                    outputUnitDown.setText(unitNames[targetPosition]);
                }
                onItemClick(null, null, inputPosition, 0);
                break;

            case R.id.unit_select_1:
                showSelectionDialog(0, unitNames, this);
                break;

            case R.id.unit_select_2:
                showSelectionDialog(1, unitNames, this);
                break;

            // Tapping the field reopens a folded keypad and moves the cursor to the end, where
            // onKeyPressed makes its edits.
            case R.id.input:
                if (View.INVISIBLE == softKeyboard.getVisibility()) {
                    Animation unfoldKeyboard = AnimationUtils.loadAnimation(getContext(), R.anim.soft_key_unfold);
                    softKeyboard.setVisibility(View.VISIBLE);
                    softKeyboard.startAnimation(unfoldKeyboard);
                    softFoldButton.setVisibility(View.INVISIBLE);
                }

                Editable editable = inputField.getText();
                Selection.setSelection(editable, editable.length());
                break;

            // num_c is the clear key, while num_num_c is the digit C.
            case R.id.num_c:
                onKeyPressed("c");
                break;

            case R.id.num_del:
                onKeyPressed("del");
                break;

            case R.id.num_0:
                onKeyPressed("0");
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

            case R.id.num_4:
                onKeyPressed("4");
                break;

            case R.id.num_5:
                onKeyPressed("5");
                break;

            case R.id.num_6:
                onKeyPressed("6");
                break;

            case R.id.num_7:
                onKeyPressed("7");
                break;

            case R.id.num_8:
                onKeyPressed("8");
                break;

            case R.id.num_9:
                onKeyPressed("9");
                break;

            case R.id.num_a:
                onKeyPressed("A");
                break;

            case R.id.num_b:
                onKeyPressed("B");
                break;

            case R.id.num_num_c:
                onKeyPressed("C");
                break;

            case R.id.num_d:
                onKeyPressed("D");
                break;

            case R.id.num_e:
                onKeyPressed("E");
                break;

            case R.id.num_f:
                onKeyPressed("F");
                break;
        }
    }

    /**
     * Applies a unit picked in a dialog: id 0 sets the input unit, id 1 the output unit, and
     * position is the unit index. Picking the unit already on the other side turns into a swap
     * through onClick. Example: input 0 and target 1, the user picks 1 for input; keys are set for
     * 1, the swap makes target 0 and input 1, and the nested id-0 call finds target 0 unlike 1 and
     * finishes normally.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any unit change discards the typed value.
        inputField.setText("");
        if (id == 0L) {
            // Keys are set for the new input unit before the swap check; during a swap the nested
            // call sets the same state again.
            applyKeyState(position);
            inputValueText.setText("");

            // Choosing the other side's unit swaps the two units
            if (targetPosition == position) {
                onClick(switchButton);
                return;
            }

            inputPosition = position;

            if (null != unitNames && unitNames.length > inputPosition) {
                inputUnitLabel.setText(unitNames[inputPosition]);
                inputUnitValueText.setText(unitNames[inputPosition]);
            }

        } else if (id == 1L) {
            // Output changes leave the key state alone, since it depends only on the input unit.
            inputValueText.setText("");
            if (inputPosition == position) {
                onClick(switchButton);
                return;
            }

            // Reached only when position differs from inputPosition, so the two units stay
            // distinct.
            targetPosition = position;

            if (null != unitNames && unitNames.length > targetPosition) {
                outputUnitUp.setText(unitNames[targetPosition]);
                outputUnitDown.setText(unitNames[targetPosition]);
            }
        }

        // After either side changes, the list and result return to the empty-input state for the
        // value 1.
        buildConversions("1", items, inputPosition, unitNames);
        resultText.setText("");
        resultText.setHint("1");
        unitAdapter.notifyDataSetChanged();

        /* Save the currently selected position */
        if (null != unitPrefs) {
            // apply writes in the background; the keys match those read in onCreateView, so the
            // choice is restored next time.
            SharedPreferences.Editor editor = unitPrefs.edit();
            editor.putInt("inputPositionnull", inputPosition);
            editor.putInt("targetPositionnull", targetPosition);
            editor.apply();
        }
    }
}
