package ak.im.module;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The enterprises the user has used, by enterprise id, and which one is current.
 */
public class EnterpriseConfig {

    private final ConcurrentHashMap<String, EnterpriseInfo> mEnterpriseMap = new ConcurrentHashMap<>();
    private EnterpriseInfo currentEnterpriseInfo;

    /**
     * Fills the map from stored entries (enterprise id to EnterpriseInfo JSON). The current
     * enterprise is the one of the given server, else the one chosen last.
     */
    public void loadEnterprise(Map<String, String> stored, Server server) {
        mEnterpriseMap.clear();
        currentEnterpriseInfo = null;
        if (stored == null) {
            return;
        }
        for (Map.Entry<String, String> e : stored.entrySet()) {
            EnterpriseInfo info = EnterpriseInfo.loads(e.getValue());
            if (info == null || e.getKey() == null) {
                continue;
            }
            mEnterpriseMap.put(e.getKey(), info);
        }
        if (server != null && server.getEnterpriseId() != null) {
            currentEnterpriseInfo = mEnterpriseMap.get(server.getEnterpriseId());
        }
        if (currentEnterpriseInfo == null) {
            for (EnterpriseInfo info : mEnterpriseMap.values()) {
                if (currentEnterpriseInfo == null || info.chooseTimestamp > currentEnterpriseInfo.chooseTimestamp) {
                    currentEnterpriseInfo = info;
                }
            }
        }
    }

    /**
     * Adds or replaces the enterprise under its id; null or an info without id is ignored.
     */
    public void addOneEnterpriseInfo(EnterpriseInfo info) {
        if (info == null || info.enterpriseID == null) {
            return;
        }
        mEnterpriseMap.put(info.enterpriseID, info);
    }

    public void setCurrentEnterprise(EnterpriseInfo info) {
        currentEnterpriseInfo = info;
    }

    public EnterpriseInfo getCurrentEnterpriseInfo() {
        return currentEnterpriseInfo;
    }

    public Map<String, EnterpriseInfo> getmEnterpriseMap() {
        return mEnterpriseMap;
    }
}
