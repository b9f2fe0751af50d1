/*
 * Keeps one lazily created, shared holder for a horizontal row of EditView children inside a
 * scroll view, plus a group marker image that is shown when a group exists. addEditView builds a
 * dp-sized EditView, appends it, shows the marker and has FormulaManager refresh views and
 * initialise the new line. removeEditView drops a child and renumbers the rest. No field is
 * assigned in this class, and container must be set before either method runs because neither
 * checks it for null.
 */
package app.latex.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util3.FormulaManager;

import com.zalridor.practice.supercalculatorjava.widget.EditView;
import com.zalridor.practice.supercalculatorjava.widget.MarkImageView;
import com.xmovlot.studentcomputers1.R;

public class EditViewContainer {
    public static volatile EditViewContainer instance;
    public Context context;
    public BaseEquationView lastFormulaView;
    public LinearLayout container;
    public HorizontalScrollView scrollView;
    public TextView titleView;

    /**
     * Double-checked locking. Because the field is volatile, a thread that sees a non-null
     * instance also sees it fully constructed, and the lock is taken only while the instance is
     * still null.
     */
    public static EditViewContainer getInstance() {
        if (instance == null) {
            synchronized (EditViewContainer.class) {
                if (instance == null) {
                    instance = new EditViewContainer();
                }
            }
        }
        return instance;
    }

    public void addEditView(int index) {
        FormulaManager.getInstance().refreshAllViews();
        // px1 is the pixel size of 1 dp. At density 2.0, px1 is 2, so the view gets a 76 px
        // minimum height, a 200 px minimum width and 40 px of right padding.
        float px1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, container.getContext().getResources().getDisplayMetrics());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        EditView editView = new EditView(container.getContext(), index);
        editView.setMinimumHeight((int) (px1 * 38f));
        editView.setMinimumWidth((int) (px1 * 100f));
        editView.setGravity(Gravity.BOTTOM);
        editView.setPadding(0, 0, (int) (px1 * 20f), 0);
        container.addView(editView, lp);
        showGroupMarker(true);
        FormulaManager instance = FormulaManager.getInstance();
        instance.refreshAllViews();
        instance.initLine(index, -1);
    }

    public void removeEditView(int index) {
        // An out-of-range index is ignored with no error. Removing a child shifts every later
        // child down by one, which leaves their fvIndex values stale until the loop rewrites them.
        if (index >= 0 && index < container.getChildCount()) {
            container.removeViewAt(index);
            // Re-number the remaining edit views after the removal
            for (int i = 0; i < container.getChildCount(); i++) {
                if (container.getChildAt(i) instanceof EditView) {
                    ((EditView) container.getChildAt(i)).fvIndex = i;
                }
            }
            // The marker stays visible only while at least two children remain.
            showGroupMarker(container.getChildCount() > 1);
        }
    }

    public BaseEquationView getFormulaView(int index) {
        // Index 0 always returns lastFormulaView, never child 0 of the container, whatever
        // children exist.
        if (index == 0) {
            return lastFormulaView;
        }
        int count = container.getChildCount();
        if (index < 0 || index >= count) {
            return null;
        }
        return (BaseEquationView) container.getChildAt(index);
    }

    public int getChildCount() {
        // A container that has not been set counts as empty.
        if (container != null) {
            return container.getChildCount();
        }
        return 0;
    }

    public void showGroupMarker(boolean show) {
        // Does nothing until scrollView is set, and assumes the group_marker view inside it is a
        // MarkImageView.
        if (scrollView != null) {
            ((MarkImageView) scrollView.findViewById(R.id.group_marker)).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
