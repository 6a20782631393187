/*
 * Shows approval notices carried by chat messages as rows in a RecyclerView. Each row has the
 * applicant's avatar and name, the workflow's name and icon, a nested list of the form's fields,
 * and either agree/reject buttons or a status line. onBindViewHolder looks up the workflow
 * definition by the notice's define id and stops early when none is found. Otherwise it fills the
 * row, builds a fresh details adapter and wires the listeners that the host set through the
 * setters. The host reads what was clicked from view tags: the row carries the ChatMessage and
 * both buttons carry the notice info. Binding a received unread message marks it read and posts a
 * ChatMessageEvent.
 */
package ak.im.ui.view;

import ak.im.module.BaseWorkflow;
import ak.im.module.ChatMessage;
import ak.im.module.IMMessage;
import ak.im.module.User;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.WorkflowManager;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;
import ak.im.utils.TimeUtils2;
import ak.view.CircleImageView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import carrot.chat.com.R;
import app.event.ChatMessageEvent;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ApprovalListAdapter2 extends RecyclerView.Adapter {
    private Context context;
    /**
     * Scratch slot holding the notice of whichever message onBindViewHolder or deleteItemById
     * touched last; no value in it is used beyond the call that set it.
     */
    private IMMessage.ApprovalNoticeInfo currentInfo;
    /**
     * Starts as an empty list, so refreshData and addData copy into this list rather than keeping
     * the caller's list.
     */
    private List<ChatMessage> items = new ArrayList<>();
    /**
     * Read at bind time, so setting a listener after rows are bound affects only rows bound
     * afterwards.
     */
    private View.OnClickListener clickListener, agreeClickListener, rejectClickListener;
    private View.OnLongClickListener longClickListener;

    public ApprovalListAdapter2(Context context, List<ChatMessage> items) {
        this.context = context;
        refreshData(items);
    }


    public static class ApprovalViewHolder extends RecyclerView.ViewHolder {
        CircleImageView applicantAvatar;
        TextView applicantName;
        RecyclerView detailsList;
        ConstraintLayout contentLayout;
        TextView statusText;
        Button agreeButton, rejectButton;
        TextView typeNameText;
        RoundImageView typeIcon;
        TextView timeText;
        View itemView;

        ApprovalViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            typeIcon = itemView.findViewById(R.id.ivApprovalType);
            typeNameText = itemView.findViewById(R.id.tvApprovalTypeName);
            timeText = itemView.findViewById(R.id.tvNoticeTime);
            applicantAvatar = itemView.findViewById(R.id.ivApplyAvatar);
            applicantName = itemView.findViewById(R.id.tvApprovalName);
            detailsList = itemView.findViewById(R.id.rvApprovalDetails);
            contentLayout = itemView.findViewById(R.id.layoutApproval);
            agreeButton = itemView.findViewById(R.id.btnAgree);
            rejectButton = itemView.findViewById(R.id.btnReject);
            statusText = itemView.findViewById(R.id.tvStatus);

        }
    }

    /**
     * Lets a tap inside the nested details list act as a tap on the whole row, so it reaches the
     * row's click listener, which finds the ChatMessage in the row's tag.
     */
    private static void clickContentView(ApprovalViewHolder holder, View view) {
        holder.itemView.performClick();
    }

    /**
     * Same forwarding for long presses; the result is whatever the row's own long-click handling
     * returns.
     */
    private static boolean longClickContentView(ApprovalViewHolder holder, View view) {
        return holder.itemView.performLongClick();
    }

    /**
     * Chooses the text for a finished notice. For "accepted" there is one string when the author
     * is the signed-in user's name and a copy-recipient string otherwise. "rejected" gets a fixed
     * string. "someone_accepted" formats in the operator's nickname, which is empty when that user
     * is not found. Any other status leaves the text as it was.
     */
    private void updateStatusText(TextView statusText, String status, String author, String operator) {
        switch (status) {
            case "accepted": {
                if (author.equals(UserManager.getInstance().getUserMe().getName())) {
                    statusText.setText(ResourceUtils.getString(context, R.string.aapproval_notification_list_agreed));
                } else {
                    statusText.setText(ResourceUtils.getString(context, R.string.approval_notification_list_agreed_cc));
                }
                break;
            }
            case "rejected":
                statusText.setText(ResourceUtils.getString(context, R.string.approval_notification_rejected));
                break;
            case "someone_accepted": {
                User user = UserManager.getInstance().getUserInfoByName(operator, false, false);
                String nickName = "";
                if (user != null)
                    nickName = user.getNickName();
                statusText.setText(ResourceUtils.getString(statusText.getContext(), R.string.approval_notification_hint_so_agreed, nickName));
                break;
            }
            default:
                break;
        }

    }


    /**
     * Appends the new messages and redraws the whole list; the null branch would adopt the
     * caller's list itself.
     */
    public void addData(List<ChatMessage> items) {
        if (null == this.items) {
            this.items = items;
            notifyDataSetChanged();
        } else {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes each notice whose workflow id equals id. Stepping i back after a removal makes the
     * loop re-check the element that slid into the freed slot: with ids [a, x, x], removing index
     * 1 re-checks index 1 and finds the second x.
     */
    public void deleteItemById(String id) {
        for (int i = 0; i < items.size(); i++) {
            currentInfo = items.get(i).getApprovalNoticeInfo();
            if (TextUtils.equals(currentInfo.getWorkflowid(), id)) {
                items.remove(i);
                notifyItemRemoved(i--);
            }
        }
    }

    /**
     * Removes entries whose sequence number matches seqNO and reports each removal at its index.
     */
    public void deleteItemBySeqNO(Long seqNO) {
        for (int i = 0; i < items.size(); i++) {
            if (seqNO == items.get(i).getmSeqNO()) {
                items.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (null == items) return 0;
        else return items.size();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ApprovalViewHolder viewHolder = (ApprovalViewHolder) holder;
        ChatMessage item = items.get(position);
        new com.google.gson.Gson();
        currentInfo = item.getApprovalNoticeInfo();
        GlideImageManager.getInstance().displayUserAvatar(item.getApprovalNoticeInfo().getAuthor(), viewHolder.applicantAvatar);

        // When no workflow definition is found, binding stops after the avatar. The texts are
        // cleared, the action and status areas are hidden, and the tags point at this notice.
        BaseWorkflow baseWorkflow = WorkflowManager.Companion.getInstance().getBaseWorkflowById(currentInfo.getWorkflowdefineid());
        if (baseWorkflow == null) {
            viewHolder.applicantName.setText("");
            viewHolder.typeNameText.setText("");
            viewHolder.timeText.setText(TimeUtils2.getDisplayTime(context, item.getTimestamp()));
            viewHolder.contentLayout.setVisibility(View.GONE);
            viewHolder.statusText.setVisibility(View.GONE);
            viewHolder.detailsList.setAdapter(null);
            viewHolder.itemView.setTag(item);
            viewHolder.agreeButton.setTag(currentInfo);
            viewHolder.rejectButton.setTag(currentInfo);
            return;
        }
        // From here the workflow definition is known, so the row gets the full layout.
        String title = baseWorkflow.getName();
        User user = UserManager.getInstance().getUserInfoByName(currentInfo.getAuthor(), false, false);
        String nickName = "";
        if (user != null)
            nickName = user.getNickName();
        // The format string receives the applicant's nickname and the workflow name as its two
        // arguments; an unknown applicant contributes an empty nickname.
        String notificationTitle = String.format(ResourceUtils.getString(context, R.string.workflow_list_title), nickName, title);
        viewHolder.applicantName.setText(notificationTitle);
        viewHolder.timeText.setText(TimeUtils2.getDisplayTime(context, item.getTimestamp()));
        viewHolder.typeNameText.setText(title);
        // The workspace drawable is passed as the default image for the workflow icon.
        GlideImageManager.getInstance().displayImage(baseWorkflow.getIconUrl(), R.drawable.ic_workspace_selected, viewHolder.typeIcon);

        // Only "processing" shows the action area; any other status hides it and shows the status
        // line instead.
        String status = currentInfo.getStatus();
        if (!status.equals("processing")) {
            viewHolder.contentLayout.setVisibility(View.GONE);
            viewHolder.statusText.setVisibility(View.VISIBLE);
            String author = currentInfo.getAuthor(), operator = currentInfo.getOperator();
            updateStatusText(viewHolder.statusText, currentInfo.getStatus(), author, operator);
        } else {
            viewHolder.contentLayout.setVisibility(View.VISIBLE);

            // Document approval with signature offers a single sign-and-authorize button, so
            // reject is hidden. Other workflows make it visible again, which matters because
            // holders are reused between rows.
            if (baseWorkflow.isDocApprovalAndSignature()) {
                viewHolder.agreeButton.setText(R.string.sign_and_authorize);
                viewHolder.rejectButton.setVisibility(View.GONE);
            } else {
                viewHolder.agreeButton.setText(ResourceUtils.getString(context, R.string.approval_agree));
                viewHolder.rejectButton.setVisibility(View.VISIBLE);
            }
            viewHolder.statusText.setVisibility(View.GONE);
        }

        // A new layout manager and details adapter are made on every bind, so the nested list
        // shows only this notice's data map, which is cast from the notice's data.
        viewHolder.detailsList.setLayoutManager(new LinearLayoutManager(context));
        String workflowType = currentInfo.getWorkflowdefineid();
        LinkedTreeMap data = (LinkedTreeMap) currentInfo.getData();
        ApprovalListDetailsAdapter detailsAdapter = new ApprovalListDetailsAdapter(context, data, workflowType);
        viewHolder.detailsList.setAdapter(detailsAdapter);
        detailsAdapter.notifyDataSetChanged();
        detailsAdapter.setClickListener((view) -> clickContentView(viewHolder, view));
        detailsAdapter.setContentOnLongClickListener((view) -> longClickContentView(viewHolder, view));

        // The listeners are shared by all rows and tell rows apart only by these tags.
        viewHolder.itemView.setTag(item);
        viewHolder.agreeButton.setTag(currentInfo);
        viewHolder.rejectButton.setTag(currentInfo);
        viewHolder.itemView.setOnClickListener(clickListener);
        viewHolder.agreeButton.setOnClickListener(agreeClickListener);
        viewHolder.rejectButton.setOnClickListener(rejectClickListener);
        viewHolder.itemView.setOnLongClickListener(longClickListener);
        // Displaying a received unread message counts as reading it: the flag changes on the
        // message object and the event lets other parts react. Sent messages, and rows that took
        // the early return above, never reach this.
        if ("recv_message".equals(item.getDir()) && item.getReadStatus().equals("unread")) {
            item.setReadStatus("read");
            EventBus.getDefault().post(new ChatMessageEvent((item)));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ApprovalViewHolder(
                LayoutInflater.from(context)
                        .inflate(R.layout.item_approval_notification, parent, false));
    }

    /**
     * A null list is logged and ignored, keeping the current rows.
     */
    public void refreshData(List<ChatMessage> items) {
        if (null == items) {
            Log.w("ApprovalListAdapter", "ApprovalList is null cancel update");
            return;
        }
        if (null == this.items) {
            this.items = items;
        } else {
            this.items.clear();
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setContentOnLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setOnAgreeClickListener(View.OnClickListener agreeClickListener) {
        this.agreeClickListener = agreeClickListener;
    }

    public void setOnRejectCLickListener(View.OnClickListener rejectClickListener) {
        this.rejectClickListener = rejectClickListener;
    }
}
