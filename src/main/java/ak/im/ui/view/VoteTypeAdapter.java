/*
 * Lists the vote types (single, multi with a ticket count, no limit) with a checkbox on the chosen
 * one. The constructor builds one VoteItem per allowed ticket count from voteCount and the 1-based
 * selectedPosition. onBindViewHolder draws the items and tags each row with its item.
 * selectOneItem moves the mark using a 0-based position but only changes the items, so the caller
 * must notify the adapter before the checkboxes redraw.
 */
package ak.im.ui.view;

import ak.im.utils.StringResUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import carrot.chat.com.R;

import java.util.ArrayList;

public class VoteTypeAdapter extends RecyclerView.Adapter<VoteTypeAdapter.VoteTypeViewHolder> {
    private Context context;
    private ArrayList<VoteItem> items;
    private int voteCount;
    private LayoutInflater inflater;
    private int selectedPosition;
    private View.OnClickListener clickListener;

    public VoteTypeAdapter(Context context, int voteCount, int selectedPosition) {
        this.context = context;
        // -1 is treated as two options, which gives only the single and no-limit entries.
        if (voteCount == -1) {
            this.voteCount = 2;
        } else {
            this.voteCount = voteCount;
        }
        this.selectedPosition = selectedPosition;
        initItems();
    }

    private void initItems() {
        items = new ArrayList<>(voteCount);
        VoteItem voteItem;
        // Builds indexes 1 to voteCount - 1. With voteCount 4 and selectedPosition 2 this gives
        // single, multi 2 and multi 3, with multi 2 selected. The block below then adds index 4 as
        // no limit.
        for (int i = 0; i < voteCount - 1; i++) {
            voteItem = new VoteItem();
            voteItem.index = i + 1;
            voteItem.selected = ((selectedPosition - 1) == i);
            voteItem.description = getDescriptionByVoteType(i + 1, voteCount);
            items.add(voteItem);
        }
        // The no-limit entry starts selected when selectedPosition equals voteCount. A voteCount of
        // 1 or less gives an empty list.
        if (voteCount >= 2) {
            voteItem = new VoteItem();
            voteItem.index = voteCount;
            voteItem.selected = (selectedPosition == voteCount);
            voteItem.description = (getDescriptionByVoteType(voteCount, voteCount));
            items.add(voteItem);
        }
        inflater = LayoutInflater.from(context);
    }

    /**
     * The index 1 test runs first, so with a total of 1 the entry still reads as single rather
     * than no limit.
     */
    public static String getDescriptionByVoteType(int indexFromCurrentVoteType, int voteTicketTotalCnt) {
        if (indexFromCurrentVoteType == 1) {
            return StringResUtils.getStrByResId(R.string.vote_type_single);
        } else if (indexFromCurrentVoteType == voteTicketTotalCnt) {
            return StringResUtils.getStrByResId(R.string.vote_type_multi_no_limit);
        } else {
            // Fills the format's placeholder with the ticket count, so the third entry shows 3.
            return String.format(StringResUtils.getStrByResId(R.string.vote_type_multi_x), indexFromCurrentVoteType);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void selectOneItem(int position) {
        for (int i = 0, n = items.size(); i < n; i++) {
            items.get(i).selected = (i == position);
        }
    }

    public void setmClick(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull VoteTypeViewHolder holder, int position) {
        VoteItem voteItem = items.get(position);
        // Stores the bound position on the item, so code that reads the row tag can pass it to
        // selectOneItem.
        voteItem.position = position;
        holder.description.setText(voteItem.description);
        if (voteItem.selected) {
            holder.checkbox.setImageResource(R.drawable.content_checkbox_focused);
        } else {
            holder.checkbox.setImageResource(R.drawable.content_checkbox_empty);
        }
        holder.itemView.setTag(voteItem);
        holder.itemView.setOnClickListener(clickListener);

    }

    @NonNull
    @Override
    public VoteTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout parameters of the item root are not applied.
        View itemView = inflater.inflate(R.layout.vote_type_item, null);
        return new VoteTypeViewHolder(itemView);
    }

    public static class VoteItem {
        public String description;
        public boolean selected;
        public int index;
        public int position;
    }

    public static class VoteTypeViewHolder extends RecyclerView.ViewHolder {
        TextView description;
        ImageView checkbox;
        View itemView;

        public VoteTypeViewHolder(@NonNull View itemView) {
            super(itemView);
            description = itemView.findViewById(R.id.tv_vote_type_des);
            checkbox = itemView.findViewById(R.id.iv_vote_type_select);
            // The per-ticket label in the item layout is always hidden in this list.
            itemView.findViewById(R.id.tv_vote_x_ticket).setVisibility(View.GONE);
            this.itemView = itemView;
        }
    }
}
