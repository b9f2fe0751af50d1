/*
 * Lists plain result strings in a popup, one TextView row per string. Each row gets a
 * PopupItemClickListener that holds the row's holder and this adapter. That listener acts through
 * the public listener field, which it casts to a concrete class. Neither nested listener interface
 * declares methods, so callers depend on those casts rather than on the interfaces.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xmovlot.studentcomputers1.R;

import java.util.ArrayList;

public class HistoryTextAdapter extends RecyclerView.Adapter {
    public ResultSelectListener listener;
    public OnItemsEmptyListener onItemsEmptyListener;
    public final Context context;
    public final ArrayList<String> items;

    public HistoryTextAdapter(Context ctx, ArrayList<String> historyList) {
        this.context = ctx;
        this.items = historyList;
    }

    @Override
    public int getItemCount() {
        // The items list is used with no null check, so it must be non-null.
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflated = LayoutInflater.from(context)
                .inflate(R.layout.layout_listview_item, parent, false);
        return new TextViewHolder(inflated);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextViewHolder tvHolder = (TextViewHolder) holder;
        String data = items.get(position);
        tvHolder.textView.setText(data);
        // The listener keeps the holder, not the position, so the row is looked up at click time
        // and stays correct after items move.
        tvHolder.textView.setOnClickListener(new PopupItemClickListener(this, tvHolder));
    }

    // 由 KeyboardLayoutHolder 实现
    public interface ResultSelectListener {
    }

    // 由 HistoryClearListener 实现：列表删空时关闭弹窗
    public interface OnItemsEmptyListener {
    }

    // 内部 ViewHolder
    public class TextViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public TextViewHolder(View view) {
            super(view);
                    textView = (TextView) view.findViewById(R.id.text);
        }
    }
}
