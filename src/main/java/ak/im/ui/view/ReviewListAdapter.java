/*
 * Shows a group's review items in a recycler view, each row with the originator's avatar and
 * display name, the subject, a running or stopped icon, a count line and a status button.
 * onBindViewHolder tags the status button with its review and attaches one shared click listener,
 * which reads that tag back to open the detail screen for that review and this adapter's group.
 * Rows whose originator is the signed-in user count as the user's own publication, and that
 * decides when the count line is shown.
 */
package ak.im.ui.view;

import ak.im.module.Group;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.ReviewInfoActivity;
import ak.im.utils.ResourceUtils;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;

import carrot.chat.com.R;

import display.UserDisplayUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReviewListAdapter extends RecyclerView.Adapter<ReviewListAdapter.ReviewViewHolder> {

    private List<Akeychat.MucReviewInfo> reviews = new ArrayList<>();

    private Context context;

    private Group group;

    public ReviewListAdapter( List<Akeychat.MucReviewInfo> list, Context context, Group group ) {
        // The entries are copied into the adapter's own list, so later removals here leave the
        // caller's list untouched.
        this.reviews.addAll(list);
        this.context = context;
        this.group = group;
    }

    private View.OnClickListener itemClickListener = view -> {
        openReviewInfo(view);
    };

    private void openReviewInfo( View view ) {
        boolean openDetail = false;
        Object prams = view.getTag();
        Akeychat.MucReviewInfo reviewInfo;
        // Only a click on the status button whose tag holds a review goes on to open the detail
        // screen; any other click returns without action.
        if ( view.getId() == R.id.tv_check_review_status && prams instanceof Akeychat.MucReviewInfo ) {
            openDetail = true;
            reviewInfo = (Akeychat.MucReviewInfo) prams;
        }else {
            return;
        }
        if ( !openDetail )
            return;
        Intent intent = new Intent( context, ReviewInfoActivity.class );
        // If the detail screen is already in the task, the screens above it are closed and it
        // receives this intent instead of a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        //传递reviewinfo id, 去查看详细的投票过程
        intent.putExtra("review_id", reviewInfo.getMucReviewId());
        intent.putExtra("come_from", "come_from_review_list");
        intent.putExtra("aim_group", group.getSimpleName());
        context.startActivity(intent);
    }

    public void deleteOneItem( long reviewId ) {
        Iterator< Akeychat.MucReviewInfo > ite = reviews.iterator();
        while ( ite.hasNext() ) {
            Akeychat.MucReviewInfo reviewInfo = ite.next();
            if ( reviewId == reviewInfo.getMucReviewId() ) {
                // The position is read before removal so the notification points at the row that
                // just disappeared, and every entry with a matching id is removed with one
                // notification each; for example, with ids [5, 7, 5] and reviewId 5, position 0 is
                // removed leaving [7, 5], then the remaining 5 is found at position 1 and removed.
                int position = reviews.indexOf(reviewInfo);
                ite.remove();
                this.notifyItemRemoved(position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return reviews == null ? 0 : reviews.size();
    }

    @Override
    public void onBindViewHolder( ReviewViewHolder holder, int position ) {
        Akeychat.MucReviewInfo reviewInfo = reviews.get(position);
        User reviewPublisher;
        String serverName;
        boolean isMyPublish = false;
        // The user's own reviews use the local profile while other originators are looked up by
        // name, and this same check decides whether the count shows before the user has a result
        // of their own.
        if ( AppConfigManager.getInstance().getUsername().equals(reviewInfo.getOriginator() ) ) {
            isMyPublish = true;
            reviewPublisher = UserManager.getInstance().getUserMe();
        }else {
            reviewPublisher = UserManager.getInstance().getUserInfoByName(reviewInfo.getOriginator());
        }
        serverName = UserDisplayUtils.getUserDisplayNameWithOrg(reviewPublisher);
        holder.subjectText.setText(reviewInfo.getSubject());
        //任务进行中状态，已停止状态
        if ( reviewInfo.getStatus() == Akeychat.TaskStatus.Closed ) {
            holder.runningStatusImage.setImageResource(R.drawable.ic_task_stop);
        }else {
            holder.runningStatusImage.setImageResource(R.drawable.ic_task_running);
        }
        // Three cases set the count line and button text: with no result the count shows zero to
        // the publisher only, with a result lacking the user's own verdict the total shows to the
        // publisher only, and once the user's own result exists the total shows to everyone and
        // the button switches to the posted text.
        Akeychat.MucReviewResult reviewResult = reviews.get(position).getResult();
        if ( reviewResult == null ) {
            holder.checkStatusText.setText(ResourceUtils.getString(context, R.string.review_right_now));
            if ( isMyPublish ) {
                holder.totalText.setText(String.format(ResourceUtils.getString(context, R.string.review_total_x),0));
                holder.totalText.setVisibility(View.VISIBLE);
            }else {
                // Rows are recycled, so each branch sets visibility explicitly instead of relying
                // on the layout default.
                holder.totalText.setVisibility(View.GONE);
            }
            holder.checkStatusText.setText(ResourceUtils.getString(context, R.string.review_right_now));
        }else if ( !reviewResult.hasMyReviewResult() ) {
            if ( isMyPublish ) {
                holder.totalText.setText(String.format(ResourceUtils.getString(context, R.string.review_total_x),reviewResult.getTotalCount()));
                holder.totalText.setVisibility(View.VISIBLE);
            }else {
                holder.totalText.setVisibility(View.GONE);
            }
            holder.checkStatusText.setText(ResourceUtils.getString(context, R.string.review_right_now));
        }else {
            holder.totalText.setText(String.format(ResourceUtils.getString(context, R.string.review_total_x),reviewResult.getTotalCount()));
            holder.totalText.setVisibility(View.VISIBLE);
            holder.checkStatusText.setText(ResourceUtils.getString(context, R.string.had_post_check_result));
        }
        // openReviewInfo reads this tag back, so it has to be reset on every bind to match the
        // row's current review.
        holder.checkStatusText.setTag(reviewInfo);
        holder.checkStatusText.setOnClickListener(itemClickListener);
        holder.nicknameText.setText(serverName);
        GlideImageManager.getInstance().displayUserAvatar(reviewPublisher.getName(), holder.avatarImage);
    }

    @Override
    public ReviewViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
        View view = LayoutInflater.from(context).inflate(R.layout.group_review_item, parent, false);
        return new ReviewViewHolder( view );
    }

    public static class ReviewViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatarImage;

        private TextView nicknameText;

        private TextView subjectText;

        private TextView totalText;

        private TextView checkStatusText;

        private ImageView runningStatusImage;

        public ReviewViewHolder( View itemView) {
            super(itemView);
            avatarImage = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            runningStatusImage = (ImageView) itemView.findViewById(R.id.tv_review_running_status);
            subjectText = (TextView) itemView.findViewById(R.id.tv_review_subject);
            totalText = (TextView) itemView.findViewById(R.id.tv_review_total);
            checkStatusText = (TextView) itemView.findViewById(R.id.tv_check_review_status);
        }
    }
}
