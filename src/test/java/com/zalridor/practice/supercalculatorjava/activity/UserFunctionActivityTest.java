/*
 * Runs the user-function feature end to end under Robolectric: the science editor, the function
 * list screen UserFunctionActivity and the save screen UserFuncAddActivity. The main activity
 * opens these screens for a result. started peeks the pending request and builds the screen, and
 * back waits for that screen to finish and hands its result to the main activity. The two calls
 * must be paired in that order so each result meets its own request. Other tests save Formula rows
 * directly through SaveFormulaTask, then check the list, the clipboard export and import format,
 * and the refusal to delete a function that another one calls.
 */
package com.zalridor.practice.supercalculatorjava.activity;

import static com.zalridor.practice.supercalculatorjava.ScienceFragmentTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.calendar.model.Formula;
import app.latex.view.BaseEquationView;
import app.latex.view.UserFunctionView;
import app.util3.FormulaManager;
import app.util3.SaveFormulaTask;

import com.google.gson.Gson;
import com.xmovlot.studentcomputers1.R;
import com.zalridor.practice.supercalculatorjava.MainActivity;
import com.zalridor.practice.supercalculatorjava.ScienceFragment;
import com.zalridor.practice.supercalculatorjava.preferences.Preferences;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;
import com.zalridor.practice.supercalculatorjava.util.UserFunctionDatabase;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** User functions: defined in the editor, saved, listed, used, edited, tested, exported, cleared, imported. */
@RunWith(RobolectricTestRunner.class)
public class UserFunctionActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private ScienceFragment science;

    /** Each test starts from an empty function table in its own app directory and leaves none open. */
    @Before
    @After
    public void closeDatabase() {
        // The handle is a static that outlives one test's application, so it is closed and nulled
        // both before and after each test, and no instance is left over for the next use.
        if (UserFunctionDatabase.instance != null) {
            UserFunctionDatabase.instance.close();
            UserFunctionDatabase.instance = null;
        }
    }

    /** Types keys; "right" moves the cursor out of a slot. */
    private void keys(String... keys) {
        for (String key : keys) {
            // Only the cursor-right key is sent with false; every other key string, including the
            // multi-character _fxy, is sent with true.
            science.onKeyboardClick(key, !key.equals(main.getString(R.string.keyboard_cursor_right)));
        }
    }

    private void label(int caption) {
        // Every child of actionFlowLayout is cast to TextView; the first whose text equals the
        // caption string is clicked and the search stops.
        for (int i = 0; i < science.actionFlowLayout.getChildCount(); i++) {
            TextView label = (TextView) science.actionFlowLayout.getChildAt(i);
            if (label.getText().toString().equals(main.getString(caption))) {
                label.performClick();
                return;
            }
        }
        throw new AssertionError("no label " + main.getString(caption));
    }

    /** Starts the screen the main activity asked for, as the system would. */
    private <T extends Activity> T started(Class<T> type) {
        // Peeks rather than takes the request, leaving it queued for back to consume and match
        // with this screen's result.
        ShadowActivity.IntentForResult asked = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(type.getName(), asked.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, asked.intent).setup().get();
    }

    /** Hands the finished screen's result back to the main activity. */
    private void back(Activity screen) throws InterruptedException {
        // Waits up to 400 * 25 ms for the screen to finish, since finishing may come after posted
        // work; on time-out the result is delivered anyway.
        for (int i = 0; i < 400 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Consumes the request that started only peeked, then feeds the screen's result code and
        // data to the main activity, as the system would.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private UserFunctionActivity list() {
        main.findViewById(R.id.userfunc_setting).performClick();
        return started(UserFunctionActivity.class);
    }

    private static void menu(UserFunctionActivity list, int item) {
        list.findViewById(R.id.popup_window).performClick();
        // The menu opens as a popup window; the item is found in the latest popup's content and
        // clicked, then the looper is drained so the list updates.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int rows(UserFunctionActivity list) {
        return ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Test
    public void functionIsDefinedUsedEditedTestedExportedClearedAndImported() throws Exception {
        new Preferences(app).setShowAgreement(false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        science = main.scienceFragment;
        shadowOf(Looper.getMainLooper()).idle();

        // New: the editor takes the body x^2+y, Save opens the save screen with its variables.
        UserFunctionActivity list = list();
        menu(list, R.id.userfunc_new);
        back(list);
        // Types x^2, leaves the exponent slot with right, then +y, giving the body x^2+y.
        keys("x", "^", "2", "right", "+", "y");
        label(R.string.userfunc_save);
        UserFuncAddActivity add = started(UserFuncAddActivity.class);
        // The save screen fills the parameter field from the variables in the body, x then y.
        assertEquals("x,y", ((EditText) add.findViewById(R.id.edit_param)).getText().toString());
        // Saving while the name is still empty is refused with the naming-rule toast.
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("函数名称必须以字母或_开头，其后可以是字母数字或_号，且必须长度在3以上", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.edit_name)).setText("fxy");
        add.findViewById(R.id.btn_save).performClick();
        back(add);

        // Listed, and its key gives f(2, 3) = 7.
        list = list();
        assertEquals(1, rows(list));
        list.onBackPressed();
        back(list);
        // The _fxy key inserts a call of fxy; 2 fills the first slot and, after right, 3 the
        // second, giving 2^2 + 3 = 7.
        keys("_fxy", "2", "right", "3");
        assertEquals("=7", result(science));

        // Edit: a tap on the row puts the body back; x^2+y+y is tested at (2, 3), then saved.
        science.onKeyboardClick(main.getString(R.string.keyboard_clear), false);
        list = list();
        ((RecyclerView) list.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        back(list);
        // Appending +y makes the body x^2+y+y.
        keys("+", "y");
        label(R.string.userfunc_save);
        add = started(UserFuncAddActivity.class);
        // The save screen keeps the name of the function being edited.
        assertEquals("fxy", ((EditText) add.findViewById(R.id.edit_name)).getText().toString());
        // Test closes the save screen; the loop then clicks the first parameter slot of each
        // UserFunctionView on screen, so the typed 2 lands in it.
        add.findViewById(R.id.btn_test).performClick();
        back(add);
        for (BaseEquationView view : new ArrayList<>(FormulaManager.getInstance().formulaViews.values())) {
            if (view instanceof UserFunctionView) {
                ((UserFunctionView) view).paramLayouts[0].performClick();
            }
        }
        keys("2", "right", "3");
        // 2^2 + 3 + 3 = 10.
        assertEquals("=10", result(science));
        // The test-back label returns to the save screen, where the edited body is saved under
        // fxy.
        label(R.string.userfunc_test_back);
        add = started(UserFuncAddActivity.class);
        add.findViewById(R.id.btn_save).performClick();
        back(add);
        // The stored body writes the variables in upper case, X and Y.
        assertEquals("\\power[X]{2}+Y+Y", MyApplication.instance.queryUserFunction("fxy").notes);

        // Exported to the clipboard, cleared, imported back and used again.
        list = list();
        menu(list, R.id.userfunc_export);
        // Only the first clipboard line is checked here: the UFCT header.
        assertEquals("UFCT", clipboard().getPrimaryClip().getItemAt(0).getText().toString().split("\n")[0]);
        menu(list, R.id.userfunc_clear);
        assertEquals(0, rows(list));
        // Clearing removes the stored row too, not only the list entry.
        assertNull(MyApplication.instance.queryUserFunction("fxy"));
        menu(list, R.id.userfunc_import);
        // Import reads the clipboard that export filled and restores the one function.
        assertEquals(1, rows(list));
        list.onBackPressed();
        back(list);
        keys("_fxy", "2", "right", "3");
        // The imported function still holds the edited body, giving 10 again.
        assertEquals("=10", result(science));
        science.onKeyboardClick(main.getString(R.string.keyboard_clear), false);
    }

    private static Formula function(String name, String body, String params, String remark) {
        // Fills only the name, body, parameter list and remark, calls the save task's run
        // directly, and returns the row as read back from storage, with whatever fields the save
        // filled in.
        Formula formula = new Formula();
        formula.title = name;
        formula.notes = body;
        formula.variableList = params;
        formula.label = remark;
        new SaveFormulaTask(MyApplication.instance, formula, null).run();
        return MyApplication.instance.queryUserFunction(name);
    }

    @Test
    public void exportIsHeaderThenOneBase64JsonLinePerFunctionAndImportCountsNameClashes() {
        ScienceFragment.appContext = app;
        Formula kept = function("gxy", "X+Y", "x,y", "sum");
        Formula lost = function("hxy", "X×Y", "x,y", "product");
        UserFunctionActivity list = Robolectric.buildActivity(UserFunctionActivity.class).setup().get();

        UserFunctionActivity.exportFunctions(list);
        // The limit -1 keeps trailing empty strings, so the text's final newline shows up as a
        // sixth, empty line.
        String[] lines = clipboard().getPrimaryClip().getItemAt(0).getText().toString().split("\n", -1);
        // Six lines: the header, then for each of the two functions a base64 line and an empty
        // line, then the empty string after the final newline.
        assertEquals(6, lines.length);
        assertEquals("UFCT", lines[0]);
        TreeSet<String> titles = new TreeSet<>();
        for (int i = 1; i < 5; i += 2) {
            // Each function line is the Formula's UTF-8 JSON in URL-safe base64 without padding or
            // wrapping; the titles go into a TreeSet, so the export order does not matter.
            byte[] json = Base64.decode(lines[i], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            titles.add(new Gson().fromJson(new String(json, StandardCharsets.UTF_8), Formula.class).title);
        }
        assertEquals("[gxy, hxy]", titles.toString());
        assertEquals("", lines[2] + lines[4] + lines[5]);

        // Deleting only hxy from storage leaves gxy in place, so import must add hxy and report
        // gxy as a name clash.
        MyApplication.instance.getUserFunctionDatabase().userFunctionDao().deleteItem(lost);
        UserFunctionActivity.importFunctions(list);
        assertEquals("成功导入1条函数，1条函数因为重名而导入失败", ShadowToast.getTextOfLatestToast());
        Formula back = MyApplication.instance.queryUserFunction("hxy");
        // The body, parameters and remark of hxy survive the round trip, including the ×
        // character.
        assertEquals("X×Y|x,y|product", back.notes + "|" + back.variableList + "|" + back.label);
        // gxy keeps its original startMillis, so the clashing entry was not overwritten.
        assertEquals(kept.startMillis, MyApplication.instance.queryUserFunction("gxy").startMillis);
        assertEquals(2, rows(list));

        // Plain text without the header line is refused with the format toast.
        clipboard().setPrimaryClip(ClipData.newPlainText("functions", "gxy(x,y)=x+y"));
        UserFunctionActivity.importFunctions(list);
        assertEquals("格式不符合，不可以导入", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void functionUsedByAnotherIsNotDeleted() throws Exception {
        // bbb's body calls aaa through \CallExtra, so aaa is in use.
        function("aaa", "X+1", "x", "");
        function("bbb", "\\CallExtra[aaa]{X}+2", "x", "");
        UserFunctionActivity list = Robolectric.buildActivity(UserFunctionActivity.class).setup().get();
        RecyclerView rowsView = list.findViewById(R.id.recycler_view);

        // Row 0 is expected to be aaa and row 1 bbb; a long press opens the delete confirmation,
        // whose positive button asks for deletion.
        rowsView.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertEquals("被函数bbb使用，不能删除", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(list));
        // The refused dialog stays up and is closed with its negative button.
        ShadowDialog.getLatestDialog().findViewById(R.id.negative).performClick();

        rowsView.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertEquals(1, rows(list));
        // The row goes at once; the stored copy is deleted on the executor.
        for (int i = 0; i < 100 && MyApplication.instance.queryUserFunction("bbb") != null; i++) {
            Thread.sleep(20);
        }
        assertNull(MyApplication.instance.queryUserFunction("bbb"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
