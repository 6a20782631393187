/*
 * Holds the two fields of the check's JSON reply, which Gson fills by the snake_case keys in the
 * annotations rather than by the field names.
 */
package ak.im.module;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the white-server check: return_code and description.
 */
public class NewAuthInfoResult {

    /**
     * Stays 0 when the key is absent.
     */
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
