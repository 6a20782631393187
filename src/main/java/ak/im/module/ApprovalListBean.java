/*
 * Gson fills this reply by reflection, matching each field to the key given in its SerializedName.
 * The top-level fields have only getters, while the list entries also have setters so they can be
 * changed after parsing.
 */
package ak.im.module;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the approval-list API (read with Gson): return_code, description and the workflows.
 */
public class ApprovalListBean {

    /**
     * A missing return_code leaves 0.
     */
    @SerializedName("return_code")
    private int returnCode;
    @SerializedName("description")
    private String description;
    /**
     * Null when the reply has no workflowlist key, so callers must check for null, not only for an
     * empty list.
     */
    @SerializedName("workflowlist")
    private List<WorkflowlistBean> workflowlist;

    public int getReturnCode() {
        return returnCode;
    }

    public String getDescription() {
        return description;
    }

    public List<WorkflowlistBean> getWorkflowlist() {
        return workflowlist;
    }

    /**
     * One workflow in the list: ids, author, status, last update time and form data.
     */
    public static class WorkflowlistBean {
        @SerializedName("workflowid")
        private String workflowid;
        @SerializedName("workflowdefineid")
        private String workflowdefineid;
        @SerializedName("author")
        private String author;
        @SerializedName("status")
        private String status;
        /**
         * Held as the text from the server; it is not parsed here.
         */
        @SerializedName("updatetime")
        private String updateTime;
        /**
         * Declared as plain Object, so Gson chooses the type from the JSON: an object becomes a
         * LinkedTreeMap, a number a Double, text a String.
         */
        @SerializedName("data")
        private Object data;

        public String getWorkflowid() {
            return workflowid;
        }

        public void setWorkflowid(String workflowid) {
            this.workflowid = workflowid;
        }

        public String getWorkflowdefineid() {
            return workflowdefineid;
        }

        public void setWorkflowdefineid(String workflowdefineid) {
            this.workflowdefineid = workflowdefineid;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }
    }
}
