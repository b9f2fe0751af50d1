/*
 * Checks the key-ordering screen, AlgorithmSortActivity: moving and hiding keys by dragging rows,
 * and adding and removing a user function's key. The first test opens the screen from the main
 * screen for a result, drags rows with synthetic touch events and hands the result back. It then
 * reads the keypad pages of the same main screen and of a fresh one built after
 * CalcKeys.cachedItems is cleared, so the new order must come from storage. The second test calls
 * the static addAlgorithm and removeAlgorithm and reads the stored list through Preferences.
 * Because CalcKeys.cachedItems is static, clearKeys resets it after each test.
 */
package com.zalridor.practice.supercalculatorjava.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.util.Helpers;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.calc.engine.CardItem;
import app.calendar.model.CalcKeys;
import app.calendar.model.Formula;

import com.xmovlot.studentcomputers1.R;
import com.zalridor.practice.supercalculatorjava.MainActivity;
import com.zalridor.practice.supercalculatorjava.preferences.Preferences;
import com.zalridor.practice.supercalculatorjava.widget.CustomImageButton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AlgorithmSortActivityTest {

    @After
    public void clearKeys() {
        // Otherwise a list cached by one test would be seen by the next.
        CalcKeys.cachedItems = null;
    }

    /**
     * The position of the key whose functionId matches, or -1 when none does.
     */
    private static int indexOf(List<CardItem> items, String id) {
        for (int i = 0; i < items.size(); i++) {
            if (id.equals(items.get(i).algorithmData.functionId)) {
                return i;
            }
        }
        return -1;
    }

    /** The keys a keypad page shows, in order: those of that page in the list it reads. */
    private static List<String> page(List<CardItem> keys, int page) {
        List<String> ids = new ArrayList<>();
        for (CardItem key : keys) {
            if (key.algorithmData.page == page) {
                ids.add(key.algorithmData.functionId);
            }
        }
        return ids;
    }

    /** Long-presses the row at position and drags it past the row rows away (down when positive), then lets go. */
    private static void drag(AlgorithmSortActivity activity, int position, int rows) {
        RecyclerView list = activity.findViewById(R.id.algorithm_list);
        // mid-screen, so that the rows stay clear of the edges that scroll the list
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, list.getHeight() / 2);
        // Lays out the scrolled list so that both view holders exist.
        shadowOf(Looper.getMainLooper()).idle();
        // Both rows must be laid out; otherwise findViewHolderForAdapterPosition returns null and
        // this line throws.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        View target = list.findViewHolderForAdapterPosition(position + rows).itemView;
        // The drag runs from edge to matching edge plus 2 pixels, so the row ends just past its
        // target: moving down compares bottoms and adds 2, moving up compares tops and subtracts
        // 2. With 100-pixel rows, one row up gives -100 - 2 = -102.
        float dy = rows > 0 ? target.getBottom() - row.getBottom() + 2 : target.getTop() - row.getTop() - 2;
        // Touches start at the row's centre.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down on the list, then a long click on the row, then moves: the sequence of a press
        // held long enough to drag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        row.performLongClick();
        // Four moves of a quarter of dy each, one millisecond apart in event time.
        for (int step = 1; step <= 4; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step, MotionEvent.ACTION_MOVE, x, y + dy * step / 4, 0));
            // a frame at a time: a row dragged to the list's edge keeps asking to scroll
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // The up lands at the full offset, and the final idle lets the drop settle.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The keys a page of the main screen's keypad shows, in order. */
    private static List<String> keypad(MainActivity main, int page) {
        // The keypad is a RecyclerView of pages; scrolling to the page makes its view holder
        // exist.
        RecyclerView pages = main.scienceFragment.keyboardLayout.recyclerView;
        pages.scrollToPosition(page);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> ids = new ArrayList<>();
        for (View button : Helpers.findViews(pages.findViewHolderForAdapterPosition(page).itemView, CustomImageButton.class)) {
            // Buttons with an empty tag are left out, and the others' tags are taken as key ids.
            if (!"".equals(button.getTag())) {
                ids.add((String) button.getTag());
            }
        }
        return ids;
    }

    @Test
    public void aKeyMovedAndAKeyHiddenChangeTheMainKeypadAndStayAfterARestart() {
        new Preferences(RuntimeEnvironment.getApplication()).setShowAgreement(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Before any change, page 1 starts with ln, sin, cos.
        assertEquals(List.of("ln", "sin", "cos"), keypad(main, 1).subList(0, 3));
        main.findViewById(R.id.algorithm_setting).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The sort screen is started for a result with request code 223.
        assertEquals(223, request.requestCode);

        AlgorithmSortActivity activity = Robolectric.buildActivity(AlgorithmSortActivity.class, request.intent).setup().get();
        // Dragging cos one row up puts it before sin.
        drag(activity, indexOf(activity.items, "cos"), -1);
        // the row just dragged reads its key's id
        RecyclerView list = activity.findViewById(R.id.algorithm_list);
        TextView word = list.findViewHolderForAdapterPosition(indexOf(activity.items, "cos")).itemView
                .findViewById(R.id.algorithm_text);
        assertTrue(word.isShown());
        assertEquals("cos", word.getText().toString());
        // Dragging θ one row down takes it off the second keypad page, as the assertions below
        // require, while ρ stays.
        drag(activity, indexOf(activity.items, "θ"), 1);
        activity.findViewById(R.id.algorithm_return).performClick();
        // The return button finishes the activity. Robolectric does not deliver the result, so the
        // next line hands its result code to the main screen by hand.
        assertTrue(activity.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(activity).getResultCode(), null);

        // The first pass checks the open main screen after the result. The null entry builds a new
        // main screen with the cache cleared, so the keys must come back from storage, as after a
        // restart.
        for (MainActivity screen : new MainActivity[]{main, null}) {
            if (screen == null) {
                CalcKeys.cachedItems = null;
                screen = Robolectric.buildActivity(MainActivity.class).setup().get();
            }
            assertEquals(List.of("ln", "cos", "sin", "tan"), keypad(screen, 1).subList(0, 4));
            assertTrue(keypad(screen, 2).contains("ρ"));
            assertFalse(keypad(screen, 2).contains("θ"));
        }
    }

    @Test
    public void aUserFunctionGetsOneKeyUntilItIsDeleted() {
        // Seeds the static cache with the offered default cards before the static calls below.
        CalcKeys.cachedItems = Helpers.offeredCards(RuntimeEnvironment.getApplication(), Helpers.defaultCards(RuntimeEnvironment.getApplication()));
        Formula f = new Formula();
        f.title = "f";
        AlgorithmSortActivity.addAlgorithm(f);
        // Added twice on purpose: page 1 must still hold exactly one "_f" key.
        AlgorithmSortActivity.addAlgorithm(f);
        List<CardItem> stored = new Preferences(RuntimeEnvironment.getApplication()).getCustomAlgorithms();
        // The new key does not displace ln and sin at the head of page 1.
        assertEquals(List.of("ln", "sin"), page(stored, 1).subList(0, 2));
        assertEquals(1, page(stored, 1).stream().filter("_f"::equals).count());
        // The key's id is the title with a leading underscore, and the key is marked as a user
        // function.
        assertTrue(stored.get(indexOf(stored, "_f")).algorithmData.userFunc);

        // Removal is by the title, "f", and drops the stored "_f" key.
        AlgorithmSortActivity.removeAlgorithm("f");
        assertEquals(-1, indexOf(new Preferences(RuntimeEnvironment.getApplication()).getCustomAlgorithms(), "_f"));
    }
}
