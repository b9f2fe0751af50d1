package app.calc.ui;

import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.calendar.model.Labels;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.List;

/**
 * Base of the unit conversion pages: the unit picker, the number display and the number-base
 * conversion that the pages share.
 */
public class CalculatorBaseFragment extends Fragment {

    /** Radixes of the number-base page's units, in the order of its unit names. */
    public static final int[] RADIXES = {10, 2, 8, 16};

    /**
     * Writes value, an integer in the base of unit from, in the base of unit to, with upper-case
     * digits: "255", 0 (decimal), 3 (hexadecimal) gives "FF".
     */
    public static String convertBase(String value, int from, int to) {
        return new BigInteger(value, RADIXES[from]).toString(RADIXES[to]).toUpperCase();
    }

    /**
     * Lists a picker of names. Choosing the name at position calls listener.onItemClick with that
     * position and which as its id (0 the input unit, 1 the target unit).
     */
    public void showSelectionDialog(final int which, String[] names, final AdapterView.OnItemClickListener listener) {
        new AlertDialog.Builder(requireContext())
                .setItems(names, (dialog, position) -> listener.onItemClick(
                        ((AlertDialog) dialog).getListView(), null, position, which))
                .show();
    }

    /**
     * Rounds to 12 significant digits and drops trailing zeros. Magnitudes below 1e-6 or from 1e15
     * up are written in scientific notation ("1.5E-7"), others in plain digits ("212").
     */
    public String formatNumber(double value) {
        BigDecimal number = new BigDecimal(value).round(new MathContext(12)).stripTrailingZeros();
        double magnitude = Math.abs(value);
        if (magnitude != 0 && (magnitude < 1e-6 || magnitude >= 1e15)) {
            return number.toString();
        }
        return number.toPlainString();
    }

    /**
     * Refills items with value, in the unit at inputPosition, written in every other unit of the
     * number-base page.
     */
    public void buildConversions(String value, List<Labels> items, int inputPosition, String[] unitNames) {
        items.clear();
        for (int i = 0; i < unitNames.length; i++) {
            if (i == inputPosition) continue;
            Labels labels = new Labels();
            labels.name = value;
            labels.text = unitNames[inputPosition];
            labels.hint = convertBase(value, inputPosition, i);
            labels.unit = unitNames[i];
            items.add(labels);
        }
    }
}
