/*
 * Shows a RecyclerView of group users followed by feedback entries. Positions below users.size()
 * are user rows (type 1) and the rest are feedback rows (type 2), indexed from the end of the user
 * list. Only the first feedback row gets a 48dp hint above it, so the hint reads as a single
 * heading for the feedback section. Clicks on user rows go to one listener, which reads the
 * GroupUser from the row's tag.
 */
package ak.im.ui.view;

import ak.im.module.GroupUser;
import ak.im.modules.display_name.OrgDepartmentManger;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.utils.DensityUtils;
import display.UserDisplayUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import carrot.chat.com.R;

import com.ms.square.android.expandabletextview.ExpandableTextView;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAndUserAdapter extends RecyclerView.Adapter {
    private List<GroupUser> users;
    private List<FeedbackItem> feedbackItems;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;

    public FeedbackAndUserAdapter(Context context, ArrayList<GroupUser> users, ArrayList<FeedbackItem> feedbackItems) {
        this.users = users;
        this.feedbackItems = feedbackItems;
        inflater = LayoutInflater.from(context);
    }


    /**
     * The count is 0 whenever users is null, even if there is feedback; feedback is only counted
     * alongside users.
     */
    @Override
    public int getItemCount() {
        if (null != users) {
            int userCount = users.size();
            if (null != feedbackItems)
                userCount += feedbackItems.size();
            return userCount;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position < users.size())
            return 1;//user view
        else
            return 2;//feedback view
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            UserViewHolder userViewHolder = (UserViewHolder) holder;
            GroupUser user = users.get(position);
            userViewHolder.nickText.setText(UserDisplayUtils.getGroupUserDisplayNameWithoutOrgGroup(user));
            userViewHolder.orgText.setText(OrgDepartmentManger.getGroupUserSimpleOrgName(user));
            // Users no longer in the group get the default avatar instead of one looked up by
            // name.
            if (!user.isInGroup()) {
                GlideImageManager.getInstance().displayResourceImage(userViewHolder.avatarView, R.drawable.ic_user_avatar);
            } else {
                GlideImageManager.getInstance().displayUserAvatar(user.getName(), userViewHolder.avatarView);
            }
            userViewHolder.itemView.setTag(user);
            userViewHolder.itemView.setOnClickListener(clickListener);
        } else {
            FeedbackViewHolder feedbackViewHolder = (FeedbackViewHolder) holder;
            // Example with 3 users and 2 feedback items: position 3 is feedback 0 with the hint at
            // 48dp. Position 4 is feedback 1 with the hint height set to 0, which also clears the
            // 48dp a reused holder may carry.
            if (position == users.size()) {
                // The cast assumes the hint view sits inside a LinearLayout in the feedback item
                // layout.
                ViewGroup.LayoutParams layoutParams = feedbackViewHolder.hintView.getLayoutParams();
                ((LinearLayout.LayoutParams) layoutParams).height = DensityUtils.dip2px(48.0f);
                feedbackViewHolder.hintView.setLayoutParams(layoutParams);
            } else {
                ViewGroup.LayoutParams layoutParams = feedbackViewHolder.hintView.getLayoutParams();
                ((LinearLayout.LayoutParams) layoutParams).height = 0;
                feedbackViewHolder.hintView.setLayoutParams(layoutParams);
            }
            // The feedback index is the position minus the user count.
            FeedbackItem item = feedbackItems.get(position - users.size());
            feedbackViewHolder.feedbackText.setText(item.title + " : " + item.content);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1)
            return new UserViewHolder(inflater.inflate(R.layout.simple_user_item, null));
        else
            return new FeedbackViewHolder(inflater.inflate(R.layout.vote_op_detail_feedback_item, null));
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }


    public static class UserViewHolder extends RecyclerView.ViewHolder {
        TextView nickText;
        TextView orgText;
        ImageView avatarView;
        View itemView;

        public UserViewHolder(View itemView) {
            super(itemView);
            nickText = itemView.findViewById(R.id.tv_nick);
            orgText = itemView.findViewById(R.id.tv_org);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            this.itemView = itemView;
        }
    }

    public static class FeedbackViewHolder extends RecyclerView.ViewHolder {
        ExpandableTextView feedbackText;
        View hintView;
        View itemView;

        public FeedbackViewHolder(View itemView) {
            super(itemView);
            feedbackText = itemView.findViewById(R.id.tv_feedback);
            hintView = itemView.findViewById(R.id.tv_hint);
            this.itemView = itemView;
        }
    }

    /**
     * Only title and content are displayed, joined as "title : content".
     */
    public static class FeedbackItem {
        public String key;
        public String title;
        public String content;
    }
}
