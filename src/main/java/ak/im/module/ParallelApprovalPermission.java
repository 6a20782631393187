package ak.im.module;

/**
 * Whether I may act on a parallel approval now: return_code, description and the workflow's
 * sequence number on the server.
 */
public class ParallelApprovalPermission {

    @com.google.gson.annotations.SerializedName("return_code")
    private int returnCode;
    @com.google.gson.annotations.SerializedName("description")
    private String description;
    @com.google.gson.annotations.SerializedName("seqno")
    private long seqNo;

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(long seqNo) {
        this.seqNo = seqNo;
    }
}
