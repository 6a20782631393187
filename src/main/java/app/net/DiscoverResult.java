/*
 * Gson-mapped discovery response holding a numeric code, a message and a list of AKCDiscoverNode
 * entries, filled either field by field or all at once through the three-argument constructor.
 */
package app.net;

import ak.im.module.AKCDiscoverNode;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DiscoverResult {
    /**
     * Leaves code at 0 and message and data null until Gson or the setters fill them.
     */
    public DiscoverResult()
    {}

    public DiscoverResult(int code, String message, List<AKCDiscoverNode> data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public List<AKCDiscoverNode> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(List<AKCDiscoverNode> data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @SerializedName("code")
    int code;
    @SerializedName("message")
    String message;
    @SerializedName("data")
     List<AKCDiscoverNode> data;
}
