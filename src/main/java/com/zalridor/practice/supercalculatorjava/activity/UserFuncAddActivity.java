/*
 * Edits or creates one user function held in the static currentFunc, which setEditTarget must fill
 * before the activity starts because onCreate reads it at once. onCreate copies its fields into
 * the name, parameter and remark editors and draws the body from currentFuncName as LaTeX. The
 * test and save buttons both run checkInput and then isDuplicateName, and go on only when both
 * pass. Test hands the function to ScienceFragment. Save stores it asynchronously when it is new
 * and synchronously when it already exists. Each exit path sets resultCode, which onBackPressed
 * returns to the caller.
 */
package com.zalridor.practice.supercalculatorjava.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.calendar.model.Formula;
import app.ui.UserFuncAddListener;
import app.util3.FontLoader;
import app.util3.LatexUtils;
import app.util3.SaveFormulaTask;
import app.util3.ToastHelper;

import com.zalridor.practice.supercalculatorjava.ScienceFragment;
import com.zalridor.practice.supercalculatorjava.flexiblerichtextview.FlexibleRichTextView;
import com.zalridor.practice.supercalculatorjava.util.CalculatorMethod;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;
import com.xmovlot.studentcomputers1.R;

import java.util.List;

public class UserFuncAddActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * checkInput writes the edited title, parameters and remark back into this object.
     */
    public static Formula currentFunc;
    public static String currentFuncName;
    public boolean isNewFunc;
    public EditText nameEdit;
    public EditText paramEdit;
    public EditText remarkEdit;
    /**
     * Stays -1, the value of Activity.RESULT_OK, unless a button sets 225 for return, 227 for test
     * or 226 for a saved existing function.
     */
    public int resultCode = -1;
    public boolean keyboardUpdated = false;

    /**
     * Builds a new Formula from func and publishes it through the statics. For a new function,
     * startMillis and title are cleared. The params list is joined with commas, so [x, y] becomes
     * "x,y".
     */
    public static void setEditTarget(boolean isNew, String funcName, List<String> params, Formula func) {
        Formula newFunc = new Formula(func);
        if (isNew) {
            newFunc.startMillis = null;
        }
        if (isNew) {
            newFunc.title = "";
        }
        newFunc.notes = funcName;
        newFunc.variableList = TextUtils.join(",", params);
        currentFunc = newFunc;
        currentFuncName = newFunc.notes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontLoader.setStatusBar(this, 0,
                getSharedPreferences("student_pref", MODE_PRIVATE)
                        .getString("theme_type", "light").equals("light")
        );
        setContentView(R.layout.activity_userfunc_add);
        TextView titleView = (TextView) findViewById(R.id.userfunc_title);
        // The same hasNoTimestamp test picks the heading, sets isNewFunc and decides below whether
        // the name can be edited.
        titleView.setText(currentFunc.hasNoTimestamp() ? R.string.userfunc_add : R.string.userfunc_save);
        isNewFunc = currentFunc.hasNoTimestamp();

        nameEdit = (EditText) findViewById(R.id.edit_name);
        paramEdit = (EditText) findViewById(R.id.edit_param);
        remarkEdit = (EditText) findViewById(R.id.edit_remark);
        if (!currentFunc.hasNoTimestamp()) {
            nameEdit.setText(currentFunc.title);
            // With the key listener removed, the name of an existing function cannot be typed
            // over.
            nameEdit.setKeyListener(null);
        } else {
            if (!TextUtils.isEmpty(currentFunc.title)) {
                nameEdit.setText(currentFunc.title);
            } else {
                nameEdit.setText("");
            }
        }
        paramEdit.setText(currentFunc.variableList);
        remarkEdit.setText(currentFunc.label);

        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_test).setOnClickListener(this);
        findViewById(R.id.userfnnc_add_return).setOnClickListener(this);

        FlexibleRichTextView linear = (FlexibleRichTextView) findViewById(R.id.formula_linear);
        linear.setLimitLatexWidth(false);
        StringBuilder sb = new StringBuilder();
        LatexUtils.appendLatexFormula(sb, currentFuncName);
        String formula = sb.toString();
        // A bare % would break the LaTeX, so it is escaped. A % already preceded by a backslash
        // is left as is so that existing escapes are not doubled.
        if (formula.contains("%")) {
            // For example, 50% becomes 50\%, while a\% is left unchanged.
            formula = formula.replaceAll("(?<!\\\\)%", "\\\\%");
        }
        linear.setTextSize(20f);
        linear.setText("$${" + formula + "}$$");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only new functions are checked. It must run after checkInput has copied the typed name into
     * currentFunc.title, or it would test the old title.
     */
    public final boolean isDuplicateName() {
        return currentFunc.hasNoTimestamp() && MyApplication.instance.queryUserFunction(currentFunc.title) != null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userfnnc_add_return: {
                // Leaves ScienceFragment.editingUserFunc as it is and turns edit mode on before
                // going back with 225.
                Formula editing = ScienceFragment.editingUserFunc;
                ScienceFragment.userFuncEditMode = true;
                ScienceFragment.editingUserFunc = editing;
                resultCode = 225;
                onBackPressed();
                break;
            }
            case R.id.btn_test: {
                // A true result means the input is invalid and a toast has already been shown.
                if (checkInput()) {
                    break;
                }
                if (isDuplicateName()) {
                    new ToastHelper().showToast(this, "已经存在同名的自定义函数，请修改名称！", 0);
                    break;
                }
                Formula funcAddBack = currentFunc;
                ScienceFragment.userFuncTestMode = true;
                ScienceFragment.testingUserFunc = funcAddBack;
                resultCode = 227;
                onBackPressed();
                break;
            }
            case R.id.btn_save: {
                if (checkInput()) {
                    break;
                }
                if (isDuplicateName()) {
                    new ToastHelper().showToast(this, "已经存在同名的自定义函数，请修改名称！", 0);
                    break;
                }
                try {
                    // A new function is queued on MyApplication.executor, and its outcome goes to
                    // UserFuncAddListener, so the activity does not close in this branch. An
                    // existing function is saved on this thread, then passed to store7F and
                    // addAlgorithm, and the activity leaves with 226.
                    if (isNewFunc) {
                        Formula newFunc = currentFunc;
                        MyApplication.executor.execute(
                                new SaveFormulaTask(MyApplication.instance, newFunc, new UserFuncAddListener(this)));
                    } else {
                        MyApplication.instance.saveUserFunction(currentFunc);
                        CalculatorMethod.store7F(currentFunc);
                        AlgorithmSortActivity.addAlgorithm(currentFunc);
                        resultCode = 226;
                        onBackPressed();
                    }
                } catch (Exception e) {
                    Log.d("lzhw", "UserFuncAddActity onSave ex:" + e.getLocalizedMessage());
                    new ToastHelper().showToast(this, "保存失败", 0);
                }
            }
        }
    }

    /**
     * Returns true at the first invalid input, after a toast, and false when all checks pass. The
     * name must pass LatexUtils.isIdentifier and be at least three characters long, so abc passes
     * and ab fails. The name is written to title before the later checks, so title changes even
     * when they fail, while parameters and remark are stored only on success.
     */
    public final boolean checkInput() {
        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name) || !LatexUtils.isIdentifier(name)
                || name.length() < 3) {
            new ToastHelper().showToast(this, "函数名称必须以字母或_开头，其后可以是字母数字或_号，且必须长度在3以上", 0);
            return true;
        } else {
            currentFunc.title = name;

            String params = paramEdit.getText().toString();
            if (params.length() > 0) {
                // An empty field skips the loop. String.split drops trailing empty strings, so
                // x,y, yields only x and y.
                for (String param : params.split(",")) {
                    if (!LatexUtils.isIdentifier(param)) {
                        new ToastHelper().showToast(this, "参数" + param + "不是有效变量名称", 0);
                        return true;
                    }
                }
            }

            try {
                // Any exception while building the body's dependency tree under the typed name
                // rejects the input. A UserFuncCallException shows its own message, and every
                // other exception shows the generic expression error.
                CalculatorMethod.buildDependencyTree(name, currentFunc.notes, 0, false, null);
            } catch (CalculatorMethod.UserFuncCallException e) {
                new ToastHelper().showToast(this, e.getMessage(), 0);
                return true;
            } catch (Exception e) {
                new ToastHelper().showToast(this, this.getString(R.string.cal_err_err_expr), 0);
                return true;
            }

            currentFunc.variableList = params;
            currentFunc.label = remarkEdit.getText().toString();
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Reposts itself to the main looper when called from another thread, so the steps below
        // always run on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(this::onBackPressed);
            return;
        }
        Intent intent = new Intent().putExtra("key_update_keyboard", keyboardUpdated);
        setResult(resultCode, intent);
        getOnBackPressedDispatcher().onBackPressed();
        finish();
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
    }

}
