package ak.im.module;

import java.util.ArrayList;

import json.JsonName;

public class ApplyResult {

    @JsonName("return_code")
    private int returnCode;
    @JsonName("description")
    private String description;
    @JsonName("apply_user_requests")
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
