package ak.im.sdk.manager;

import ak.im.utils.Log;

import android.util.SparseArray;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the version code of each kind of synced data (my public and private info, the group list,
 * the global configuration, the server list, the roles, ...) in the simple_data table, under the
 * sync key's name. The all-info sync request sends them back to the server by type number
 * (AllInfoSyncIQ's keys), so the server only answers what changed since.
 */
public class SyncManager {
    private static final String TAG = "SyncManager";

    private SyncManager() {
    }

    private static class InstanceHolder {
        private static final SyncManager instance = new SyncManager();
    }

    public static SyncManager getSingleton() {
        return InstanceHolder.instance;
    }

    /** AllInfoSyncIQ's type number of a sync key; -1 for a key it does not sync. */
    private static int typeOf(String key) {
        switch (key) {
            case "my_public_info":
                return 1;
            case "my_private_info":
                return 2;
            case "groups_list":
                return 5;
            case "global_conf":
                return 8;
            case "server_list":
                return 9;
            case "global_roles":
                return 11;
            case "translate_infos":
                return 15;
            default:
                return -1;
        }
    }

    public void updateSyncInfo(String key, long versionCode) {
        Log.i(TAG, "update sync info " + key + ":" + versionCode);
        AppConfigManager.getInstance().updateSimpleData(key, Long.toString(versionCode));
    }

    /** The stored version code of the key; 0 when none was stored. */
    public long getSyncInfo(String key) {
        ArrayList<String> keys = new ArrayList<>();
        keys.add(key);
        ArrayList<String> values = AppConfigManager.getInstance().getSimpleData(keys);
        if (values == null || values.isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(values.get(0));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The stored version codes of these keys, by AllInfoSyncIQ type number. */
    public SparseArray<Long> getSyncInfoVersionCode(List<String> keys) {
        SparseArray<Long> result = new SparseArray<>();
        if (keys == null) {
            return result;
        }
        for (String key : keys) {
            int type = typeOf(key);
            if (type >= 0) {
                result.put(type, getSyncInfo(key));
            }
        }
        return result;
    }

    /**
     * Records the translation settings sync that came with a change of my receive language; a
     * version code below 0 leaves the stored one as it is.
     */
    public void syncSessionTranslateInfo(Akeychat.TranslateInfosSyncResponse response, long versionCode) {
        Log.i(TAG, "translate infos synced:" + response + ",version:" + versionCode);
        if (versionCode >= 0) {
            updateSyncInfo("translate_infos", versionCode);
        }
    }
}
