/*
 * Gson maps the reply's return_code, description and list keys onto the three fields; a key absent
 * from the reply leaves 0 or null.
 */
package ak.im.module;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the image-check server list: return_code, description and the servers' addresses.
 */
public class ServerListBean {

    @SerializedName("return_code")
    private int returnCode;
    @SerializedName("description")
    private String description;
    /**
     * The addresses stay plain strings, and Gson leaves list null when the reply has none, so
     * callers must check before iterating.
     */
    @SerializedName("list")
    private java.util.List<String> list;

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

    public java.util.List<String> getList() {
        return list;
    }

    public void setList(java.util.List<String> list) {
        this.list = list;
    }
}
