/*
 * Handles a tap on a previous result in the keyboard's history popup. It sets that result on the
 * KeyboardLayout, moves it to the front of CalcKeys.history and stores it as CalcKeys.input. It
 * then sends the last-result key to ScienceFragment and dismisses the popup. The adapter's
 * listener must be a KeyboardLayoutHolder. The adapter position indexes CalcKeys.history directly,
 * so that list must be in the same order as the adapter's items.
 */
package app.ui.adapter;

import android.util.Log;
import android.view.View;

import app.calendar.model.CalcKeys;
import app.latex.view.KeyboardLayoutHolder;

import com.zalridor.practice.supercalculatorjava.ScienceFragment;
import com.zalridor.practice.supercalculatorjava.widget.KeyboardLayout;
import com.xmovlot.studentcomputers1.R;

public class PopupItemClickListener implements View.OnClickListener {
    public final HistoryTextAdapter adapter;
    public final HistoryTextAdapter.TextViewHolder holder;

    public PopupItemClickListener(HistoryTextAdapter adapter, HistoryTextAdapter.TextViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        HistoryTextAdapter.ResultSelectListener listener = adapter.listener;
        if (listener != null) {
            int pos = holder.getAdapterPosition();
            // A negative position means the row is no longer bound, so the tap is dropped.
            if (pos < 0) {
                return;
            }
            Log.d("kbd", "position==" + pos);
            Log.d("kbd", "position==" + pos);
            Log.d("kbd", "stringArrayList.size()==" + adapter.items.size());

            KeyboardLayoutHolder holderObj = (KeyboardLayoutHolder) listener;
            KeyboardLayout keyboardLayout = holderObj.keyboardLayout;

            // 用所选的历史结果设置 KeyboardLayout
            keyboardLayout.setResult(CalcKeys.history.get(pos));

            // 删除所选记录，并把当前结果放到最前
            if (CalcKeys.history.size() >= pos + 1) {
                CalcKeys.history.remove(pos);
                CalcKeys.history.add(0, keyboardLayout.lastResultText.getText().toString());
            }
            CalcKeys.input = keyboardLayout.lastResultText.getText().toString();

            // 通知 KeyboardLayout 的监听器
            if (keyboardLayout.keyBoardListener != null) {
                // The resource string for the last-result key is sent, just as if that key had
                // been pressed.
                String resultKey = keyboardLayout.getContext().getString(R.string.keyboard_last_result);
                ((ScienceFragment) keyboardLayout.keyBoardListener).onKeyboardClick(resultKey, true);
            }

            // 关闭弹窗
            keyboardLayout.guidePopup.dismiss();
        }
    }
}
