/*
 * Lists channels in a RecyclerView, one row per channel showing its nickname and avatar. Each row
 * is tagged with its channel and shares one click listener. The list comes from the constructor or
 * from refreshData, which either takes the given list as its own or copies it into the list
 * already held. The section helpers map between a row and the first character of its sort letters,
 * for alphabetical index lookups. Bound rows always keep their letter header hidden.
 */
package ak.im.ui.view;

import ak.im.module.AKChannel;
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

public class ChannelListAdapter extends RecyclerView.Adapter{
    private List<AKChannel> channels;
    private Context context;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;

    public ChannelListAdapter(Context context, ArrayList<AKChannel> data) {
        this.context = context;
        channels = data;
        inflater = LayoutInflater.from(context);
    }

    public static class ChannelViewHolder extends RecyclerView.ViewHolder {

        LinearLayout alphabeticLayout;
        TextView alphabeticView;

        TextView nickView;
        ImageView avatarView;
        View rowView;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            nickView = itemView.findViewById(R.id.tv_nick);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            // Sets a default channel image once when the holder is created; displayChannel
            // replaces it at bind time.
            avatarView.setImageResource(R.drawable.ic_default_channel);

            alphabeticLayout = itemView.findViewById(R.id.ll_alphabetic);
            alphabeticView = itemView.findViewById(R.id.tv_alphabetic);
            rowView = itemView;
        }
    }

    @Override
    public int getItemCount() {
        return channels == null ? 0 : channels.size();
    }

    //根据字母表的位置获取分类第一个字母出现的位置
    public int getPositionForSection(int section) {
        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = channels.get(i).getSortLetters();
            // The char is compared to section as a number, so section 65 matches a channel sorted
            // under 'A'. Every channel needs a non-empty sort string, or charAt(0) throws.
            char firstChar = sortStr.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    public int getSectionForPosition(int position) {
        // Returns the first sort character as its char code; for example, 'B' gives 66.
        return channels.get(position).getSortLetters().charAt(0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChannelViewHolder viewHolder = (ChannelViewHolder)holder;


        AKChannel channel = channels.get(position);
        viewHolder.nickView.setText(channel.nick);
        GlideImageManager.getInstance().displayChannel(channel.avatarKey,viewHolder.avatarView);
        viewHolder.rowView.setTag(channel);
        viewHolder.rowView.setOnClickListener(clickListener);

        // 根据position获取分类的首字母的char ascii值
        int section = getSectionForPosition(position);
        // 获取该分类首字母第一次出现的位置
        int pos = getPositionForSection(section);
        viewHolder.alphabeticLayout.setVisibility(View.GONE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ChannelViewHolder holder = new ChannelViewHolder(inflater.inflate(R.layout.simple_user_item,null));
        return holder;
    }

    public void refreshData(ArrayList<AKChannel> channels){

        // A null list is logged and ignored, and the current data stays shown.
        if(channels==null){
            Log.w("ChannelListAdapter","channel is null cancel update");
            return;
        }

        // The first list passed in is adopted by reference. Later calls with a different list clear
        // that same list and copy the new entries into it.
        if(this.channels==null){
            this.channels = channels;
        }else if(this.channels!=channels){
            this.channels.clear();
            this.channels.addAll(channels);
        }
        // Passing the list that is already held skips the copy and only refreshes, which shows
        // in-place edits made by the caller.
        notifyDataSetChanged();
    }

    public void setClickListener(View.OnClickListener listener){
        this.clickListener = listener;
    }
}
