/*
 * Binds a list of ApplyItem records to RecyclerView rows, each showing request time, date, a
 * localized status, the applicant and a reason text. The adapter keeps the list it was constructed
 * with, and refresh replaces that list's contents in place before a full redraw, so the caller's
 * list object changes too.
 */
package ak.im.ui.view;

import ak.im.module.ApplyItem;
import ak.im.utils.StringResUtils;
import ak.im.utils.TimeUtils2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import carrot.chat.com.R;

import java.util.ArrayList;

public class ApplyInfoAdapter extends RecyclerView.Adapter<ApplyInfoAdapter.ViewHolder> {
    private Context context;
    private ArrayList<ApplyItem> applyItems;
    private LayoutInflater inflater;
    private String tag = "ApplyInfoAdapter";

    public ApplyInfoAdapter(Context context, ArrayList<ApplyItem> applyItems) {
        this.context = context;
        this.applyItems = applyItems;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return applyItems == null ? 0 : applyItems.size();
    }

    /**
     * Null input is ignored and the current rows stay; otherwise the held list is cleared and
     * refilled, and notifyDataSetChanged redraws every row.
     */
    public void refresh(ArrayList<ApplyItem> applyItems) {
        if (applyItems == null)
            return;
        this.applyItems.clear();
        this.applyItems.addAll(applyItems);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ApplyItem applyItem = applyItems.get(position);
        // Time and date both come from the same request timestamp, formatted by two different
        // helpers.
        holder.timeText.setText(TimeUtils2.getHM(applyItem.getRequestTimestamp()));
        holder.dateText.setText(TimeUtils2.getDay(applyItem.getRequestTimestamp()));
        // Only the status strings applying, assed and ejected map to a label, each inserted into
        // the apply_status_x format; any other status clears the text so a recycled holder does
        // not keep the previous row's status.
        if ("applying".equals(applyItem.getStatus())) {
            holder.statusText.setText(String.format(StringResUtils.getStrByResId(R.string.apply_status_x), StringResUtils.getStrByResId(R.string.applying)));
        } else if ("assed".equals(applyItem.getStatus())) {
            holder.statusText.setText(String.format(StringResUtils.getStrByResId(R.string.apply_status_x), StringResUtils.getStrByResId(R.string.assed)));
        } else if ("ejected".equals(applyItem.getStatus())) {
            holder.statusText.setText(String.format(StringResUtils.getStrByResId(R.string.apply_status_x), StringResUtils.getStrByResId(R.string.ejected)));
        } else {
            holder.statusText.setText("");
        }
        holder.applicantText.setText(String.format(StringResUtils.getStrByResId(R.string.applicant_x), applyItem.getName()));
        // The reason line is filled for every status, from the item's suggest value.
        holder.failureReasonText.setText(String.format(StringResUtils.getStrByResId(R.string.failure_reason_x), applyItem.getSuggest()));

    }

    @Override
    public ApplyInfoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attach false gives the row its layout params while leaving
        // attachment to the RecyclerView.
        return new ViewHolder(inflater.inflate(R.layout.apply_info_item, parent, false));
    }

    /**
     * Looks up the five text views once per inflated row so binding does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        TextView dateText;
        TextView statusText;
        TextView applicantText;
        TextView failureReasonText;
        View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.timeText = (TextView) itemView.findViewById(R.id.tv_time);
            this.dateText = (TextView) itemView.findViewById(R.id.tv_date);
            this.statusText = (TextView) itemView.findViewById(R.id.tv_status);
            this.applicantText = (TextView) itemView.findViewById(R.id.tv_applicant);
            this.failureReasonText = (TextView) itemView.findViewById(R.id.tv_des);

        }
    }
}
