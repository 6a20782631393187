/*
 * Gson-mapped node entry that pairs a node ID string with an integer mark. It is sent as one
 * element of a register request's nodeData list.
 */
package app.net;

import com.google.gson.annotations.SerializedName;

/**
 * 节点数据：节点 ID 与状态
 */
public class NodeInfo {
    @SerializedName("nodeId")
    private String nodeId;
    @SerializedName("mark")
    private int mark;
    public NodeInfo(String nodeId,int mark)
    {
        this.nodeId=nodeId;
        this.mark=mark;
    }
    public int getMark() {
        return mark;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }
}
