/*
 * Shows one approval's submitted values as label/value rows in a RecyclerView. The constructor
 * passes the raw detail map to refreshData, which ignores a null map and otherwise rebuilds two
 * parallel lists, labels and values, through populateItems. onBindViewHolder reads both lists at
 * the same position and getItemCount uses the size of labels, so the two lists must always grow
 * together. Which fields appear, in what order, and under which name and type all come from the
 * workflow definition looked up by workflowId, not from the detail map. refreshData sends no
 * change notification itself.
 */
package ak.im.ui.view;

import carrot.chat.com.R;

import ak.im.module.BaseField;
import ak.im.module.BaseWorkflow;
import ak.im.module.OrganizationBean;
import ak.im.module.User;
import ak.im.module.UserField;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.WorkflowManager;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ApprovalDetailsAdapter extends RecyclerView.Adapter{

    private List<String> labels = new ArrayList<>();
    private List<String> values = new ArrayList<>();
    private String workflowId;
    private LayoutInflater inflater;
    private Context context;
    private LinkedTreeMap approvalDetails;

    public ApprovalDetailsAdapter(Context context, LinkedTreeMap approvalDetails,  String workflowId) {
        this.context = context;
        this.workflowId = workflowId;
        inflater = LayoutInflater.from(context);
        // A null map leaves both lists empty, so the adapter starts with no rows.
        refreshData(approvalDetails);
    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ApprovalViewHolder(inflater.inflate(R.layout.item_approval_in_details, parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ApprovalViewHolder approvalViewHolder = (ApprovalViewHolder) holder;
        approvalViewHolder.keyText.setText(labels.get(position));
        approvalViewHolder.valueText.setText(values.get(position));
        approvalViewHolder.itemRoot.setTag(labels);
    }


    @Override
    public int getItemCount() {
        return labels.size();
    }


    private String getUserNickName(String jid){
        User user = UserManager.getInstance().getUserInfoByName(jid,false,false);
        return user != null?user.getNickName():"";
    }

    /**
     * Works in two passes: first it copies, in the workflow's field order, every non-user field
     * that has an entry in approvalDetails; then it formats each copied value and appends a row.
     * It returns early, without clearing the lists, if the workflow or its field map is missing,
     * so rows from an earlier call stay on screen.
     */
    private void populateItems(LinkedTreeMap approvalDetails){
        WorkflowManager workflowManager = WorkflowManager.Companion.getInstance();
        BaseWorkflow myWorkflow = workflowManager.getBaseWorkflowById(workflowId);
        // LinkedTreeMap keeps insertion order, so rows follow the order of the workflow's fields
        // rather than the order of the detail map.
        LinkedTreeMap map = new LinkedTreeMap();
        if(myWorkflow == null){
            return;
        }
        LinkedHashMap<String, BaseField> fields = myWorkflow.getFields();
        if(fields == null)
            return;
        for(BaseField f:fields.values()){
            // UserField entries never become rows.
            if(f instanceof UserField){
                continue;
            }
            if(approvalDetails.containsKey(f.getId() ))
                map.put(f.getId(), approvalDetails.get(f.getId()));
        }
        // The lists are cleared only after both lookups succeed.
        labels.clear();
        values.clear();

        for(Object key: map.keySet()){
            String s;
            Object o = map.get(key);
            // Gson reads JSON numbers as Double. Whole numbers drop the ".0": 1.7E12 shows as
            // "1700000000000", while 3.9 stays "3.9".
            if(o instanceof Double && ((Double) o) % 1 == 0) {
                s = Long.toString(((Double) o).longValue());
            }else{
                s = o == null ? "" : o.toString();
            }
            // The field is looked up again by id to get its display name and type; if it is
            // missing, name and type are empty, so the raw value is shown under the label ": ".
            BaseField f = workflowManager.getBaseFieldByWorkflowIdAndFieldId(workflowId,(String) key);
            String name = f !=null?f.getName():"";
            String type = f != null?f.getType():"";
            // The "cc" key and attachment fields are filtered out here and produce no row.
            if(!TextUtils.equals(key.toString(), "cc") &&
                    !TextUtils.equals(type, "attachment")) {
                // A switch on a null String throws NullPointerException, so a null type is turned
                // into "" first and falls through to the plain value.
                if (type == null) type = "";
                switch (type) {
                    case "user": {
                        // The value is treated as a user jid; an unknown user shows as an empty
                        // string.
                        s = getUserNickName(s);
                        break;
                    }
                    case "department": {
                        // The value is treated as an organization id; an unknown id shows as an
                        // empty department.
                        OrganizationBean bean = ak.im.sdk.manager.EnterpriseManager.getInstance().getOrganizationById(s);
                        String dept = "";
                        if (bean != null)
                            dept = bean.mDepartment;
                        s = dept;
                        break;
                    }
                    case "datetime":{
                        // A null value keeps s as "". Otherwise s is parsed as epoch milliseconds,
                        // which relies on the whole-number step above: 1.7E12 becomes
                        // "1700000000000" and parses, while a fractional "3.9" makes
                        // Long.parseLong throw NumberFormatException.
                        if (o == null) break;
                        s = ak.im.utils.TimeUtils2.getDate(Long.parseLong(s), ResourceUtils.getString(context, R.string.yyyy_mm_dd_hh_mm));
                        break;
                    }
                }
                // Label and value are appended together so that both lists stay the same length.
                this.labels.add(name+": ");
                this.values.add(s);
            }
        }
    }

    public void refreshData(LinkedTreeMap approvalDetails){
        if (approvalDetails==null){
            Log.w("ApprovalListDetailsAdapter","ApprovalDetails is null cancel update");
            return;
        }
        this.approvalDetails=approvalDetails;
        populateItems(approvalDetails);
    }



    public static class ApprovalViewHolder extends RecyclerView.ViewHolder{
        TextView keyText;
        TextView valueText;
        View itemRoot;
        ApprovalViewHolder(View itemView){
            super(itemView);
            itemRoot  = itemView;
            keyText = itemView.findViewById(R.id.tv_approval_key);
            valueText = itemView.findViewById(R.id.tv_approval_value);
        }
    }
}
