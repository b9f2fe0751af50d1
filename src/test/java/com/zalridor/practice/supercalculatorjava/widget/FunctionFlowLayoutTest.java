/*
 * Builds a FunctionFlowLayout inside a Robolectric activity with two labels and a formula, taps
 * its children, and checks what reaches the click listener. Every tap is recorded in normal mode,
 * and none are recorded once the visitor flag is set in shared preferences.
 */
package com.zalridor.practice.supercalculatorjava.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import com.xmovlot.studentcomputers1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The action labels under the formula: a tapped label becomes the action its caption names. */
@RunWith(RobolectricTestRunner.class)
public class FunctionFlowLayoutTest {

    /**
     * Records each tap the listener sees, as the action and the formula joined by a colon. JUnit
     * builds a new instance for each test, so every test starts with this list empty.
     */
    private final List<String> actions = new ArrayList<>();

    private FunctionFlowLayout labels(Activity activity) {
        FunctionFlowLayout layout = new FunctionFlowLayout(activity, null);
        layout.setFlowClickListener((action, formula) -> actions.add(action + ":" + formula));
        // The first caption is taken from the app's resources rather than written literally, so
        // the test follows whatever that string is; the second label is plain text.
        layout.setLabels(600, Arrays.asList(activity.getString(R.string.solve), "x=1, y=2"), "x+y=3");
        return layout;
    }

    @Test
    public void captionPicksTheActionAndOtherLabelsAreSentAsFormulas() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FunctionFlowLayout layout = labels(activity);
        layout.getChildAt(0).performClick();
        layout.getChildAt(1).performClick();
        // Entries follow tap order. The second tap carries a formula taken from its own label's
        // text, not the "x+y=3" that was passed to setLabels.
        assertEquals(Arrays.asList("7:x+y=3", "6:=1y=2"), actions);
    }

    @Test
    public void visitorModeKeepsTapsFromTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // commit writes synchronously, so the flag is stored before labels() builds the layout and
        // before the tap.
        activity.getSharedPreferences("student_pref", Context.MODE_PRIVATE).edit().putBoolean("visitor_mode", true).commit();
        labels(activity).getChildAt(0).performClick();
        assertEquals(0, actions.size());
    }
}
