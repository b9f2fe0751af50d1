/*
 * Feeds a RecyclerView from a list of CardItem entries with two row styles. Items of type 227 show
 * a function key and start a drag on long press; every other item shows a title and subtitle. The
 * constructor reads the theme once, and that flag feeds the icon lookup and the tint choice for
 * key rows. RefreshThread waits and then messages the handler, which redraws the whole list on the
 * handler's thread.
 */
package app.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.calc.engine.CardItem;
import app.util.Helpers;
import app.util3.AlgorithmDragCallback;
import com.zalridor.practice.supercalculatorjava.widget.KeyboardLayout;
import com.xmovlot.studentcomputers1.R;

import java.util.List;

/**
 * 功能管理列表适配器
 */
public class AlgorithmAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AlgorithmDragCallback.DragAdapterHost {
    /**
     * For type 227 rows, DragStartListener casts this listener to AlgorithmSortActivity to reach
     * its ItemTouchHelper, so those rows need that activity here.
     */
    public final Activity activity;
    public final OnAlgorithmClickListener listener;
    public final List<CardItem> items;
    public boolean isLightTheme = true;
    /**
     * The handler is bound to the thread that creates the adapter. Any message, whatever its what
     * value, runs the same notifyDataSetChanged() call.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AlgorithmAdapter.this.notifyDataSetChanged();
        }
    };

    public interface OnAlgorithmClickListener {

    }

    public AlgorithmAdapter(Activity activity, List<CardItem> items, OnAlgorithmClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        // Mode 0 is private mode. A missing key falls back to "light", so only a stored value
        // other than "light" turns the dark theme on.
        isLightTheme = activity.getSharedPreferences("student_pref", 0).getString("theme_type", "light").equals("light");
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's type, so onCreateViewHolder() gets 227 or another value.
        return items.get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AlgorithmViewHolder viewHolder = (AlgorithmViewHolder) holder;
        CardItem item = items.get(position);
        if (item.type != 227) {
            viewHolder.titleView.setText(item.title);
            viewHolder.subheadView.setText(item.subhead);
        } else {
            String icon = item.algorithmData.functionId;
            // The icon is looked up from the key id and the theme flag, and decoded before any
            // branch decides whether it is used.
            int iconId = KeyboardLayout.getKeyboardIconRes(this.activity, icon, this.isLightTheme);
            Bitmap bm = BitmapFactory.decodeResource(this.activity.getResources(), iconId);
            // The icons are bare shapes, so every key shows a word instead, as on the keypad: a user
            // function its resolved text, a built-in key its id.
            viewHolder.contentImage.setVisibility(View.GONE);
            viewHolder.contentText.setVisibility(View.VISIBLE);
            viewHolder.contentText.setText(icon);
            // A user-defined function replaces the id text with resolveId(). Digit and dot keys
            // keep the id, and every other key gets a tinted copy of its icon.
            if (item.algorithmData.userFunc) {
                viewHolder.contentText.setText(item.algorithmData.resolveId());
            } else if (icon.length() == 1 && "0123456789.".contains(icon)) {
                viewHolder.contentImage.setImageBitmap(bm);
            } else {
                Bitmap bmp;
                // Positions 0 to 30 get one fixed tint whatever the theme, and from 31 on the tint
                // follows isLightTheme. For example, position 12 gets the #ffba00 tint and
                // position 40 in light theme gets #505050.
                if (position > 30) {
                    if (isLightTheme) {
                        bmp = Helpers.tint(bm, Color.parseColor("#505050"));
                    } else {
                        bmp = Helpers.tint(bm, Color.parseColor("#CFD3F2"));
                    }

                } else {
                    bmp = Helpers.tint(bm, Color.parseColor("#ffba00"));
                }

                viewHolder.contentImage.setImageBitmap(bmp);
            }
            // Any earlier click listener is removed, so the row answers only to the long press set
            // next, which hands the holder to the drag helper.
            viewHolder.itemView.setOnClickListener(null);

            viewHolder.itemView.setOnLongClickListener(new DragStartListener(this, item, viewHolder));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The view type comes from getItemViewType: type 227 gets the key layout and every other
        // type the title layout.
        if (viewType != 227) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.algorithm_manager_1_4, parent, false);
        } else {
            view = LayoutInflater.from(this.activity).inflate(R.layout.algorithm_manager_2_4_new, parent, false);
        }
        return new AlgorithmViewHolder(view);
    }

    /**
     * Counts by algorithmData.page, not by item type, so it reads algorithmData of every item.
     * Pages 0, 0, 1, 2 give 2 for type 0 and 1 for type 1.
     */
    public final int countItemsOfType(int type) {
        int count = 0;
        for (int i = 0; i < this.items.size(); i++) {
            if (type == this.items.get(i).algorithmData.page) {
                count++;
            }
        }
        return count;
    }

    /**
     * Assumes the list holds page 0 items first, then page 1, then the rest. With 5 page-0 and 3
     * page-1 items, position 4 gives 0, positions 5 to 7 give 1, and position 8 on gives 2.
     */
    public final int getSectionForPosition(int position) {
        int common = countItemsOfType(0);
        final int count = countItemsOfType(1);
        if (position < common) {
            return 0;
        }
        if (position < common + count) {
            return 1;
        }
        return 2;
    }

    /**
     * The caller must start it. An interrupted sleep is only logged and the message is still sent,
     * so the list redraws about 300 ms later on the handler's thread.
     */
    public class RefreshThread extends Thread {

        @Override
        public void run() {
            try {
                Thread.sleep(300L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            AlgorithmAdapter.this.handler.sendEmptyMessage(0);
        }
    }

    public class AlgorithmViewHolder extends RecyclerView.ViewHolder {
        public TextView contentText;
        public ImageView contentImage;
        public TextView subheadView;
        public TextView titleView;

        public AlgorithmViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.algorithm_title);
            this.subheadView = itemView.findViewById(R.id.algorithm_subhead);
            this.contentImage = itemView.findViewById(R.id.algorithm_content);
            this.contentText = itemView.findViewById(R.id.algorithm_text);
        }
    }
}
