/*
 * Handles the formula copy and paste popup-menu items through the system clipboard service. Copy
 * takes the current ViewState from FormulaManager and stores its tag as plain text labelled
 * "formula". Paste joins the text of every clip item, types it in with Helpers.typeFormula, then
 * refreshes all formula views and, when a ScienceFragment instance exists, calls refreshAfterEdit.
 * Both paths use the static ScienceFragment.appContext.
 */
package app.latex.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.PopupMenu;

import app.calendar.model.ViewState;
import app.util3.FormulaManager;

import app.util.Helpers;

import com.zalridor.practice.supercalculatorjava.ScienceFragment;
import com.xmovlot.studentcomputers1.R;

/**
 * 数据：复制公式，粘贴公式 菜单
 */
public final class FormulaMenuListener implements PopupMenu.OnMenuItemClickListener {

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_copy: {//复制公式
                FormulaManager manager = FormulaManager.getInstance();
                Context context = ScienceFragment.appContext;
                ViewState result = manager.getCurrentResult();
                // Nothing is copied unless the conversion finished focused and TextUtils.isEmpty rejects the
                // tag.
                if (result.focused && !TextUtils.isEmpty(result.tag)) {
                    ((ClipboardManager) context.getSystemService("clipboard"))
                            .setPrimaryClip(ClipData.newPlainText("formula", result.tag));
                }
                break;
            }
            case R.id.menu_paste: {//粘贴公式
                Context context = ScienceFragment.appContext;
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService("clipboard");
                // With no primary clip, paste does nothing.
                if (clipboard.hasPrimaryClip()) {
                    ClipData clip = clipboard.getPrimaryClip();
                    int itemCount = clip.getItemCount();
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < itemCount; i++) {
                        // coerceToText turns non-text items into text. The items are joined with
                        // no separator.
                        builder.append(clip.getItemAt(i).coerceToText(context));
                    }
                    // An empty result skips typing and both refreshes.
                    if (builder.length() > 0) {
                        Helpers.typeFormula(context, builder.toString());
                        // Views are refreshed only after the text has been typed into the formula.
                        FormulaManager.getInstance().refreshAllViews();
                        ScienceFragment fragment = ScienceFragment.instance;
                        // The static instance may be null, so the fragment refresh is optional.
                        if (fragment != null) {
                            fragment.refreshAfterEdit();
                        }
                    }
                }
                break;
            }
        }
        // True is returned for any item id, including ids not handled above.
        return true;
    }
}
