/*
 * Shows bots in a RecyclerView, each row with a nickname and an avatar whose placeholder differs
 * for custom bots. Each row carries its bot as the view tag, so the one click listener set by
 * setClickListener can tell which bot was tapped. refreshData refills the current list in place
 * and notifies the view.
 */
package ak.im.ui.view;

import ak.im.module.AKBot;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.utils.Log;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import carrot.chat.com.R;

import java.util.ArrayList;
import java.util.List;

public class BotListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<AKBot> bots;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;


    public BotListAdapter(Context context, ArrayList<AKBot> contacts) {
        this.context = context;
        this.bots = contacts;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        if (bots == null) return 0;
        return bots.size();
    }

    /**
     * Scans from the top for the first bot whose sort letters start with the character whose code
     * equals section, and returns its index or -1. For example, section 66 matches the first bot
     * sorted under "B". Every scanned bot needs non-empty sort letters, since charAt(0) throws on
     * an empty string.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = bots.get(i).getSortLetters();
            char firstChar = sortStr.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 返回排序字母的首字符
     */
    public int getSectionForPosition(int position) {

        // Returns the first sort character widened to int, so sort letters starting with "B" give
        // 66, the form getPositionForSection expects.
        String sortStr = bots.get(position).getSortLetters();
        return sortStr.charAt(0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BotViewHolder viewHolder = (BotViewHolder) holder;
        AKBot bot = bots.get(position);
        viewHolder.nickView.setText(bot.nick);
        GlideImageManager.getInstance().displayBot(bot.avatarKey, viewHolder.avatarView,  ((bot.isCustom) ? R.drawable.ai_bot_head : R.drawable.ic_default_bot));
        getPositionForSection(getSectionForPosition(position));
        // The alphabetic header is hidden on every row, so no section titles are shown.
        viewHolder.alphabetLayout.setVisibility(View.GONE);
        viewHolder.itemView.setTag(bot);
        viewHolder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = new BotViewHolder(inflater.inflate(R.layout.simple_bot_item, null));
        return holder;
    }

    public void refreshData(ArrayList<AKBot> newBots) {

        // A null list is ignored with a warning. Otherwise the new bots are copied into the
        // existing list when there is one, so the list given to the constructor is emptied and
        // refilled rather than replaced.
        if (newBots == null) {
            Log.w("BotListAdapter", "channel is null cancel update");
            return;
        }
        if (bots == null) {
            bots = newBots;
        } else {
            bots.clear();
            bots.addAll(newBots);
        }
        notifyDataSetChanged();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public static class BotViewHolder extends RecyclerView.ViewHolder {
        TextView nickView;
        ImageView avatarView;
        LinearLayout alphabetLayout;
        TextView alphabetText;
        View itemView;

        public BotViewHolder(View itemView) {
            super(itemView);
            this.nickView = (TextView) itemView.findViewById(R.id.tv_nick);
            this.avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            // Shows the default bot image until onBindViewHolder loads the real avatar.
            this.avatarView.setImageResource(R.drawable.ic_default_bot);
            this.alphabetLayout = (LinearLayout) itemView.findViewById(R.id.ll_alphabetic);
            this.alphabetText = (TextView) itemView.findViewById(R.id.tv_alphabetic);
            this.itemView = itemView;
        }
    }


}
