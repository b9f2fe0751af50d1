/*
 * Checks that formulas are plotted with the right shape on FunctionActivity's FunctionView. Curves
 * come from two paths. drawFromTheMainScreen types keys on the main screen, presses its draw
 * action and follows the started intent while the local solver server answers. plot feeds a
 * formula, optionally with solved pieces, to FunctionView.parseExpressions and then opens the
 * screen with that formula as its extra. On either path, redraw paints the view onto an off-screen
 * bitmap so that its plotter computes the segments, and worst measures how far their points stray
 * from the exact curve. Further tests check the range dialog and the refusal of a formula without
 * a variable.
 */
package com.zalridor.practice.supercalculatorjava.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.plot.curve.GraphPlotter;
import app.plot.curve.PathBuilder;
import app.plot.curve.PlotFunction;
import app.plot.curve.Point2D;
import app.util.Helpers;

import com.xmovlot.studentcomputers1.R;
import com.zalridor.practice.supercalculatorjava.MainActivity;
import com.zalridor.practice.supercalculatorjava.ScienceFragment;
import com.zalridor.practice.supercalculatorjava.entity.BizMsgException;
import com.zalridor.practice.supercalculatorjava.preferences.Preferences;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;
import com.zalridor.practice.supercalculatorjava.widget.FunctionView;

import java.util.Collections;
import java.util.List;
import java.util.function.ToDoubleFunction;

import localserver.LocalServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FunctionActivityTest {

    /**
     * The plot screen opened most recently; redraw and tap act on it.
     */
    private FunctionActivity activity;

    /** As ScienceFragment's draw action does when the solver can't be reached: the typed formula. */
    private GraphPlotter plot(String tag) {
        return plot(tag, null, null);
    }

    /** As the draw action does with the solver's pieces for each part and the variables solved for. */
    private GraphPlotter plot(String tag, List<List<PlotFunction>> groups, String types) {
        // Called before the activity is built, in the order the draw action uses; the activity
        // gets the formula as its function_result_data extra.
        FunctionView.parseExpressions(tag, groups, types);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FunctionActivity.class)
                .putExtra("function_result_data", tag);
        activity = Robolectric.buildActivity(FunctionActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return redraw();
    }

    /** The job from the app's start: keys typed on the main screen, its draw button, the plot screen it opens. */
    private GraphPlotter drawFromTheMainScreen(String... keys) throws Exception {
        new Preferences(RuntimeEnvironment.getApplication()).setShowAgreement(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScienceFragment science = main.scienceFragment;
        for (String key : keys) {
            // Keys are sent one after another without waiting; only the idle after the loop runs
            // the work they posted.
            science.onKeyboardClick(key, true);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Finds the draw action by its label text among the action row's TextViews.
        for (View label : Helpers.findViews(science.actionFlowLayout, TextView.class)) {
            if (((TextView) label).getText().toString().equals(main.getString(R.string.edit_draw_image))) {
                label.performClick();
            }
        }
        // the solver server's reply opens the plot screen
        Intent started = null;
        // Polls for up to 400 rounds of 25 ms, about ten seconds; each idle lets the server
        // reply's callback run on the main looper.
        for (int i = 0; i < 400 && started == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(FunctionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, science.resultGroups.size()); // the solver's piece, not the typed formula's fallback
        activity = Robolectric.buildActivity(FunctionActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return redraw();
    }

    private GraphPlotter redraw() {
        FunctionView view = activity.functionView;
        // Drawing onto a bitmap the size of the view makes the plotter compute its segments;
        // getFunction(0) is the first curve.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        return view.getFunction(0);
    }

    /** The largest error of the curve's points, and that it has some. */
    private static double worst(GraphPlotter plotter, ToDoubleFunction<Point2D> error) {
        // Each point's error is taken as an absolute value, so the sign of a miss cannot hide it.
        double worst = 0;
        int points = 0;
        for (PathBuilder segment : plotter.canvas.segments) {
            for (Point2D p : segment.points) {
                worst = Math.max(worst, Math.abs(error.applyAsDouble(p)));
                points++;
            }
        }
        // Fails when the curve has 20 points or fewer, so an almost empty plot cannot pass with a
        // small error.
        assertTrue(points > 20);
        return worst;
    }

    private void tap(double x, double y, GraphPlotter plotter) {
        FunctionView view = activity.functionView;
        // Maps graph coordinates to the screen as the view's centre plus the coordinate times the
        // plotter's scale on each axis; with scaleX 50 on a 1000-pixel-wide view, x = 1 lands at
        // 500 + 50 = 550.
        float sx = (float) (view.getWidth() / 2 + x * plotter.scaleX);
        float sy = (float) (view.getHeight() / 2 + y * plotter.scaleY);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sx, sy, 0));
        // A down and an up 20 ms later at the same spot make a tap, not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, sx, sy, 0));
    }

    @Test
    public void typedFunctionsArePlottedWithTheirShape() throws Exception {
        // The servers supply the solver's reply and are stopped even when drawing fails.
        LocalServers.start();
        GraphPlotter parabola;
        try {
            parabola = drawFromTheMainScreen("y", "=", "x", "^", "2");
        } finally {
            LocalServers.stop();
        }
        // Every point must satisfy y = x² within 0.01, and the lowest point is the vertex at y =
        // 0.
        assertTrue(worst(parabola, p -> p.y - p.x * p.x) < 0.01);
        assertEquals(0, parabola.canvas.bounds.minY, 1e-9);
        TextView row = (TextView) activity.latexViews.get(0).getChildAt(0);
        // The formula row shows a numbered formula starting with "1.", with no LaTeX backslashes
        // left in its text.
        assertTrue(row.getText().toString().startsWith("1."));
        assertFalse(row.getText().toString().contains("\\"));

        tap(1, 1, parabola);
        // Splitting on brackets, commas and spaces leaves an empty first element for the opening
        // bracket, so the coordinates sit at indexes 1 and 2; a text like "(1.00, 1.00) …" splits
        // into "", "1.00", "1.00", ….
        String[] shown = activity.functionView.tapText.split("[(), ]+");
        assertEquals(1, Double.parseDouble(shown[1]), 0.01);
        assertEquals(1, Double.parseDouble(shown[2]), 0.01);
        assertTrue(activity.functionView.tapText.endsWith("1上的点"));

        // With no solved pieces the typed formula is drawn, held to 0.01 of sin x; with a solved
        // piece for y, the points below must be exact to 1e-9.
        assertTrue(worst(plot("Y=\\sin{X}"), p -> p.y - Math.sin(p.x)) < 0.01);
        PlotFunction solved = new PlotFunction("x");
        solved.label = "\\sin{X}";
        solved.symbol = "sin(x)";
        assertTrue(worst(plot("Y=\\sin{X}", Collections.singletonList(Collections.singletonList(solved)), "y"),
                p -> p.y - Math.sin(p.x)) < 1e-9);
        // a solved piece is not drawn across its pole
        solved.label = "\\frac{1}{X}";
        solved.symbol = "1/x";
        GraphPlotter inverse = plot("Y=\\frac{1}{X}", Collections.singletonList(Collections.singletonList(solved)), "y");
        assertTrue(worst(inverse, p -> p.x * p.y - 1) < 0.1);
        // Each segment lies wholly on one side of x = 0.
        for (PathBuilder segment : inverse.canvas.segments) {
            assertTrue(segment.getBounds().minX > 0 || segment.getBounds().maxX < 0);
        }
        // The circle of radius 2: every point's distance from the origin is within 1e-9 of 2.
        assertTrue(worst(plot("\\power[X]{2}+\\power[Y]{2}=4"), p -> Math.hypot(p.x, p.y) - 2) < 1e-9);
        // drawn as typed: the level line through ContourExtractor
        MyApplication.instance.putBooleanPref("hidefunc_draw", true);
        // Traced as a level line, the same circle is only held to 0.01.
        assertTrue(worst(plot("\\power[X]{2}+\\power[Y]{2}=4"), p -> Math.hypot(p.x, p.y) - 2) < 0.01);
        // ρ = 1 + cos θ in Cartesian terms: with r = hypot(x, y) and cos θ = x / r, the error is r
        // − 1 − x / r.
        assertTrue(worst(plot("ρ=1+\\cos{θ}"), p -> Math.hypot(p.x, p.y) - 1 - p.x / Math.hypot(p.x, p.y)) < 0.01);
    }

    @Test
    public void rangeDialogLimitsTheCurve() {
        plot("Y=\\power[X]{2}");
        // Opens the range dialog for the first formula's first variable.
        activity.onFormulaItemClick(activity.latexViews.get(0), activity.variableItems.get(0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.min_value)).setText("0");
        ((EditText) dialog.findViewById(R.id.max_value)).setText("1");
        // Confirming 0 and 1 limits the domain, so after redrawing the curve spans exactly x = 0
        // to 1.
        dialog.findViewById(R.id.confirm).performClick();
        GraphPlotter plotter = redraw();
        assertEquals(1, plotter.domain.getUpper(), 0);
        assertEquals(0, plotter.canvas.bounds.minX, 1e-9);
        assertEquals(1, plotter.canvas.bounds.maxX, 1e-9);
    }

    @Test
    public void formulaWithoutVariableIsRefused() {
        RuntimeEnvironment.getApplication();
        // A formula with no variable raises BizMsgException, and the test checks its message text
        // exactly.
        assertEquals("函数中没有变量", assertThrows(BizMsgException.class,
                () -> FunctionView.parseExpressions("1+2=3", null, null)).getMessage());
    }
}
