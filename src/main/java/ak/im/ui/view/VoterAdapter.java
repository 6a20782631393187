/*
 * Shows the people who voted as a row of avatars and uses the last list entry as a text label
 * instead of a person. onBindViewHolder switches each holder between its avatar and its text view
 * by position. The holder finds both views once, when it is created.
 */
package ak.im.ui.view;

import ak.im.module.GroupUser;
import ak.im.sdk.manager.GlideImageManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import carrot.chat.com.R;

import java.util.List;

public class VoterAdapter extends RecyclerView.Adapter<VoterAdapter.VoterViewHolder> {
    private String logTag = "VoterAdapter";
    private List<GroupUser> voters;
    private Context context;
    private LayoutInflater inflater;

    public VoterAdapter(Context context, List<GroupUser> voters) {
        this.context = context;
        this.voters = voters;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return voters == null ? 0 : voters.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VoterViewHolder holder, int position) {
        GroupUser user = voters.get(position);
        // The entry at the last position shows only its nickname as text, with no avatar and no
        // tag.
        if (position == (voters.size() - 1)) {
            holder.avatar.setVisibility(View.GONE);
            holder.votedText.setVisibility(View.VISIBLE);
            holder.votedText.setText(user.getmNickname());
        } else {
            holder.avatar.setVisibility(View.VISIBLE);
            holder.votedText.setVisibility(View.GONE);
            // Users who signed out or are no longer in the group get the default avatar resource
            // instead of their own picture.
            boolean invalid = user.isSignOut() || !user.isInGroup();
            if (invalid) {
                GlideImageManager.getInstance().displayResourceImage(holder.avatar, R.drawable.ic_user_avatar);
            } else {
                GlideImageManager.getInstance().displayUserAvatar(user.getName(), holder.avatar);
            }
            // Only avatar rows carry their user as the tag.
            holder.itemView.setTag(user);
        }
    }

    @NonNull
    @Override
    public VoterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout parameters of the item root are not applied.
        View item = inflater.inflate(R.layout.voter_item, null);
        return new VoterViewHolder(item);
    }

    public static class VoterViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView votedText;
        View itemView;

        public VoterViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_avatar);
            votedText = itemView.findViewById(R.id.tv_had_voted);
            this.itemView = itemView;
        }
    }
}
