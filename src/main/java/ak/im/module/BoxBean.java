/*
 * Holds one box discovery reply. Gson fills the fields from the JSON keys named in the
 * annotations. The getters and setters only read and write those fields, with no checks, so any
 * validation is left to whoever reads the reply.
 */
package ak.im.module;

import com.google.gson.annotations.SerializedName;

/**
 * A box found by box discovery (discovery?serverId=): return_code, description, the box's server id and its address.
 */
public class BoxBean {

    /**
     * Kept as a primitive int, so a reply without return_code reads as 0 rather than null.
     */
    @SerializedName("return_code")
    private int returnCode;
    @SerializedName("description")
    private String description;
    @SerializedName("server_id")
    private String serverId;
    /**
     * The host and port are stored apart and are never joined into one address here.
     */
    @SerializedName("host")
    private String host;
    /**
     * The port is kept as a String, just as it arrives, so any conversion to a number is left to
     * the reader.
     */
    @SerializedName("port")
    private String port;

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

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }
}
