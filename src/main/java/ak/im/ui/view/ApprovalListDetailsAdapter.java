/*
 * Turns one approval's data map into label and value rows for a nested RecyclerView. buildDetails
 * looks up the workflow definition by id and keeps only the data keys that match a defined field,
 * in the definition's field order. It converts each value by field type: a user id becomes a
 * nickname, a department id a department name, and a datetime a formatted date. It skips the cc
 * key and attachment fields. The results go into the parallel lists keys and values, which
 * onBindViewHolder reads by position. Click and long-click listeners are stored by setters and
 * attached when rows are bound.
 */
package ak.im.ui.view;

import ak.im.module.BaseField;
import ak.im.module.BaseWorkflow;
import ak.im.module.OrganizationBean;
import ak.im.module.User;
import ak.im.sdk.manager.WorkflowManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.EnterpriseManager;
import ak.im.utils.Log;
import ak.im.utils.ContextStringUtils;
import ak.im.utils.TimeUtils2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.internal.LinkedTreeMap;

import carrot.chat.com.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ApprovalListDetailsAdapter extends RecyclerView.Adapter {
    private LinkedTreeMap details;
    private Context context;
    private LayoutInflater inflater;
    /**
     * keys and values are parallel lists: entry i of each forms row i, and every keys entry
     * already ends with ": ".
     */
    private List<String> keys = new ArrayList<>();
    private List<String> values = new ArrayList<>();
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private String workflowId;

    /**
     *
     * @param context 上下文引用
     * @param detailData 详细审批数据
     * @param workflowId 工作流 ID
     */
    public ApprovalListDetailsAdapter(Context context, LinkedTreeMap detailData, String workflowId) {
        this.context = context;
        this.workflowId = workflowId;
        inflater = LayoutInflater.from(context);
        refreshData(detailData);
    }

    /**
     * Returns an empty string when no user record is found for the id.
     */
    private String getUserNickname(String id) {
        String display = "";
        User user = UserManager.getInstance().getUserInfoByName(id,false, false);
        if (user != null) {
            display = user.getNickName();
        }
        return display;
    }

    /**
     * @param detailData 审批数据
     */
    private void buildDetails(LinkedTreeMap detailData) {
        BaseWorkflow baseWorkflow = WorkflowManager.Companion.getInstance().getBaseWorkflowById(workflowId);
        LinkedTreeMap treeMap = new LinkedTreeMap();
        // If the workflow definition or its field map is missing, the method returns before keys
        // and values are cleared, so they keep whatever they held.
        if (baseWorkflow == null) {
            return;
        }
        LinkedHashMap<String, BaseField> fieldMap = baseWorkflow.getFields();
        if (fieldMap == null) {
            return;
        }

        // The filtered map is filled in field-definition order, and Gson's LinkedTreeMap iterates
        // in insertion order, so rows follow the definition's order rather than the raw data's
        // order.
        for (BaseField field : fieldMap.values()){
            if (detailData.containsKey(field.getId())) {
                treeMap.put(field.getId(), detailData.get(field.getId()));
            }
        }

        keys.clear();
        values.clear();
        for (Object o : treeMap.keySet()) {
            // 获取值
            Object obj = treeMap.get(o);
            String value;
            // Gson reads JSON numbers into a LinkedTreeMap as Double. Whole numbers are cast to long
            // to drop the ".0": 1700000000000.0 becomes "1700000000000", while 2.7 stays "2.7".
            if (obj instanceof Double && ((Double) obj) % 1 == 0) {
                long longValue = ((Double) obj).longValue();
                value = Long.toString(longValue);
            } else {
                value = obj == null ? "" : obj.toString();
            }

            // The field's display name and type come from the workflow manager; a field it does
            // not know gets an empty title and an empty type.
            BaseField baseField = WorkflowManager.Companion.getInstance().
                    getBaseFieldByWorkflowIdAndFieldId(workflowId, (String) o);
            String title = "";
            if (baseField != null) {
                title = baseField.getName();
            }

            // 获取字段类型
            String type = "";
            if (baseField != null) {
                type = baseField.getType();
            }

            // 抄送字段
            if (TextUtils.equals(o.toString(), "cc")) {
                continue;
            }

            // 附件字段
            if (TextUtils.equals(type, "attachment")) {
                continue;
            }

            // Null is turned into an empty string because switching on a null String throws
            // NullPointerException.
            if(type == null) {
                type = "";
            }

            switch (type) {
                case "user":
                    value = getUserNickname(value);
                    break;
                // A department id that cannot be found becomes an empty value.
                case "department":
                    OrganizationBean organizationBean = EnterpriseManager.getInstance().getOrganizationById(value);
                    if (organizationBean != null) {
                        value = organizationBean.mDepartment;
                    } else {
                        value = "";
                    }
                    break;
                case "datetime":
                    if (TextUtils.isEmpty(value)) {
                        break;
                    }
                    // The value must be integer text, which is why the Double-to-long step above
                    // matters: an unconverted "1700000000000.0" would make parseLong throw
                    // NumberFormatException.
                    long time = Long.parseLong(value);
                    value = TimeUtils2.getDate(time, ContextStringUtils.getString(context, R.string.yyyy_mm_dd_hh_mm));
                    break;
                default:
            }

            // For example, a field named "Reason" produces the key "Reason: ", and an unknown
            // field produces just ": ".
            keys.add(title + ": ");
            values.add(value);
        }
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DetailViewHolder viewHolder = (DetailViewHolder) holder;

        viewHolder.keyText.setText(keys.get(position));
        viewHolder.valueText.setText(values.get(position));
        // The tag is the whole keys list, not this row's own key, so a listener that reads the tag
        // gets every label.
        viewHolder.rootView.setTag(keys);
        viewHolder.rootView.setOnClickListener(clickListener);
        viewHolder.rootView.setOnLongClickListener(longClickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new DetailViewHolder(inflater.inflate(R.layout.item_approval_detail, viewGroup,false));
    }

    public static class DetailViewHolder extends RecyclerView.ViewHolder {
        TextView keyText;
        TextView valueText;
        View rootView;
        DetailViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            keyText = (TextView) itemView.findViewById(R.id.tv_approval_key);
            valueText = (TextView) itemView.findViewById(R.id.tv_approval_value);
        }
    }

    /**
     * 刷新数据
     * @param newItems 新数据
     */
    public void refreshData(LinkedTreeMap newItems)  {
        if (newItems == null) {
            Log.w("ApprovalListDetailsAdapter", "ApprovalDetails is null cancel update");
            return;
        }
        if (details == null) {
            details = newItems;
        } else {
            details.clear();
            details = newItems;
        }
        // Rows are rebuilt from newItems, but no change notification is sent here;
        // ApprovalListAdapter calls notifyDataSetChanged after attaching this adapter.
        buildDetails(newItems);
    }

    /**
     * 设置点击监听
     * @param listener 点击监听
     */
    public void setClickListener(View.OnClickListener listener) {
        // Both listeners are read when rows are bound, so they reach only rows bound after the
        // setter is called.
        clickListener = listener;
    }

    /**
     * 设置长按监听
     * @param listener 长按监听
     */
    public void setContentOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

}
