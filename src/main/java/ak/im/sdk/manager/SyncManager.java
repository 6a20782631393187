package ak.im.sdk.manager;

import ak.im.module.Group;
import ak.im.module.Role;
import ak.im.module.User;
import ak.im.uitls.AKTools;
import ak.im.utils.Log;

import android.content.ContentValues;
import android.util.SparseArray;

import app.smack.AllInfoSyncIQ;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.Stanza;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Keeps the version code of each kind of synced data (my public and private info, the group list,
 * the global configuration, the server list, the roles, ...) in the simple_data table, under the
 * sync key's name. The all-info sync request sends them back to the server by type number
 * (AllInfoSyncIQ's keys), so the server only answers what changed since.
 */
public class SyncManager {
    private static final String TAG = "SyncManager";
    /** The sync keys whose version codes the all-info sync after sign-in sends. */
    private static final List<String> ALL_SYNC_KEYS = Arrays.asList("my_public_info", "my_private_info", "global_conf",
            "groups_list", "server_list", "global_roles");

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

    /**
     * After sign-in: loads what this device stored for the user (global settings, groups, roles,
     * servers), then sends the stored version codes in one all-info sync and applies what the
     * server answers changed since. Returns the server's response, or null when none came.
     */
    public Akeychat.AllSyncResponse syncAllInfoAfterSignIn() {
        AppConfigManager.getInstance().loadSimpleData();
        GroupManager.getInstance().loadGroupsFromDB();
        RoleManager.getInstance().initLocalRoles();
        AppConfigManager.getInstance().loadServersFromDB();
        Akeychat.AllSyncResponse response;
        try {
            Stanza reply = XMPPConnectionManager.Companion.getInstance().sendIQDirectly(new AllInfoSyncIQ(getSyncInfoVersionCode(ALL_SYNC_KEYS)));
            response = reply instanceof AllInfoSyncIQ ? ((AllInfoSyncIQ) reply).getmAllSyncResponse() : null;
        } catch (Exception e) {
            Log.w(TAG, "all info sync failed:" + e.getMessage());
            return null;
        }
        if (response == null || response.getResult().getReturnCode() != 0) {
            Log.w(TAG, "all info sync refused:" + (response == null ? null : response.getResult()));
            return response;
        }
        if (response.hasMyPublicSyncResponse()) {
            syncMyPublicInfo(response.getMyPublicSyncResponse());
        }
        if (response.hasMyPrivateSyncResponse()) {
            syncMyPrivateInfo(response.getMyPrivateSyncResponse());
        }
        if (response.hasGlobalParamsSyncResponse()) {
            AppConfigManager.getInstance().handleSyncGlobalConfigureResponse(response.getGlobalParamsSyncResponse(), true);
        }
        if (response.hasMucroomsSyncResponse()) {
            syncGroups(response.getMucroomsSyncResponse());
        }
        if (response.hasServersSyncResponse()) {
            syncServers(response.getServersSyncResponse());
        }
        if (response.hasRolesSyncResponse()) {
            syncRoles(response.getRolesSyncResponse());
        }
        return response;
    }

    /** Sends only the stored room-list version in an all-info sync and applies the rooms it answers. */
    public void syncGroupsList() {
        try {
            Stanza reply = XMPPConnectionManager.Companion.getInstance().sendIQDirectly(new AllInfoSyncIQ(getSyncInfoVersionCode(Collections.singletonList("groups_list"))));
            Akeychat.AllSyncResponse response = reply instanceof AllInfoSyncIQ ? ((AllInfoSyncIQ) reply).getmAllSyncResponse() : null;
            if (response != null && response.getResult().getReturnCode() == 0 && response.hasMucroomsSyncResponse()) {
                syncGroups(response.getMucroomsSyncResponse());
            }
        } catch (Exception e) {
            Log.w(TAG, "groups list sync failed:" + e.getMessage());
        }
    }

    /** My public profile as the server keeps it: nickname, account id, gender, avatar, role. */
    private void syncMyPublicInfo(Akeychat.UserPublicSyncResponse info) {
        User me = UserManager.getInstance().getUserMe();
        me.setNickName(info.getNickname());
        me.setAkeyId(info.hasAkeyid() ? info.getAkeyid() : null);
        me.setGender(info.getGender());
        me.setHeadImgThumb(info.getAvatar());
        me.setUser_role_id(info.getRoleId());
        me.setVersionCode(info.getVersioncode());
        updateSyncInfo("my_public_info", info.getVersioncode());
    }

    /** My private info as the server keeps it: my phone number. */
    private void syncMyPrivateInfo(Akeychat.UserPrivateSyncResponse info) {
        UserManager.getInstance().getUserMe().setPhone(info.getPhone());
        updateSyncInfo("my_private_info", info.getVersioncode());
    }

    /** The rooms I am in now: those not among them are dropped, the others kept and saved. */
    private void syncGroups(Akeychat.MucRoomsSyncResponse response) {
        GroupManager groupManager = GroupManager.getInstance();
        HashSet<String> names = new HashSet<>();
        AKTools.getGroupList(response.getMucroomsList(), names, true);
        for (Group group : groupManager.getAllGroup()) {
            if (names.contains(group.getName())) {
                groupManager.updateGroupMembersInfoInDB(group);
            } else {
                groupManager.destroyOneGroup(group.getName(), true);
            }
        }
        groupManager.updateGroupsListSyncInfo(response.getVersioncode());
    }

    /** The servers that changed: deleted ones are dropped, the others replace their stored rows. */
    private void syncServers(Akeychat.ServersSyncResponse response) {
        AppConfigManager config = AppConfigManager.getInstance();
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (Akeychat.ServerSyncResponseV2 server : response.getServersList()) {
            ids.add(server.getId());
            if (server.getIsDelete()) {
                config.removeServerFromRAM(server.getId());
                continue;
            }
            config.addServerIntoRAM(server);
            ContentValues row = config.generateServerInfoContentValues(server);
            if (row != null) {
                rows.add(row);
            }
        }
        config.deleteServerByIds(ids);
        config.saveServerContentValues(rows);
        config.updateServerVersionCode(response.getVersioncode());
    }

    /** The roles that changed, kept in RAM and in the role table. */
    private void syncRoles(Akeychat.RolesSyncResponse response) {
        RoleManager roleManager = RoleManager.getInstance();
        for (Akeychat.RoleSyncResponse r : response.getRolesList()) {
            Role role = roleManager.generateARole(r);
            if (role != null) {
                roleManager.addRoleToRam(role);
                roleManager.saveOrUpdateRoleInDBWithoutWorker(role);
            }
        }
        updateSyncInfo("global_roles", response.getVersioncode());
    }
}
