/*
 * Shows the user's saved functions in a RecyclerView. Each row renders the function's LaTeX into a
 * tinted bitmap and shows its name with its variable list, its remark, and a lock icon. Row views
 * carry their holder and position as tags, which the shared click listeners read back. A tap hands
 * the function to ScienceFragment for editing and closes the activity, a tap on the remark opens
 * an edit dialog, and a long press opens a dialog to delete the function or toggle its lock.
 */
package app.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.calendar.model.Formula;
import app.latex.view.FormulaDialog;
import app.render.layout.FontLoader;
import ru.noties.jlatexmath.awt.Insets;
import app.render.layout.ScaledBlock;
import app.ui.DialogDismissClickListener;
import app.ui.ShowKeyboardTask;
import app.ui.UserFuncClearClickListener;
import app.ui.UserFuncSaveClickListener;
import app.util.Helpers;
import app.util.StringHelpers;
import app.util3.LatexUtils;
import app.util3.SaveRecordTask;
import app.util3.ToastHelper;

import com.zalridor.practice.supercalculatorjava.ScienceFragment;
import com.zalridor.practice.supercalculatorjava.activity.AlgorithmSortActivity;
import com.zalridor.practice.supercalculatorjava.activity.UserFunctionActivity;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;
import com.xmovlot.studentcomputers1.R;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

public class FormulaListAdapter extends RecyclerView.Adapter {
    public final Context context;
    public final List<Formula> formulas;
    /**
     * Both click listeners cast this to UserFunctionActivity, so in practice it must be that
     * activity; the interface itself declares nothing.
     */
    public final FormulaListCallback host;
    /**
     * Starts false and is set true only after a deletion goes through; nothing in this adapter
     * resets it.
     */
    public boolean formulaChanged;

    public FormulaListAdapter(Context context, List<Formula> formulas, FormulaListCallback host) {
        formulaChanged = false;
        this.context = context;
        this.formulas = formulas;
        this.host = host;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.userfunc_content_view, parent, false);
        FormulaViewHolder viewHolder = new FormulaViewHolder(view);

        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return formulas != null ? formulas.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so one constant type is returned for all positions.
        return 21;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FormulaViewHolder viewHolder = (FormulaViewHolder) holder;
        Formula formula = formulas.get(position);
        // The base size is 16 dp converted to pixels: applyDimension gives the pixels per dp, so
        // on a density of 2.0 the formula is rendered at 32 px.
        float size = 16.0F;
        size *= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0F, viewHolder.formulaImage.getContext().getResources().getDisplayMetrics());
        // The raw notes go through replaceAllExcept with the variable names, their replacements
        // and LatexUtils' function names, then appendLatexFormula wraps the result into the LaTeX
        // string that is rendered.
        String latex = Helpers.replaceAllExcept(formula.notes,
                Arrays.asList("X", "Y", "z"),
                Arrays.asList("X", "Y", "Z"),
                LatexUtils.getFunctionNames());
        StringBuilder sb = new StringBuilder();
        LatexUtils.appendLatexFormula(sb, (latex));
        latex = sb.toString();
        // A bare % is escaped; a % already preceded by a backslash is left, so escapes are not
        // doubled.
        if (latex.contains("%")) {
            latex = latex.replaceAll("(?<!\\\\)%", "\\\\%");
        }
        FontLoader fontLoader = new FontLoader(latex);
        // FormulaBuilder is an inner class, so it is created through this FontLoader instance;
        // style 0 and the pixel size are set before build().
        FontLoader.FormulaBuilder builder=  fontLoader.new FormulaBuilder();
        builder.style = 0;
        builder.setSize(size);
        ScaledBlock block = builder.build();
        // Padding of 2 on each side is set before measuring, and the bitmap is sized from those
        // measurements.
        Insets insets = new Insets(2, 2, 2, 2);
        block.setPadding(insets);
        int w = block.measureWidth();
        int h = block.measureHeight();
        Integer bg = 0;
        Integer fg = 0;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // bg is 0 here, so the rectangle is filled with ARGB 0, which is fully transparent, before
        // the formula is drawn over it.
        if (bg != null) {
            Paint p = new Paint();
            p.setStyle(Paint.Style.FILL_AND_STROKE);
            p.setColor(bg.intValue());
            canvas.drawRect(0,0,w,h,p);
        }
        if(fg != null) {
            int x=fg.intValue();
        }
        block.draw(canvas, 0, 0);

        // The rendered bitmap is passed through Helpers.tint with the theme's text colour before
        // it is shown.
        int color = context.getResources().getColor(R.color.text_color);
        viewHolder.formulaImage.setImageBitmap(Helpers.tint(bitmap, color));

        // An enabled formula counts as locked: the icon shows, and the long-press dialog refuses
        // to delete it and offers "unlock".
        if (formula.enabled) {
            viewHolder.lockIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lockIcon.setVisibility(View.GONE);
        }

        // Giving the icon its own listener means a tap on it is handled there and does nothing,
        // instead of reaching the row.
        viewHolder.lockIcon.setOnClickListener(new NoOpClickListener(this));
        // Commas in the variable list get a space after them, so title "f" with variables "x,y"
        // shows as "f(x, y)".
        viewHolder.nameText.setText(formula.title + "(" + formula.variableList.replaceAll(",", ", ") + ")");
        viewHolder.remarkText.setText(formula.label);
        // The listeners are shared by all rows and learn which row was hit only from these tags;
        // deleteListener also reads the holder from itemView.
        viewHolder.itemView.setTag(R.id.view_holder, viewHolder);
        viewHolder.itemView.setTag(R.id.view_position, position);
        viewHolder.remarkText.setTag(R.id.view_position, position);
        viewHolder.remarkIcon.setTag(R.id.view_position, position);

        viewHolder.itemView.setOnClickListener(selectListener);
        viewHolder.remarkText.setOnClickListener(remarkListener);
        viewHolder.remarkIcon.setOnClickListener(remarkListener);
        viewHolder.itemView.setOnLongClickListener(deleteListener);
    }

    /**
     * Marks ScienceFragment as editing this function through its static fields, sets result code
     * 225 on the activity, and leaves it with onBackPressed.
     */
    public View.OnClickListener selectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag(R.id.view_position);
            Formula formula = formulas.get(position);
            UserFunctionActivity activity = (UserFunctionActivity) host;
            ScienceFragment.userFuncEditMode = true;
            ScienceFragment.editingUserFunc = formula;
            activity.resultCode = 225;
            activity.onBackPressed();
        }
    };

    /**
     * Opens a dialog whose text field is prefilled with the remark; its save, cancel and clear
     * buttons are each wired to a listener that gets the activity, the formula and the dialog.
     */
    public View.OnClickListener remarkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag(R.id.view_position);
            Formula formula = formulas.get(position);
            UserFunctionActivity activity = (UserFunctionActivity) host;
            if (formula != null) {
                View dialogView = LayoutInflater.from(activity).inflate(R.layout.remark_dialog_layout, null);
                FormulaDialog dialog = new FormulaDialog(activity, R.style.customAlertDialog);
                dialog.setContentView(dialogView);
                dialog.setCanceledOnTouchOutside(true);
                EditText editText = (EditText) dialogView.findViewById(R.id.edit);
                editText.setText(formula.label);
                editText.setFocusable(true);
                ((Button) dialogView.findViewById(R.id.positiveButton)).setOnClickListener(new UserFuncSaveClickListener(activity, editText, formula, dialog));
                ((Button) dialogView.findViewById(R.id.negativeButton)).setOnClickListener(new DialogDismissClickListener(activity, dialog));
                ((Button) dialogView.findViewById(R.id.deleteButton)).setOnClickListener(new UserFuncClearClickListener(activity, formula, dialog));
                dialog.show();
                // brings up the keyboard once the dialog is shown
                new Handler().postDelayed(new ShowKeyboardTask(activity, editText), 300L);
            }
        }
    };

    /**
     * Builds the delete/lock dialog for the long-pressed row; the formula is looked up from the
     * position tag when the dialog opens.
     */
    public View.OnLongClickListener deleteListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.alertDialog);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_delete_layout, null);

            TextView sub = (TextView) dialogView.findViewById(R.id.sub_text);
            // The hint explains that a locked record will not be removed when the functions are
            // cleared.
            sub.setText("(锁定后该条记录将不会在“清空函数”时被清掉)");

            FormulaViewHolder viewHolder = (FormulaViewHolder) v.getTag(R.id.view_holder);
            int position = (int) v.getTag(R.id.view_position);
            final Formula formula = formulas.get(position);

            TextView lockButton = (TextView) dialogView.findViewById(R.id.lock);
            if (formula.enabled) {
                // The lock button reads "unlock" for a locked formula and "lock" otherwise.
                lockButton.setText("解锁");
            } else {
                lockButton.setText("锁定");
            }

            builder.setView(dialogView);

            final AlertDialog dialog = builder.create();

            dialogView.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion is refused in two cases: the formula is locked, or some other
                    // function uses it. Either way a toast explains why and the dialog stays open.
                    boolean blocked = false;
                    if (!formula.enabled) {

                        // One set is reused across functions and cleared before each, so
                        // toExpressionWith only fills it for the function being checked; a match
                        // on this formula's title means that function uses it. Example: if g's
                        // notes call f, deleting f shows "used by function g, cannot delete".
                        TreeSet<String> set = new TreeSet<>();
                        for (Formula e : formulas) {
                            // Functions with the same title, including this one, are skipped, so a
                            // formula never blocks its own deletion.
                            if (!e.title.equals(formula.title)) {
                                set.clear();
                                String text = e.notes;
                                text = LatexUtils.toExpressionWith(text, false, set);
                                if (set.contains(formula.title)) {
                                    blocked = true;

                                    ToastHelper toastHelper = new ToastHelper();
                                    toastHelper.showToast(context,
                                            StringHelpers.appendPair(StringHelpers.newBuilderFrom("被函数"), e.title, "使用，不能删除"),
                                            0);
                                    break;
                                }
                            }
                        }
                    } else {
                        // The toast asks the user to unlock the formula before deleting it.
                        blocked = true;
                        ToastHelper toastHelper = new ToastHelper();
                        String msg = "已经被锁定，不能删除，请先解锁";
                        toastHelper.showToast(context, msg, 0);
                    }

                    if (blocked) {
                        return;
                    }

                    MyApplication application = MyApplication.instance;
                    // A SaveRecordTask for the formula is queued on the application's executor,
                    // and the function is also removed from AlgorithmSortActivity by title.
                    MyApplication.executor.execute(new SaveRecordTask(application, formula));
                    AlgorithmSortActivity.removeAlgorithm(formula.title);
                    formulaChanged = true;
                    // The position is taken from the holder when the button is pressed, not from
                    // the tag, and that entry is removed from the shared list before the view is
                    // refreshed.
                    int position = viewHolder.getAdapterPosition();
                    formulas.remove(position);
                    notifyDataSetChanged();
                    dialog.dismiss();
                }
            });
            dialogView.findViewById(R.id.negative).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

            // Toggles the lock, saves the formula through MyApplication and refreshes the list so
            // the lock icon matches.
            dialogView.findViewById(R.id.lock).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    formula.enabled = !formula.enabled;
                    MyApplication.instance.saveUserFunction(formula);
                    notifyDataSetChanged();
                }
            });
            dialog.show();
            // Returning true consumes the long press, so no normal click follows it.
            return true;
        }
    };

    /**
     * Looks up the row's views once when the holder is created, so binding only sets their
     * contents.
     */
    public static class FormulaViewHolder extends RecyclerView.ViewHolder {
        public ImageView formulaImage;
        public TextView nameText;
        public TextView remarkText;
        public ImageView lockIcon;
        public ImageView remarkIcon;

        public FormulaViewHolder(View view) {
            super(view);
            formulaImage = (ImageView) view.findViewById(R.id.userfunc_formula_image);
            nameText = (TextView) view.findViewById(R.id.name_text);
            remarkText = (TextView) view.findViewById(R.id.remark_text);
            RelativeLayout remarkLayout = (RelativeLayout) view.findViewById(R.id.remarks_layout);
            lockIcon = (ImageView) view.findViewById(R.id.lock_icon);
            remarkIcon = (ImageView) view.findViewById(R.id.remark_icon);
        }
    }

    public interface FormulaListCallback {
    }
}
