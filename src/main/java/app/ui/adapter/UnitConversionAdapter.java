/*
 * Shows a list of unit-conversion rows in a RecyclerView, each with an input value and unit and an
 * output value and unit. Each Labels item fills the four text views of one row, and both value
 * fields scroll so long numbers can be read inside their boxes.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.calendar.model.Labels;

import com.xmovlot.studentcomputers1.R;

import java.util.List;

public class UnitConversionAdapter extends RecyclerView.Adapter {
    public final Context context;
    public final List<Labels> items;

    public UnitConversionAdapter(Context context, List<Labels> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.unit_conversion_layout, parent, false);

        return new UnitViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UnitViewHolder viewHolder = (UnitViewHolder) holder;
        Labels item = items.get(position);
        // The mapping is name to the input value, text to the input unit, hint to the output
        // value, and unit to the output unit.
        viewHolder.inputText.setText(item.name);
        viewHolder.inputUnitText.setText(item.text);
        viewHolder.outputText.setText(item.hint);
        viewHolder.outputUnitText.setText(item.unit);
        // With a scrolling movement method, a value longer than the field can be scrolled within
        // it instead of being cut off.
        viewHolder.inputText.setMovementMethod(ScrollingMovementMethod.getInstance());
        viewHolder.outputText.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    public class UnitViewHolder extends RecyclerView.ViewHolder {
        public TextView inputText;
        public TextView inputUnitText;
        public TextView outputText;
        public TextView outputUnitText;

        public UnitViewHolder(View itemView) {
            super(itemView);
            inputText = itemView.findViewById(R.id.input);
            inputUnitText = itemView.findViewById(R.id.input_unit);
            outputText = itemView.findViewById(R.id.output);
            outputUnitText = itemView.findViewById(R.id.output_unit);
        }
    }
}
