/*
 * Data holders that Gson fills by reflection, matching each field to the JSON key named in its
 * SerializedName. The top-level reply exposes only getters, while the nested workflow and step
 * types also have setters. The workflow's form data is generic; the reply pins it to a
 * string-keyed map, so every form field arrives as a key with an untyped value.
 */
package ak.im.module;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

/**
 * Reply of the approval-details API (read with Gson): return_code, description and the workflow
 * with its form data and the record of each approval step.
 */
public class ApprovalDetailsBean {

    /**
     * When the key is missing, Gson leaves the field at 0.
     */
    @SerializedName("return_code")
    private int returnCode;
    @SerializedName("description")
    private String description;
    /**
     * The type argument set here is what makes Gson build the workflow's data as a LinkedTreeMap
     * instead of an unknown type.
     */
    @SerializedName("workflow")
    private WorkflowBean<LinkedTreeMap<String, Object>> workflow;

    public int getReturnCode() {
        return returnCode;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Null when the reply has no workflow object; callers must check before reading its fields.
     */
    public WorkflowBean<LinkedTreeMap<String, Object>> getWorkflow() {
        return workflow;
    }

    /**
     * One workflow instance: its definition id, author, status, approval type ("parallel" or
     * step by step), sequence number, form data and the step records.
     */
    public static class WorkflowBean<T> {
        @SerializedName("workflowid")
        private String workflowid;
        @SerializedName("workflowdefineid")
        private String workflowdefineid;
        @SerializedName("author")
        private String author;
        @SerializedName("status")
        private String status;
        @SerializedName("approvetype")
        private String approveType;
        /**
         * Read as a number; a missing seqno leaves 0.
         */
        @SerializedName("seqno")
        private long seqNo;
        /**
         * T is resolved through the generic type of the enclosing field. With the map type used
         * above, nested JSON objects become further LinkedTreeMaps, arrays become lists and
         * numbers become Double, as Gson does for Object values.
         */
        @SerializedName("data")
        private T data;
        /**
         * Step records are kept in the order the JSON array lists them; a missing oprecord leaves
         * null, not an empty list.
         */
        @SerializedName("oprecord")
        private List<OpRecordBean> opRecord;
        /**
         * Marked transient, so Gson neither reads nor writes it; it stays null until a caller sets
         * it with setApprovalTitle after parsing.
         */
        private transient String approvalTitle;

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

        public String getApproveType() {
            return approveType;
        }

        public void setApproveType(String approveType) {
            this.approveType = approveType;
        }

        public long getSeqNo() {
            return seqNo;
        }

        public void setSeqNo(long seqNo) {
            this.seqNo = seqNo;
        }

        public T getData() {
            return data;
        }

        public void setData(T data) {
            this.data = data;
        }

        public List<OpRecordBean> getOpRecord() {
            return opRecord;
        }

        public void setOpRecord(List<OpRecordBean> opRecord) {
            this.opRecord = opRecord;
        }

        public String getApprovalTitle() {
            return approvalTitle;
        }

        public void setApprovalTitle(String approvalTitle) {
            this.approvalTitle = approvalTitle;
        }

        /**
         * One approval step: who handled it, what they did (accept, reject, processing...),
         * when, why, their signature image and who comes next.
         */
        public static class OpRecordBean {
            @SerializedName("operator")
            private String operator;
            @SerializedName("operate")
            private String operate;
            @SerializedName("operate_content")
            private String operateContent;
            /**
             * Kept as the raw text the server sends; nothing here parses it into a time.
             */
            @SerializedName("operatetime")
            private String operatetime;
            @SerializedName("reason")
            private String reason;
            /**
             * The handler of the following step, as text; it may be absent on the last step.
             */
            @SerializedName("nextoperator")
            private String nextoperator;
            /**
             * Only the key that names the signature image is held here, not the image data.
             */
            @SerializedName("signature_img_key")
            private String signatureImgKey;

            public String getOperator() {
                return operator;
            }

            public void setOperator(String operator) {
                this.operator = operator;
            }

            public String getOperate() {
                return operate;
            }

            public void setOperate(String operate) {
                this.operate = operate;
            }

            public String getOperateContent() {
                return operateContent;
            }

            public void setOperateContent(String operateContent) {
                this.operateContent = operateContent;
            }

            public String getOperatetime() {
                return operatetime;
            }

            public void setOperatetime(String operatetime) {
                this.operatetime = operatetime;
            }

            public String getReason() {
                return reason;
            }

            public void setReason(String reason) {
                this.reason = reason;
            }

            public String getNextoperator() {
                return nextoperator;
            }

            public void setNextoperator(String nextoperator) {
                this.nextoperator = nextoperator;
            }

            public String getSignatureImgKey() {
                return signatureImgKey;
            }

            public void setSignatureImgKey(String signatureImgKey) {
                this.signatureImgKey = signatureImgKey;
            }
        }
    }
}
