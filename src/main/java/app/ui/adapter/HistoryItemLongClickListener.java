/*
 * Opens a dialog on a long press of a history entry, offering delete, cancel and lock/unlock.
 * Delete starts HistoryDeleteTask on the shared executor and removes the row from the adapter's
 * list at once. When the entry was the only one under its date header (index 2), the header is
 * removed too. Lock/unlock flips the entry's read flag, saves it through updateHistory and
 * refreshes the list so the lock icon is rebound.
 */
package app.ui.adapter;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.calendar.model.TextMessage;
import app.util3.HistoryDeleteTask;

import com.zalridor.practice.supercalculatorjava.ScienceFragment;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;
import com.xmovlot.studentcomputers1.R;

public class HistoryItemLongClickListener implements View.OnLongClickListener {
    public final HistoryAdapter outer;
    public final TextMessage item;
    public final HistoryAdapter.HistoryViewHolder holder;

    public HistoryItemLongClickListener(HistoryAdapter outer, TextMessage item, HistoryAdapter.HistoryViewHolder holder) {
        this.outer = outer;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(outer.context, R.style.alertDialog);
        LayoutInflater inflater = LayoutInflater.from(outer.context);
        View rootView = inflater.inflate(R.layout.dialog_delete_layout, null);

        TextView lockTextView = rootView.findViewById(R.id.lock);
        // The label names the action a tap would take: a locked entry offers unlock.
        if (item.read) {
            lockTextView.setText("解锁");
        } else {
            lockTextView.setText("锁定");
        }

        builder.setView(rootView);
        AlertDialog dialog = builder.create();

        // “确定”按钮
        rootView.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication application = MyApplication.instance;
                // The stored record is deleted on MyApplication.executor, off the UI thread, while
                // the in-memory list is updated immediately below without waiting for it.
                MyApplication.executor.execute(new HistoryDeleteTask(application, item));

                // The position is read when the button is tapped, so it reflects any list changes
                // made after the long press.
                int position = holder.getAdapterPosition();
                // 类型 2 为日期标题行，删除后没有其它条目的标题行也一并删除
                if (outer.items.get(position - 1).index == 2) {
                    // A header with at most one entry behind it makes up the whole list, so
                    // clearing empties it.
                    if (outer.items.size() <= 2) {
                        outer.items.clear();
                    } else {
                        if (position == outer.items.size() - 1) {
                            outer.items.remove(position);
                            outer.items.remove(position - 1);
                        } else if (position < outer.items.size() - 1) {
                            if (outer.items.get(position + 1).index == 2) {
                                outer.items.remove(position);
                                outer.items.remove(position - 1);
                            } else {
                                outer.items.remove(position);
                            }
                        }
                    }
                } else {
                    outer.items.remove(position);
                }

                ScienceFragment.resetMathState();
                // A full refresh is used because up to two rows may have gone and the header
                // structure can change.
                outer.notifyDataSetChanged();
                dialog.dismiss();
            }
        });

        // “取消”按钮
        rootView.findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // “锁定/解锁”切换
        rootView.findViewById(R.id.lock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The flag is flipped in memory and then persisted, and the refresh redraws the
                // lock icon from it.
                item.read = !item.read;
                MyApplication.instance.updateHistory(item);
                outer.notifyDataSetChanged();
            }
        });

        dialog.show();
        return true;
    }
}
