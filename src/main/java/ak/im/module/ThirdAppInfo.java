/*
 * Holds the reply the server gives about a third-party app. Gson fills it from JSON, and callers
 * read it through plain getters and setters. Each field takes its snake_case JSON key from
 * @SerializedName, so renaming a Java field leaves the wire format unchanged, while editing an
 * annotation changes it.
 */
package ak.im.module;

import com.google.gson.annotations.SerializedName;

/**
 * A third-party app registered with the server (app/query_appinfo): return_code, its name and
 * logos.
 */
public class ThirdAppInfo {

    /**
     * A key missing from the JSON leaves its field at the Java default, so returnCode reads 0 and
     * the strings read null.
     */
    @SerializedName("return_code")
    private int returnCode;
    @SerializedName("description")
    private String description;
    @SerializedName("app_name")
    private String appName;
    @SerializedName("app_logo")
    private String appLogo;
    @SerializedName("small_app_logo")
    private String smallAppLogo;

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

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public String getSmallAppLogo() {
        return smallAppLogo;
    }

    public void setSmallAppLogo(String smallAppLogo) {
        this.smallAppLogo = smallAppLogo;
    }
}
