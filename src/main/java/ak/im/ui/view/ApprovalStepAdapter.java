/*
 * Renders an approval workflow's operation records as a vertical timeline of RecyclerView rows.
 * Each row shows the operator's avatar, name, optional signature image, colored action label, time
 * and reason. When the last record names a next operator, getItemCount adds one row, and
 * onBindViewHolder synthesizes a "processing" record for that person so the pending step follows
 * the finished ones. applyOperateStyle maps each record's operate code to a color and label, and
 * the "accept" label depends on docApprovalAndSignature.
 */
package ak.im.ui.view;

import ak.im.module.ApprovalDetailsBean;
import ak.im.module.User;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.ResourceUtils;
import ak.im.utils.TimeUtils2;
import ak.view.CircleImageView;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import carrot.chat.com.R;

import java.util.ArrayList;
import java.util.List;

public class ApprovalStepAdapter extends RecyclerView.Adapter {

    /**
     * Caches the views of one item_oprator_step row; topLine and bottomLine are the connector
     * segments above and below the avatar, and onBindViewHolder hides them at the timeline's ends.
     */
    public static class ApprovalStepViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatarView;
        ImageView signatureView;
        TextView operateView;
        TextView operatorNameView;
        TextView timeView;
        TextView reasonView;
        View itemView;
        View topLine;
        View bottomLine;

        ApprovalStepViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.avatarView = (CircleImageView) itemView.findViewById(R.id.img_apply_avatar);
            this.signatureView = (ImageView) itemView.findViewById(R.id.ivSignature);
            this.operateView = (TextView) itemView.findViewById(R.id.tv_operate);
            this.operatorNameView = (TextView) itemView.findViewById(R.id.tv_operate_name);
            this.timeView = (TextView) itemView.findViewById(R.id.tv_apply_time);
            this.reasonView = (TextView) itemView.findViewById(R.id.tv_reason);
            this.topLine = itemView.findViewById(R.id.line_top);
            this.bottomLine = itemView.findViewById(R.id.line_bottom);
            this.topLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            this.bottomLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private Context context;

    private List<ApprovalDetailsBean.WorkflowBean.OpRecordBean> steps = new ArrayList<ApprovalDetailsBean.WorkflowBean.OpRecordBean>();

    /**
     * Picks between the "signed" and "agree" labels for "accept" records; it is set at
     * construction or through setDocApprovalAndSignature.
     */
    private boolean docApprovalAndSignature = false;
    private LayoutInflater inflater;
    private View.OnClickListener avatarClickListener;
    private View.OnClickListener commentCheckListener;

    public ApprovalStepAdapter(Context context, List<ApprovalDetailsBean.WorkflowBean.OpRecordBean> steps,
                               boolean docApprovalAndSignature) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.docApprovalAndSignature = docApprovalAndSignature;
        refreshData(steps);
    }

    /**
     * Sets both color and text on every call, so a recycled row never keeps the previous record's
     * style. "create" gets gray with an empty label, "forward" and "accept" green, "reject" red,
     * "cancel" gray, and "processing" or any unknown code yellow with the under-approval label.
     * operate must not be null, because switching on a null String throws NullPointerException.
     */
    private void applyOperateStyle(String operate, TextView operateView) {
        Context ctx = operateView.getContext();
        String operateTxt = "";
        switch (operate) {
            case "create":
                operateView.setTextColor(ContextCompat.getColor(context, R.color.gray_99));
                break;
            case "forward":
                operateView.setTextColor(ContextCompat.getColor(ctx, R.color.green_68));
                operateTxt = ResourceUtils.getString(operateView.getContext(), R.string.operate_agree);
                break;
            case "reject":
                operateView.setTextColor(ContextCompat.getColor(context, R.color.red_f4));
                operateTxt = ResourceUtils.getString(operateView.getContext(), R.string.operate_reject);
                break;
            case "accept":
                operateView.setTextColor(ContextCompat.getColor(ctx, R.color.green_68));
                if (docApprovalAndSignature)
                    operateTxt = ResourceUtils.getString(operateView.getContext(), R.string.operate_had_sign);
                else
                    operateTxt = ResourceUtils.getString(operateView.getContext(), R.string.operate_agree);
                break;
            case "cancel":
                operateView.setTextColor(ContextCompat.getColor(context, R.color.gray_99));
                operateTxt = ResourceUtils.getString(operateView.getContext(), R.string.opeate_undo);
                break;
            case "processing":
                operateView.setTextColor(ContextCompat.getColor(ctx, R.color.yellow_64));
                operateTxt = ResourceUtils.getString(ctx, R.string.under_approval);
                break;
            default:
                operateView.setTextColor(ContextCompat.getColor(ctx, R.color.yellow_64));
                operateTxt = ResourceUtils.getString(ctx, R.string.under_approval);
                break;
        }
        operateView.setText(operateTxt);
    }

    /**
     * Returns one more than the record count when the last record has a non-empty next operator,
     * reserving a row for the pending step. For example, three records whose last one names a next
     * operator give four rows, and an empty list gives zero.
     */
    @Override
    public int getItemCount() {
        int size = 0;
        if (steps.size() > 0) {
            ApprovalDetailsBean.WorkflowBean.OpRecordBean op = steps.get(steps.size() - 1);
            if (!TextUtils.isEmpty(op.getNextoperator()))
                size = steps.size() + 1;
            else
                size = steps.size();
        }
        return size;
    }

    public void initCommentCheckListener(View.OnClickListener commentCheckListener) {
        this.commentCheckListener = commentCheckListener;
    }

    public boolean isDocApprovalAndSignature() {
        return docApprovalAndSignature;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ApprovalStepViewHolder approvalHolder = (ApprovalStepViewHolder) holder;
        // The first row gets no line above it and the last row, which may be the synthesized
        // pending row, gets none below. Both branches set visibility because holders are reused
        // across positions.
        if (position == 0) {
            approvalHolder.topLine.setVisibility(View.GONE);
        } else {
            approvalHolder.topLine.setVisibility(View.VISIBLE);
        }
        if (position == getItemCount() - 1) {
            approvalHolder.bottomLine.setVisibility(View.GONE);
        } else {
            approvalHolder.bottomLine.setVisibility(View.VISIBLE);
        }
        ApprovalDetailsBean.WorkflowBean.OpRecordBean step = null;
        // position equals steps.size() only for the extra row counted by getItemCount, and that
        // row exists only when steps is non-empty. So position - 1 indexes the last real record,
        // whose next operator becomes this row's operator.
        if (position == steps.size()) {
            step = new ApprovalDetailsBean.WorkflowBean.OpRecordBean();
            step.setOperator(steps.get(position - 1).getNextoperator());
            step.setNextoperator("");
            step.setOperate("processing");
            step.setReason("");
            step.setOperatetime("");
        } else {
            step = steps.get(position);
        }

        GlideImageManager.getInstance().displayUserAvatar(step.getOperator(), approvalHolder.avatarView);
        User user = UserManager.getInstance().getUserInfoByName(step.getOperator(), false, false);
        // The record is stored as the avatar's tag so the shared click listener can tell which
        // step, real or synthesized, was tapped.
        approvalHolder.avatarView.setOnClickListener(avatarClickListener);
        approvalHolder.avatarView.setTag(step);

        // The name stays empty when no user info is found for the operator, and the current user's
        // own row shows the operate_me string instead of a nickname.
        String operatorName = "";
        if (user != null) {
            operatorName = user.getNickName();
            if (TextUtils.equals(UserManager.getInstance().getUserMe().getName(), user.getName())) {
                operatorName = ResourceUtils.getString(context, R.string.operate_me);
            }
        }
        // Only the first row's name is inserted into the operate_title format string.
        if (position==0) {
            operatorName = String.format(ResourceUtils.getString(context, R.string.operate_title), operatorName);
            approvalHolder.operatorNameView.setText(operatorName);
        } else {
            approvalHolder.operatorNameView.setText(operatorName);
        }

        String signatureImgKey = step.getSignatureImgKey();

        // Hidden when the key is empty, so a reused row never shows another record's signature.
        if (!TextUtils.isEmpty(signatureImgKey)) {
            approvalHolder.signatureView.setVisibility(View.VISIBLE);
            GlideImageManager.getInstance().displayImage(signatureImgKey, R.color.image_loading, approvalHolder.signatureView);
        } else {
            approvalHolder.signatureView.setVisibility(View.GONE);
        }

        applyOperateStyle(step.getOperate(), approvalHolder.operateView);

        String time = step.getOperatetime();
        // A non-empty time must be a decimal number string, since Long.parseLong throws
        // NumberFormatException otherwise; the synthesized row's empty time shows nothing.
        if (!TextUtils.isEmpty(time)) {
            approvalHolder.timeView.setText(TimeUtils2.getMDHM(Long.parseLong(time)));
        } else {
            approvalHolder.timeView.setText("");
        }
        approvalHolder.reasonView.setText(step.getReason());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ApprovalStepViewHolder(inflater.inflate(R.layout.item_oprator_step, parent, false));
    }

    /**
     * The list passed earlier is emptied, not copied, before the new list is held by reference,
     * and no change notification is sent, so callers must notify the adapter themselves.
     */
    public void refreshData(List<ApprovalDetailsBean.WorkflowBean.OpRecordBean> steps) {
        this.steps.clear();
        this.steps = steps;
    }

    public void setAvatarOnClickListenter(View.OnClickListener avatarClickListener) {
        this.avatarClickListener = avatarClickListener;
    }

    public void setDocApprovalAndSignature(boolean docApprovalAndSignature) {
        this.docApprovalAndSignature = docApprovalAndSignature;
    }

}
