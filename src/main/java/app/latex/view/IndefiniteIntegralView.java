/*
 * Builds the indefinite-integral template from an inflated layout and writes its two slots out as
 * text. The form depends on the CalcKeys flags hyperbolic and inverse. The constructor wires the
 * sign root and both slots, and appendLatex writes the slots in a fixed order. The cursor methods
 * move between the slots, using the slots list for moves by name.
 */
package app.latex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calendar.model.CalcKeys;
import app.calendar.model.ViewState;
import app.util3.FontLoader;

import com.xmovlot.studentcomputers1.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Indefinite integral: the integrand in upRoot and the integration variable in downRoot, written
 * with the uinteg command: the variable in [] and the integrand in {}.
 */
public class IndefiniteIntegralView extends BaseEquationView {
    /**
     * Root of the integral sign itself, which getMiddleBottomDistance measures.
     */
    public LinearLayout uintegRoot;
    public LinearLayout upRoot;
    public LinearLayout downRoot;
    /**
     * Holds upRoot first and downRoot second, and the group moves walk the slots in this order.
     */
    public List<ViewGroup> slots = new ArrayList<>();

    public IndefiniteIntegralView(Context context, int level) {
        super(context, level);
        // Level 1 gets the first layout, and any other level gets the second.
        LayoutInflater.from(context).inflate(this.level == 1 ? R.layout.layout_latex_uinteg_1 : R.layout.layout_latex_uinteg_2, (ViewGroup) this);
        uintegRoot = findViewById(R.id.uinteg_root);
        upRoot = findViewById(R.id.uinteg_up_root);
        downRoot = findViewById(R.id.uinteg_down_root);
        initSlot(uintegRoot, false, true);
        initSlot(upRoot, true, false);
        initSlot(downRoot, false, false);
        slots.add(upRoot);
        slots.add(downRoot);
        ((TextView) findViewById(R.id.uinteg_text)).setTypeface(FontLoader.getTypeface(getContext()));
    }

    @Override
    public void appendLatex(ViewState state) {
        // In the hyperbolic form, "x" in upRoot and "t" in downRoot give "(integrate(x,t))", with
        // the integrand first.
        if (CalcKeys.hyperbolic) {
            state.tag = state.tag + "(integrate(";
            appendSlot(upRoot, state);
            // Once a slot leaves state.focused false, the text stops right there, without its
            // closing brackets.
            if (!state.focused) {
                return;
            }
            state.tag = state.tag + ",";
            appendSlot(downRoot, state);
            if (!state.focused) {
                return;
            }
            state.tag = state.tag + "))";
            return;
        }
        if (!CalcKeys.inverse) {
            state.tag = state.tag + "\\uinteg";
        }
        state.tag = state.tag + "[";
        appendSlot(downRoot, state);
        if (!state.focused) {
            return;
        }
        state.tag = state.tag + "]";
        if (CalcKeys.inverse) {
            state.tag = state.tag + "\\uinteg";
        }
        state.tag = state.tag + "{";
        appendSlot(upRoot, state);
        if (!state.focused) {
            return;
        }
        state.tag = state.tag + "}";
    }

    public int getMiddleBottomDistance() {
        return BaseEquationView.distanceFor(uintegRoot, level);
    }

    /**
     * Moving left enters the variable slot, and moving right enters the integrand.
     */
    @Override
    public void moveCursorLeftBySpan() {
        enterSlot(downRoot, true);
    }

    @Override
    public void moveCursorRightBySpan() {
        enterSlot(upRoot, false);
    }

    @Override
    public void moveCursorLeftTo(String slotName) {
        moveLeftInGroups(slotName, slots);
    }

    @Override
    public void moveCursorRightTo(String slotName) {
        moveRightInGroups(slotName, slots);
    }
}
