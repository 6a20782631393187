/*
 * Gson fills each field from the key named in its SerializedName annotation. The Java field names
 * can change, but the annotation strings must match the reply.
 */
package ak.im.module;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the image/text check token API: return_code, description, the check service address and Host header, and the signature (sign, ts) for the request.
 */
public class ImageTokenResult {

    /**
     * A primitive int, so a reply without return_code reads as 0.
     */
    @SerializedName("return_code")
    private int return_code;
    @SerializedName("description")
    private String description;
    @SerializedName("address")
    private String address;
    @SerializedName("host")
    private String host;
    @SerializedName("sign")
    private String sign;
    /**
     * Kept as a String, so the time stamp is stored exactly as the reply spells it, without being
     * parsed into a number.
     */
    @SerializedName("ts")
    private String ts;

    public int getReturn_code() {
        return return_code;
    }

    public void setReturn_code(int return_code) {
        this.return_code = return_code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }
}
