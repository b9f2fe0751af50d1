/*
 * Lists search results in a ListView made of two kinds of rows. A VersionInfo with forced set is
 * an alphabet header that shows updateLog, and any other entry is a result row that shows apkUrl.
 * Header rows use their own layout and cannot be selected.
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

public class UniversalSearchAdapter extends BaseAdapter {
    public final Context context;
    public final List<VersionInfo> items;

    public UniversalSearchAdapter(Context context, List<VersionInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // On a fresh inflate the row type picks the layout; a recycled view always comes from
            // the same type because two view types are declared.
            if(getItemViewType(position) == 0){
                view = LayoutInflater.from(context).inflate(R.layout.universal_search_item_alphabet, parent, false);
            }else{
                view = LayoutInflater.from(context).inflate(R.layout.universal_search_item, parent, false);
            }
            view.setTag(new ViewHolder(view));
        }
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        VersionInfo item = items.get(position);

        // Headers fill only idText and results only contentText, matching the layout chosen for
        // that type.
        if (item.forced) {
            // alphabet
            viewHolder.idText.setText(item.updateLog);
        } else {
            viewHolder.contentText.setText(item.apkUrl);
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Declaring two types makes the ListView keep separate recycled views per type, so a
        // header layout is never reused for a result.
        return 2;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false here makes the ListView ask isEnabled for each position, which is what
        // disables the header rows.
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        VersionInfo versionInfo = items.get(position);
        if (versionInfo.forced) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows (type 0) are disabled, so they cannot be tapped or selected.
        return getItemViewType(position) != 0;
    }

    public static class ViewHolder {
        public TextView idText;
        public TextView contentText;

        public ViewHolder(View view) {
            // Both lookups are made for either layout; binding then uses only the field that
            // matches the row type.
            idText = view.findViewById(R.id.universal_search_item_id);
            contentText = view.findViewById(R.id.universal_search_item_text);
        }
    }
}
