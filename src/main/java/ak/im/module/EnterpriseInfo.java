/*
 * Holds one enterprise's settings and turns them into a flat JSON object and back.
 * EnterpriseConfig.loadEnterprise feeds stored strings through loads, and when the server names no
 * enterprise it compares chooseTimestamp to pick the most recently chosen entry.
 */
package ak.im.module;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An enterprise (server) the user has chosen: its id, name, logo and description, where its
 * discovery server is, and its file store. Stored as JSON ({@link #toJsonString()},
 * {@link #loads(String)}) with the same names as the fields.
 */
public class EnterpriseInfo {

    public String enterpriseID;
    public String enterpriseName;
    public String enterpriseLogoUrl;
    public String enterpriseDescription;
    public String discoverServerIP;
    public String discoverServerPort;
    public String cloudVendor;
    public String uploadUrl;
    public String downloadUrlPrefix;
    public String fileBucketName;
    /**
     * EnterpriseConfig.loadEnterprise makes the entry with the largest value current, so 0 loses
     * to any positive time; 0 is the default and also what loads gives when the key is absent.
     */
    public long chooseTimestamp;

    public EnterpriseInfo() {
    }

    public EnterpriseInfo(String enterpriseID) {
        this.enterpriseID = enterpriseID;
    }

    public String toJsonString() {
        JSONObject o = new JSONObject();
        try {
            // putOpt skips null values, so unset strings are left out of the JSON rather than
            // written as null; loads then reads the absent keys back as null.
            o.putOpt("enterpriseID", enterpriseID);
            o.putOpt("enterpriseName", enterpriseName);
            o.putOpt("enterpriseLogoUrl", enterpriseLogoUrl);
            o.putOpt("enterpriseDescription", enterpriseDescription);
            o.putOpt("discoverServerIP", discoverServerIP);
            o.putOpt("discoverServerPort", discoverServerPort);
            o.putOpt("cloudVendor", cloudVendor);
            o.putOpt("uploadUrl", uploadUrl);
            o.putOpt("downloadUrlPrefix", downloadUrlPrefix);
            o.putOpt("fileBucketName", fileBucketName);
            // A primitive long cannot be null, so it goes in with put and is always present.
            o.put("chooseTimestamp", chooseTimestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    /**
     * Reads what toJsonString wrote; empty or unreadable text gives null.
     */
    public static EnterpriseInfo loads(String json) {
        // Null and empty text return null straight away, which loadEnterprise treats as an entry
        // to skip.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            // The null fallback keeps a missing key as null instead of the empty string that
            // optString without a fallback returns.
            EnterpriseInfo info = new EnterpriseInfo(o.optString("enterpriseID", null));
            info.enterpriseName = o.optString("enterpriseName", null);
            info.enterpriseLogoUrl = o.optString("enterpriseLogoUrl", null);
            info.enterpriseDescription = o.optString("enterpriseDescription", null);
            info.discoverServerIP = o.optString("discoverServerIP", null);
            info.discoverServerPort = o.optString("discoverServerPort", null);
            info.cloudVendor = o.optString("cloudVendor", null);
            info.uploadUrl = o.optString("uploadUrl", null);
            info.downloadUrlPrefix = o.optString("downloadUrlPrefix", null);
            info.fileBucketName = o.optString("fileBucketName", null);
            info.chooseTimestamp = o.optLong("chooseTimestamp");
            return info;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
