package network;

import com.google.gson.annotations.SerializedName;

/**
 * The common answer of the app server's HTTP API: return_code (0 means success) and a
 * description of the outcome.
 */
public class BaseResponse {
    @SerializedName("return_code")
    private int returnCode;

    @SerializedName("description")
    private String description;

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
}
