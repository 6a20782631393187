package ak.im.module;

import com.google.gson.annotations.SerializedName;

/**
 * The upgrade strategy the server returns for this app version: upgrade (0 none, otherwise an
 * upgrade is offered), the target version, the last version it applies above and its id (both
 * reported back once the upgrade is done).
 */
public class UpdateBean {

    @SerializedName("upgrade")
    private int upgrade;
    @SerializedName("target_version")
    private String targetVersion;
    @SerializedName("last_version")
    private String lastVersion;
    @SerializedName("upgrade_strategy_id")
    private long upgradeStrategyId;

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

    public String getLastVersion() {
        return lastVersion;
    }

    public void setLastVersion(String lastVersion) {
        this.lastVersion = lastVersion;
    }

    public long getUpgradeStrategyId() {
        return upgradeStrategyId;
    }

    public void setUpgradeStrategyId(long upgradeStrategyId) {
        this.upgradeStrategyId = upgradeStrategyId;
    }
}
