package ak.im.module;

import com.google.gson.annotations.SerializedName;

/**
 * The upgrade strategy the server returns for this app version: upgrade (0 none, otherwise an
 * upgrade is offered) and the target version.
 */
public class UpdateBean {

    @SerializedName("upgrade")
    private int upgrade;
    @SerializedName("target_version")
    private String targetVersion;

    public int getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(int upgrade) {
        this.upgrade = upgrade;
    }

    public String getTargetVersion() {
        return targetVersion;
    }

    public void setTargetVersion(String targetVersion) {
        this.targetVersion = targetVersion;
    }
}
