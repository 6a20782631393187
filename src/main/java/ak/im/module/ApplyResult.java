/*
 * Gson-mapped response holding a return code, a description and the join requests under
 * apply_user_requests; Gson leaves the list null when that key is absent.
 */
package ak.im.module;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class ApplyResult {

    @SerializedName("return_code")
    private int returnCode;
    @SerializedName("description")
    private String description;
    @SerializedName("apply_user_requests")
    private ArrayList<ApplyItem> applyItems;

    public ArrayList<ApplyItem> getApplyItems() {
        return applyItems;
    }

    public String getDescription() {
        return description;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
