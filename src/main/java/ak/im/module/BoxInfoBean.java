package ak.im.module;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the box_info API: return_code, description and the box's server information (whether
 * the licence allows interconnection, how many interconnection requests arrived since the last
 * connect time sent).
 */
public class BoxInfoBean {

    @SerializedName("return_code")
    private int returnCode;
    @SerializedName("description")
    private String description;
    @SerializedName("server_info")
    private Server_info server_info;

    public int getReturnCode() {
        return returnCode;
    }

    public String getDescription() {
        return description;
    }

    public Server_info getServer_info() {
        return server_info;
    }

    public static class Server_info {
        @SerializedName("license_innerconnect_open")
        private boolean license_innerconnect_open;
        @SerializedName("last_connect_req_count")
        private int last_connect_req_count;

        public boolean isLicense_innerconnect_open() {
            return license_innerconnect_open;
        }

        public int getLast_connect_req_count() {
            return last_connect_req_count;
        }
    }
}
