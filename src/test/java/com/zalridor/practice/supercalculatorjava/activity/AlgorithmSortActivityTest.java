package com.zalridor.practice.supercalculatorjava.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import a.b.k.r;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.calc.engine.CardItem;
import app.calendar.model.CalcKeys;
import app.calendar.model.Formula;

import com.xmovlot.studentcomputers1.R;
import com.zalridor.practice.supercalculatorjava.preferences.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlgorithmSortActivityTest {

    @After
    public void clearKeys() {
        CalcKeys.cachedItems = null;
    }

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

    private static AlgorithmSortActivity open() {
        return Robolectric.buildActivity(AlgorithmSortActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlgorithmSortActivity.class)).setup().get();
    }

    /** Long-presses the row at position and drags it by rows rows (down when positive), then lets go. */
    private static void drag(AlgorithmSortActivity activity, int position, int rows) {
        RecyclerView list = activity.findViewById(R.id.algorithm_list);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        row.performLongClick();
        for (int step = 1; step <= 4; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step, MotionEvent.ACTION_MOVE, x, y + rows * row.getHeight() * step / 3f, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_UP, x, y + rows * row.getHeight() * 4 / 3f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aKeyMovedAndAKeyHiddenChangeTheKeypadsKeysAndAreStored() {
        AlgorithmSortActivity activity = open();
        drag(activity, indexOf(activity.items, "cos"), -1);
        drag(activity, indexOf(activity.items, "θ"), 1);
        activity.findViewById(R.id.algorithm_return).performClick();
        assertEquals(223, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        List<CardItem> shown = CalcKeys.cachedItems;
        CalcKeys.cachedItems = null;
        List<CardItem> restarted = new Preferences(RuntimeEnvironment.getApplication()).getCustomAlgorithms();
        for (List<CardItem> keys : List.of(shown, restarted)) {
            assertEquals(List.of("ln", "cos", "sin", "tan"), page(keys, 1).subList(0, 4));
            assertFalse(page(keys, 2).contains("θ"));
            assertEquals(List.of("θ"), page(keys, AlgorithmSortActivity.HIDDEN_PAGE));
        }
    }

    @Test
    public void headersStayPutAndNoKeyPassesAboveTheFirstOne() {
        AlgorithmSortActivity activity = open();
        drag(activity, 1, -1);
        drag(activity, indexOf(activity.items, "ln") - 1, 1);
        assertEquals(1, indexOf(activity.items, "log"));
        assertEquals(32, indexOf(activity.items, "ln"));
    }

    @Test
    public void aUserFunctionGetsOneKeyUntilItIsDeleted() {
        CalcKeys.cachedItems = r.s0(RuntimeEnvironment.getApplication(), r.b1(RuntimeEnvironment.getApplication()));
        Formula f = new Formula();
        f.title = "f";
        AlgorithmSortActivity.addAlgorithm(f);
        AlgorithmSortActivity.addAlgorithm(f);
        List<CardItem> stored = new Preferences(RuntimeEnvironment.getApplication()).getCustomAlgorithms();
        assertEquals(List.of("ln", "sin"), page(stored, 1).subList(0, 2));
        assertEquals(1, page(stored, 1).stream().filter("_f"::equals).count());
        assertTrue(stored.get(indexOf(stored, "_f")).algorithmData.userFunc);

        AlgorithmSortActivity.removeAlgorithm("f");
        assertEquals(-1, indexOf(new Preferences(RuntimeEnvironment.getApplication()).getCustomAlgorithms(), "_f"));
    }
}
