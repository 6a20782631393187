/*
 * Shows workflow approval entries in a RecyclerView: each row has the author's avatar, a title
 * built from the author's nickname and the workflow name, the update time, a colored status label
 * and a nested list of detail fields. After the entries comes one trailing footer row that reports
 * loading state. refreshData replaces the data and addData appends to it. Both add a blank footer
 * bean back at the end of the adapter's own list, and getItemViewType treats the last position as
 * the footer. notifyLoadStatusChanged stores the footer state and rebinds that last row. Row taps,
 * including taps inside the nested details list, reach the listener given to setClickListener,
 * with the row's bean as the view tag.
 */
package ak.im.ui.view;

import ak.im.module.ApprovalListBean;
import ak.im.module.BaseWorkflow;
import ak.im.module.User;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.WorkflowManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;
import ak.im.utils.ContextStringUtils;
import ak.im.utils.TimeUtils2;
import ak.view.CircleImageView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.internal.LinkedTreeMap;

import carrot.chat.com.R;

import java.util.ArrayList;
import java.util.List;

public class ApprovalListAdapter extends RecyclerView.Adapter {
    /**
     * Holds the footer's only text view; onBindViewHolder sets its text from loadStatus.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView footerText;

        FooterViewHolder(View itemView) {
            super(itemView);
            footerText = itemView.findViewById(R.id.tv_footer);
        }
    }
    /**
     * Caches the views of one approval row; rootView is the whole row and carries both the click
     * listener and the bean tag.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        CircleImageView avatarImage;
        TextView operateText;
        TextView applyTimeText;
        RecyclerView detailList;
        TextView statusText;
        View rootView;

        ItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            avatarImage = (CircleImageView) itemView.findViewById(R.id.img_apply_avatar);
            operateText = (TextView) itemView.findViewById(R.id.tv_operate);
            applyTimeText = itemView.findViewById(R.id.tv_apply_time);
            detailList = (RecyclerView) itemView.findViewById(R.id.rvApprovalDetails);
            statusText = (TextView) itemView.findViewById(R.id.tv_approval_status);
        }
    }

    /**
     * The adapter's own list of entries; once it is non-empty it ends with footerBean, so
     * getItemCount includes the footer.
     */
    private List<ApprovalListBean.WorkflowlistBean> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Footer state read at bind time: -1 shows empty text, 1 shows a loading message and 2 shows a
     * load-complete message.
     */
    private int loadStatus = -1;
    /**
     * One blank bean, created lazily and reused as the footer entry on every refresh or append.
     */
    private ApprovalListBean.WorkflowlistBean footerBean;
    /**
     * Supplied by the caller and read only in setStatusText.
     */
    private String currentUser;
    /**
     * Set through setClickListener and attached to a row when it is bound, so a row keeps the
     * listener it had until it is bound again.
     */
    private View.OnClickListener clickListener;

    public ApprovalListAdapter(Context context, String currentUser, List<ApprovalListBean.WorkflowlistBean> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.currentUser = currentUser;
        // With a null list nothing is stored: items stays null and the adapter reports zero rows
        // until refreshData or addData receives a list.
        refreshData(items);
    }

    /**
     * Appends the footer bean only to a non-empty list, so an empty result shows no footer row.
     */
    private void addFooter() {
        if (footerBean == null) {
            footerBean = new ApprovalListBean.WorkflowlistBean();
        }
        if (items.size() == 0) {
            Log.w("ApprovalListAdapter", "empty do not add footer");
            return;
        }
        if (items.get(items.size() - 1) == null) {
            Log.w("ApprovalListAdapter", "had bottom do not add repeat");
            return;
        }
        items.add(footerBean);
    }

    /**
     * Forwards a tap from the nested details list to the row itself, so taps anywhere in the row
     * reach the same listener with the same bean tag; the tapped view v is not used.
     */
    private static void performItemClick(ItemViewHolder viewHolder, View v) {
        viewHolder.rootView.performClick();
    }

    /**
     *
     * @param status 工作流状态
     * @param statusText 状态文本控件
     */
    private void setStatusText(String status, TextView statusText) {
        // An unknown status goes to the default case, so the raw status string is shown and the
        // text color is left as it was.
        String result = status;
        switch (status) {
            case "processing":  // 处理中
                statusText.setTextColor(ContextCompat.getColor(statusText.getContext(), R.color.yellow_64));
                if ("processing".equals(currentUser)) {
                    result = ContextStringUtils.getString(statusText.getContext(), R.string.workflow_list_wait_my_approval);
                } else {
                    result = ContextStringUtils.getString(statusText.getContext(), R.string.workflow_list_wait_for_approval);
                }
                break;
            case "accepted":    // 已通过
                statusText.setTextColor(ContextCompat.getColor(statusText.getContext(), R.color.green_68));
                result = ContextStringUtils.getString(statusText.getContext(), R.string.workflow_list_accepted);
                break;
            case "rejected":    // 已拒绝
                statusText.setTextColor(ContextCompat.getColor(context, R.color.red_f4));
                result = ContextStringUtils.getString(statusText.getContext(), R.string.workflow_list_reject);
                break;
            case "canceled":    // 已撤回
                statusText.setTextColor(ContextCompat.getColor(context, R.color.gray_99));
                result = ContextStringUtils.getString(statusText.getContext(), R.string.workflow_list_withdraw);
                break;
            default:
        }
        statusText.setText(result);
    }

    /**
     * 添加数据
     * @param newItems 新添加的数据
     */
    public void addData(List<ApprovalListBean.WorkflowlistBean> newItems) {
        if (newItems == null) {
            Log.w("ApprovalListAdapter","ApprovalList is null cancel update");
            return;
        }
        // The adapter keeps a copy of the first list; the footer and later additions go into that copy.
        if (items == null) {
            items = new ArrayList<>(newItems);
            addFooter();
            notifyDataSetChanged();
            return;
        }
        // Drops the last entry, which is the footer, before appending; an empty list has none. The
        // footer is then added back at the end. For example, 10 items plus a footer gives a count of
        // 11, so pos is 10; adding 5 gives 15, and the footer makes 16.
        int pos = getItemCount() - 1;
        if (pos >= 0) {
            items.remove(pos);
        }
        items.addAll(newItems);
        addFooter();
        notifyDataSetChanged();
    }

    /**
     * 删除指定工作流
     * @param workflowId 工作流 id
     */
    public void deleteItemById(String workflowId) {
        // Scans the list by workflow id; each matching entry is removed and its position is
        // reported with an item-removed notification.
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).getWorkflowid(), workflowId)) {
                items.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * 返回不同view 类型
     * @param position 位置
     * @return 最后一项为底部返回 2, 其余返回 1
     */
    @Override
    public int getItemViewType(int position) {
        // The last position is always treated as the footer, which depends on items ending with
        // footerBean. For example, with 10 entries plus the footer, position 10 returns 2 and
        // positions 0 to 9 return 1.
        if (position == getItemCount() - 1) {
            return 2;
        }
        return 1;
    }

    /**
     * 通知加载状态回调
     * @param status 通知加载状态
     */
    public void notifyLoadStatusChanged(int status) {
        loadStatus = status;
        // Only the last row, the footer, is rebound, and it picks up the new loadStatus in
        // onBindViewHolder.
        notifyItemChanged(getItemCount() - 1);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (1 == type) {
            final ItemViewHolder viewHolder = (ItemViewHolder) holder;

            ApprovalListBean.WorkflowlistBean bean = items.get(position);
            GlideImageManager.getInstance().displayUserAvatar(bean.getAuthor(), viewHolder.avatarImage);

            // If the workflow definition or the author's user record is not found, the matching
            // part of the title format is filled with an empty string.
            BaseWorkflow baseWorkflow = WorkflowManager.Companion.getInstance().getBaseWorkflowById(bean.getWorkflowdefineid());
            String wfName = "";
            if (baseWorkflow != null) {
                wfName = baseWorkflow.getName();
            }
            User user = UserManager.getInstance().getUserInfoByName(bean.getAuthor(), false, false);
            String name = "";
            if (user != null) {
                name = user.getNickName();
            }

            String title = String.format(ContextStringUtils.getString(context, R.string.workflow_list_title), name, wfName);
            viewHolder.operateText.setText(title);

            String time = TimeUtils2.getDisplayTime(context, bean.getUpdateTime());
            viewHolder.applyTimeText.setText(time);

            setStatusText(bean.getStatus(), viewHolder.statusText);
            // A new layout manager and a new details adapter are created on every bind, so a
            // recycled row never shows the previous bean's fields. The details adapter is built
            // from the bean's data map, cast to LinkedTreeMap, and from the workflow definition
            // id.
            viewHolder.detailList.setLayoutManager(new LinearLayoutManager(context));
            String wfId = items.get(position).getWorkflowdefineid();
            LinkedTreeMap details = (LinkedTreeMap) items.get(position).getData();

            ApprovalListDetailsAdapter detailAdapter = new ApprovalListDetailsAdapter(context, details, wfId);
            viewHolder.detailList.setAdapter(detailAdapter);
            detailAdapter.notifyDataSetChanged();
            detailAdapter.setClickListener(v -> performItemClick(viewHolder, v) );
            // With the bean as the tag, the shared click listener can tell which entry was tapped.
            viewHolder.rootView.setTag(bean);
            viewHolder.rootView.setOnClickListener(clickListener);
        } else {
            FooterViewHolder viewHolder = (FooterViewHolder) holder;
            // Any loadStatus other than -1, 1 or 2 leaves the footer text as it was last set.
            if (loadStatus == -1) {
                viewHolder.footerText.setText("");
            } else if (1 == loadStatus) {
                viewHolder.footerText.setText(ContextStringUtils.getString(context, R.string.loading));
            } else if (2 == loadStatus) {
                viewHolder.footerText.setText(ContextStringUtils.getString(context, R.string.load_complete));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (1 == viewType) {
            // Row layouts are inflated against the parent so their layout params apply; the footer
            // layout is inflated without a parent.
            return new ItemViewHolder(inflater.inflate(R.layout.item_oa_approval, viewGroup, false));
        } else {
            return new FooterViewHolder(inflater.inflate(R.layout.recycler_view_footer, null));
        }
    }

    /**
     * 刷新数据
     * @param newItems 新数据
     */
    public void refreshData(List<ApprovalListBean.WorkflowlistBean> newItems)  {
        if (newItems == null) {
            Log.w("ApprovalListAdapter", "ApprovalList is null cancel update");
            return;
        }
        // A copy of the first list becomes the adapter's own list. Later refreshes copy into it
        // instead of replacing it, and the footer is appended again afterwards.
        if (items == null) {
            items = new ArrayList<>(newItems);
        } else {
            items.clear();
            items.addAll(newItems);
        }
        addFooter();
        notifyDataSetChanged();
    }

    /**
     * 设置监听
     * @param listener 监听
     */
    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }
}
