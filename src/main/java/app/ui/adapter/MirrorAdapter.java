/*
 * Lists VersionInfo entries in a ListView, showing each entry's apkUrl as one line of text. A row
 * view is inflated only when none is recycled; its holder is stored in the view's tag and reused
 * on later binds.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.calc.engine.VersionInfo;

import com.xmovlot.studentcomputers1.R;

import java.util.List;

public class MirrorAdapter extends BaseAdapter {
    public final List<VersionInfo> items;
    public final LayoutInflater inflater;

    public MirrorAdapter(Context context, List<VersionInfo> result) {
        this.items = result;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply the positions, so they change whenever the list does.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.universal_mirror_display_item, parent, false);
            // The holder is attached only when the view is inflated; recycled views already carry
            // one.
            view.setTag(new MirrorViewHolder(view));
        }
        MirrorViewHolder viewHolder = (MirrorViewHolder) view.getTag();
        viewHolder.mirrorText.setText(items.get(position).apkUrl);

        return view;
    }

    public static class MirrorViewHolder {
        public TextView mirrorText;

        public MirrorViewHolder(View view) {
            mirrorText = view.findViewById(R.id.universal_search_mirror_item);
        }
    }
}
