/*
 * Lists PendingInput entries; each row shows the entry's result and label and uses its position
 * field as a background resource. onBindViewHolder stores the row position in the item view's tag.
 * The holder's click handler reads that tag back and opens the contact screen through
 * FeedBackActivity.openContact with that entry. Clicks do nothing while listener is null.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.calendar.model.PendingInput;
import app.ui.FeedBackCallbackListener;

import com.zalridor.practice.supercalculatorjava.activity.FeedBackActivity;
import com.xmovlot.studentcomputers1.R;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<PendingInput> feedbacks;
    /**
     * This class never sets it. onClick casts it to FeedBackCallbackListener and passes that
     * listener's activity to openContact.
     */
    public OnFeedbackClickListener listener;


    public interface OnFeedbackClickListener {
    }

    public FeedbackAdapter(Context context, List<PendingInput> labels) {
        this.context = context;
        this.feedbacks = labels;
        // A null list is replaced with an empty one, so getItemCount() and onBindViewHolder()
        // never see null.
        if (labels == null) {
            feedbacks = new ArrayList<>();
        }
    }

    @Override
    public int getItemCount() {
        return this.feedbacks.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FeedbackViewHolder viewHolder = (FeedbackViewHolder) holder;
        // Overwrites the view type that onCreateViewHolder left in the tag; onClick reads this
        // position.
        holder.itemView.setTag(Integer.valueOf(position));
        PendingInput pendingInput = this.feedbacks.get(position);
        viewHolder.titleText.setText(pendingInput.result);
        viewHolder.numText.setText(pendingInput.label);
        // setBackgroundResource takes a resource id, so this field must hold a drawable id, not a
        // list index.
        viewHolder.icon.setBackgroundResource(pendingInput.position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.feed_back_item_layout, parent, false);
        // The view type travels in the tag so the holder constructor can read it.
        // onBindViewHolder() later overwrites the tag with the position.
        view.setTag(Integer.valueOf(viewType));
        return new FeedbackViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public class FeedbackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleText;
        public ImageView icon;
        public TextView numText;

        public FeedbackViewHolder(View view) {
            super(view);
            int viewType = ((Integer) view.getTag()).intValue();
            this.titleText = view.findViewById(R.id.title_text);
            this.icon = view.findViewById(R.id.icon);
            this.numText = view.findViewById(R.id.num_text);
            // The whole row is the click target, so its tag is the one onClick reads.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (FeedbackAdapter.this.listener != null) {
                int position = ((Integer) view.getTag()).intValue();
                // Guards against a position recorded at bind time that the list has since
                // outgrown, for example after entries were removed.
                if (position < FeedbackAdapter.this.feedbacks.size()) {
                    FeedBackCallbackListener fcbl = (FeedBackCallbackListener) FeedbackAdapter.this.listener;
                    FeedBackActivity.openContact(fcbl.activity, FeedbackAdapter.this.feedbacks.get(position));
                }
            }
        }
    }
}
