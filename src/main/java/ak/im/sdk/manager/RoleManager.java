/*
 * Keeps role permission records in an in-memory ConcurrentHashMap that is backed by the SQLite
 * "role" table, and answers permission questions for the signed-in user. Server RoleSyncResponse
 * messages are merged into a cached or new Role by generateARole or upDateARole. Callers then
 * store the result with addRoleToRam and write it to the table with
 * saveOrUpdateRoleInDBWithoutWorker. Reads go through getRoleById, which checks the map first and
 * then the table and caches any hit; initLocalRoles rebuilds the whole map from the table. The
 * getRoleResult overloads and judgeSpeakLimitByRole compare a role's id lists and sending limits
 * against the role id of UserManager's current user.
 */
package ak.im.sdk.manager;

import ak.db.ChatDbHelper;
import ak.im.module.ChatMessage;
import ak.im.module.Role;
import ak.im.module.User;
import ak.im.utils.ExpressionUtils;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import app.AppContextHolder;
import carrot.chat.com.R;

import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;
import com.google.protobuf.ProtocolStringList;

import ak.im.handler.DbWork;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reached through getInstance, which always returns the single InstanceHolder instance; the public
 * constructor can still build separate managers that share only the static dbHelper.
 */
public class RoleManager {
	/**
	 * Static, so it is shared by every RoleManager. It is filled lazily by getDbHelper, and
	 * insert, updateRow and deleteRolesFromDb read it directly, so those writes return early until
	 * some earlier call has gone through getDbHelper.
	 */
	private static ChatDbHelper dbHelper;
	private String tag = RoleManager.class.getSimpleName();

	/**
	 * Role cache keyed by role id; the map object can be swapped wholesale by setCurrentRoles or
	 * initLocalRoles.
	 */
	ConcurrentHashMap<String, Role> currentRoles;

	public RoleManager(ConcurrentHashMap<String, Role> currentRoles) {
		this.currentRoles = currentRoles;
	}


//=======Private start=======

	private ArrayList<String> replaceSelfId(ProtocolStringList source, String roldId) {
		// Copies the id list and swaps the first Role.SELF entry for the given role id, so stored
		// lists name the role itself instead of the placeholder; later SELF entries stay, because
		// indexOf finds only the first.
		ArrayList<String> result = new ArrayList<>(source);
		if (result.contains(Role.SELF)) {
			int index = result.indexOf(Role.SELF);
			result.set(index, roldId);
		}
		return result;
	}

	/**
	 * Fetches the helper on the first call and reuses it afterwards; every query path goes through
	 * here, which is what fills the static field the write paths check.
	 */
	private ChatDbHelper getDbHelper() {
		if (dbHelper == null) {
			Log.w(tag, "dbhelper is null get again");
			dbHelper = ChatDbHelper.getDataBaseHelper();
		}
		return dbHelper;
	}

	/**
	 * Column names of the role table; saveOrUpdateRoleInDBWithoutWorker passes all of them to
	 * saveRoleFields, whose switch must have a case for each name or that column is silently left
	 * out of the write.
	 */
	private String[] getRoleColumns() {
		return (new String[] { "role_id", "name", "description",
				"allowed_roles_ids", "need_auth_roles_ids",
				"forbidden_roles_ids", "head_shot_url",
				"head_shot_name", "head_shot_switch",
				"allow_create_group", "allow_delete_friend",
				"allow_delete_message", "allow_remote_destroy",
				"share_invitation_code", "allow_group_send",
				"allow_close_receipt", "trustdevicelogin",
				"role_send_message_limit", "role_send_message_length",
				"role_send_message_rows", "allow_role_send_message_limit",
				"allow_role_send_message_length",
				"allow_role_send_message_rows",
				"private_info_user_visible_day",
				"private_info_user_visible_day_used_for_miyun", "role_force_read",
				"allow_use_smart_reply",
				"allow_role_translate" });
	}

	/**
	 * A cached id counts as present without a table lookup, so a role that is in the map takes the
	 * update path in saveRoleFields even if it has no row yet.
	 */
	private boolean isRoleInDb(String roleId) {
		if (currentRoles.get(roleId) != null) {
			return true;
		} else {
			return getDbHelper().isExistsByField("role", "role_id", roleId);
		}
	}

	public static RoleManager getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Removes table rows only; removeLocalRoles clears the matching map entries separately. A null
	 * list or an uninitialised static helper makes this a logged no-op.
	 */
	private void deleteRolesFromDb(List<String> list) {
		if (dbHelper == null || list == null) {
			Log.w(tag, "some var is null,del-local-roles-failed");
			return;
		}
		getDbHelper().deleteByField("role", "role_id", list);
	}

	/**
	 * Rebuilds a Role from the current cursor row, taking the id from the role_id column. Booleans
	 * are stored as the text "true"/"false" by saveRoleFields, and Boolean.valueOf turns any other
	 * text, including null, into false.
	 */
	private static Role roleFromCursor(Cursor c, int i) {
		Role role = new Role();
		role.setId(c.getString(c.getColumnIndex("role_id")));

		role.setName(c.getString(c.getColumnIndex("name")));

		role.setDescription(c.getString(c.getColumnIndex("description")));

		// Each list column holds text that Role.changeStringToList splits back into ids;
		// saveRoleFields writes it with changeListToString, so the two must stay paired.
		role.setAllowed_roles_ids(role.changeStringToList(c.getString(c
				.getColumnIndex("allowed_roles_ids"))));
		role.setNeed_auth_roles_ids(role.changeStringToList(c.getString(c
				.getColumnIndex("need_auth_roles_ids"))));
		role.setForbidden_roles_ids(role.changeStringToList(c.getString(c
				.getColumnIndex("forbidden_roles_ids"))));

		role.setHead_shot_url(c.getString(c
				.getColumnIndex("head_shot_url")));

		role.setHead_shot_name(c.getString(c
				.getColumnIndex("head_shot_name")));

		role.setHead_shot_switch(c.getString(c
				.getColumnIndex("head_shot_switch")));

		role.setAllow_create_group(Boolean.valueOf(c.getString(c.getColumnIndex("allow_create_group"))));

		role.setAllow_delete_friend(Boolean.valueOf(c.getString(c.getColumnIndex("allow_delete_friend"))));

		role.setAllow_delete_message(Boolean.valueOf(c.getString(c.getColumnIndex("allow_delete_message"))));

		role.setAllow_remote_destroy(Boolean.valueOf(c.getString(c.getColumnIndex("allow_remote_destroy"))));

		role.setShare_invitation_code(Boolean.valueOf(c.getString(c.getColumnIndex("share_invitation_code"))));

		role.setAllow_group_send(Boolean.valueOf(c.getString(c.getColumnIndex("allow_group_send"))));

		role.setAllow_close_receipt(Boolean.valueOf(c.getString(c.getColumnIndex("allow_close_receipt"))));

		role.setTrustdevicelogin(Boolean.valueOf(c.getString(c.getColumnIndex("trustdevicelogin"))));
		role.setAllow_role_send_message_length(Boolean.valueOf(c.getString(c.getColumnIndex("allow_role_send_message_length"))));
		role.setAllow_role_send_message_limit(Boolean.valueOf(c.getString(c.getColumnIndex("allow_role_send_message_limit"))));
		role.setAllow_role_send_message_rows(Boolean.valueOf(c.getString(c.getColumnIndex("allow_role_send_message_rows"))));

		role.setRole_send_message_length(c.getString(c.getColumnIndex("role_send_message_length")));
		role.setRole_send_message_limit(c.getString(c.getColumnIndex("role_send_message_limit")));
		role.setRole_send_message_rows(c.getString(c.getColumnIndex("role_send_message_rows")));

		// The visible-day column is read as an int, matching the int that saveRoleFields puts for
		// it.
		role.setUserVisibleDay(c.getInt(c.getColumnIndex("private_info_user_visible_day")));
		role.setUserVisibleDayUsedForMiyun(Boolean.valueOf(c.getString(c.getColumnIndex("private_info_user_visible_day_used_for_miyun"))));
		Boolean forceOnlyRead = Boolean.valueOf(c.getString(c.getColumnIndex("role_force_read")));
		role.setForce_only_read(forceOnlyRead);
		role.setAllow_use_smart_reply(Boolean.valueOf(c.getString(c.getColumnIndex("allow_use_smart_reply"))));
		role.setAllow_translate(Boolean.valueOf(c.getString(c.getColumnIndex("allow_role_translate"))));
		Log.debug("force","all " + forceOnlyRead + "," + role.getId());

		return role;
	}

	/**
	 * Same mapping as roleFromCursor, except the id comes from the caller's argument instead of
	 * the role_id column; getRoleById uses this because it already knows the id it queried.
	 */
	private static Role roleFromCursorWithId(String roleId, Cursor c, int i) {
		Role role = new Role();
		role.setId(roleId);
		role.setName(c.getString(c.getColumnIndex("name")));

		role.setDescription(c.getString(c.getColumnIndex("description")));

		role.setAllowed_roles_ids(role.changeStringToList(c.getString(c.getColumnIndex("allowed_roles_ids"))));
		role.setNeed_auth_roles_ids(role.changeStringToList(c.getString(c.getColumnIndex("need_auth_roles_ids"))));
		role.setForbidden_roles_ids(role.changeStringToList(c.getString(c.getColumnIndex("forbidden_roles_ids"))));

		role.setHead_shot_url(c.getString(c
				.getColumnIndex("head_shot_url")));

		role.setHead_shot_name(c.getString(c
				.getColumnIndex("head_shot_name")));

		role.setHead_shot_switch(c.getString(c
				.getColumnIndex("head_shot_switch")));

		role.setAllow_create_group(Boolean.valueOf(c.getString(c.getColumnIndex("allow_create_group"))));

		role.setAllow_delete_friend(Boolean.valueOf(c.getString(c.getColumnIndex("allow_delete_friend"))));

		role.setAllow_delete_message(Boolean.valueOf(c.getString(c.getColumnIndex("allow_delete_message"))));

		role.setAllow_remote_destroy(Boolean.valueOf(c.getString(c.getColumnIndex("allow_remote_destroy"))));

		role.setShare_invitation_code(Boolean.valueOf(c.getString(c.getColumnIndex("share_invitation_code"))));

		role.setAllow_group_send(Boolean.valueOf(c.getString(c.getColumnIndex("allow_group_send"))));

		role.setAllow_close_receipt(Boolean.valueOf(c.getString(c.getColumnIndex("allow_close_receipt"))));

		role.setTrustdevicelogin(Boolean.valueOf(c.getString(c.getColumnIndex("trustdevicelogin"))));
		role.setAllow_role_send_message_length(Boolean.valueOf(c.getString(c.getColumnIndex("allow_role_send_message_length"))));
		role.setAllow_role_send_message_limit(Boolean.valueOf(c.getString(c.getColumnIndex("allow_role_send_message_limit"))));
		role.setAllow_role_send_message_rows(Boolean.valueOf(c.getString(c.getColumnIndex("allow_role_send_message_rows"))));

		role.setRole_send_message_length(c.getString(c.getColumnIndex("role_send_message_length")));
		role.setRole_send_message_limit(c.getString(c.getColumnIndex("role_send_message_limit")));
		role.setRole_send_message_rows(c.getString(c.getColumnIndex("role_send_message_rows")));

		role.setUserVisibleDay(c.getInt(c.getColumnIndex("private_info_user_visible_day")));
		role.setUserVisibleDayUsedForMiyun(Boolean.valueOf(c.getString(c.getColumnIndex("private_info_user_visible_day_used_for_miyun"))));
		Boolean forceOnlyRead = Boolean.valueOf(c.getString(c.getColumnIndex("role_force_read")));
		role.setForce_only_read(forceOnlyRead);
		role.setAllow_use_smart_reply(Boolean.valueOf(c.getString(c.getColumnIndex("allow_use_smart_reply"))));
		role.setAllow_translate(Boolean.valueOf(c.getString(c.getColumnIndex("allow_role_translate"))));
		Log.debug("force","one " + forceOnlyRead + "," + role.getId());
		return role;
	}

	/**
	 * Returns null when no helper can be obtained, so callers that loop over the result must
	 * handle null.
	 */
	private <T> List<T> queryRoleList(ChatDbHelper.RowMapper<T> mapper, String sql) {
		if (getDbHelper() == null) {
			Log.w(tag, "query For List is failed for null db helper");
			return null;
		}
		return getDbHelper().queryForList(mapper, sql, null);
	}

	/**
	 * Single-row query with bound arguments; returns null when no helper can be obtained, and
	 * otherwise returns whatever queryForObject gives for a missing row.
	 */
	private <T> T queryRoleObject (ChatDbHelper.RowMapper<T> mapper, String sql, String[] vec) {
		if (getDbHelper() == null) {
			Log.w(tag, "query for obj failed for null db helper,sql:" + sql + ",args:" + vec);
			return (T) null;
		} else {
			return getDbHelper().queryForObject(mapper, sql, vec);
		}
	}

	/**
	 * Returns the helper's update result, normally the number of rows changed, or -1 when the
	 * static helper has not been set.
	 */
	private int updateRow(String table, ContentValues cv, String whereClause, String[] whereArgs) {
		if (dbHelper == null) {
			Log.w(tag, "db helper is null,update failed");
			return -1;
		}
		return getDbHelper().update(table,cv,whereClause,whereArgs);
	}
	/**
	 * Builds ContentValues from the named fields only, then updates the row if isRoleInDb finds
	 * the id, or inserts it otherwise. The result is 0 when no field matched, an update count on
	 * the update path, an insert row id on the insert path, or -1 when the helper is unset.
	 */
	private long saveRoleFields(Role role, String[] fields) {
		ContentValues cv = new ContentValues();
		// Unknown field names fall through the switch with nothing put, which is how a caller can
		// pass a subset of getRoleColumns.
		for(String field : fields) {
			switch(field) {
				case "role_id":
					cv.put(field, role.getId());
					break;
				case "name":
					cv.put(field, role.getName());
					break;
				case "description":
					cv.put(field, role.getDescription());;
					break;
				case "allowed_roles_ids":
					cv.put(field, role.changeListToString(role.getAllowed_roles_ids()));
					break;
				case "need_auth_roles_ids":
					cv.put(field, role.changeListToString(role.getNeed_auth_roles_ids()));
					break;
				case "forbidden_roles_ids":
					cv.put(field, role.changeListToString(role.getForbidden_roles_ids()));
					break;
				case "head_shot_url":
					cv.put(field, role.getHead_shot_url());
					break;
				case "head_shot_name":
					cv.put(field, role.getHead_shot_name());
					break;
				case "head_shot_switch":
					// The switch column is written only when the last sync actually carried a
					// switch value (hasHeadSwitch), so a sync without it leaves the stored value
					// alone on update.
					if (role.isHasHeadSwitch()) {
						cv.put(field, Boolean.toString(role.isHead_shot_switch()));
					}
					break;
				case "allow_create_group":
					// Booleans are written as "true"/"false" strings so that Boolean.valueOf in
					// roleFromCursor reads them back unchanged.
					cv.put(field, Boolean.toString(role.isAllow_create_group()));
					break;
				case "allow_delete_friend":
					cv.put(field, Boolean.toString(role.isAllow_delete_friend()));

					break;
				case "allow_delete_message":
					cv.put(field, Boolean.toString(role.isAllow_delete_message()));

					break;
				case "allow_remote_destroy":
					cv.put(field, Boolean.toString(role.isAllow_remote_destroy()));
					break;
				case "share_invitation_code":
					cv.put(field, Boolean.toString(role.isShare_invitation_code()));
					break;
				case "allow_group_send":
					cv.put(field, Boolean.toString(role.isAllow_group_send()));
					break;
				case "allow_close_receipt":
					cv.put(field, Boolean.toString(role.isAllow_close_receipt()));
					break;
				case "trustdevicelogin":
					cv.put(field, Boolean.toString(role.isTrustdevicelogin()));
					break;
				case "allow_role_send_message_length":
					cv.put(field, Boolean.toString(role.isAllow_role_send_message_length()));
					break;
				case "allow_role_send_message_limit":
					cv.put(field, Boolean.toString(role.isAllow_role_send_message_limit()));
					break;
				case "allow_role_send_message_rows":
					cv.put(field, Boolean.toString(role.isAllow_role_send_message_rows()));
					break;
				case "role_send_message_length":
					cv.put(field, role.getRole_send_message_length());
					break;
				case "role_send_message_limit":
					cv.put(field, role.getRole_send_message_limit());
					break;
				case "role_send_message_rows":
					cv.put(field, role.getRole_send_message_rows());
					break;
				case "private_info_user_visible_day":
					// Stored as an int, unlike the other flags, matching the getInt read in
					// roleFromCursor.
					cv.put(field, role.getUserVisibleDay());
					break;
				case "private_info_user_visible_day_used_for_miyun":
					cv.put(field, Boolean.toString(role.isUserVisibleDayUsedForMiyun()));
					break;
				case "role_force_read":
					cv.put(field, Boolean.toString(role.isForce_only_read()));
					break;
				case "allow_use_smart_reply":
					cv.put(field, Boolean.toString(role.isAllow_use_smart_reply()));
					break;
				case "allow_role_translate":
					cv.put(field, Boolean.toString(role.isAllow_translate()));
					break;
			}
		}
		// Nothing to write, for example when fields was empty or held only unknown names, so
		// neither update nor insert is attempted.
		if(cv.size() == 0)
			return 0;
		if(isRoleInDb(role.getId())) {
			// update operation
			Log.w(tag, "update a new role" + cv.size());
			// The whereArgs binding keeps the id out of the SQL text; only the columns present in
			// cv are changed.
			return updateRow("role", cv, "role_id=?", new String[] { role.getId() });
		}else {
			//insert
			Log.w(tag, "insert a new role" + cv.size());
			// Uses this class's public insert, which returns the new row id or -1 when the static
			// helper is unset.
			return insert("role", cv);
		}
	}

	//=======Private end=======

	//=======Public start=======

	public void addRoleToRam (Role role) {
		// Puts the role in the cache under its id, replacing any earlier entry; a null map, a null
		// role or a null id is logged and ignored.
		if (currentRoles == null) {
			Log.w(tag, "currentRoles is null add into currentRoles failed:" + role);
			return;
		}
		if (role == null || role.getId() == null) {
			String name = role == null ? null : role.getName();
			Log.w(tag, "user is null add into currentRoles failed:" + name);
			return;
		} else {
			currentRoles.put(role.getId(), role);
		}
	}

	/**
	 * Hands the work to MessageManager's DB handler instead of running it on the caller's thread
	 * of control here.
	 */
	public void addUserManagerWork(DbWork work) {
		MessageManager.getInstance().addDBHandler(work);
	}

	/**
	 * Queues the table delete; the in-memory entries are not touched, so callers also use
	 * removeLocalRoles to drop them from the map.
	 */
	public void batchDeleteLocalRoles(final List<String> list) {
		this.addUserManagerWork(() -> deleteRolesFromDb(list));
	}

	/**
	 * Merges a full sync into a Role. When the id is already cached, the cached object itself is
	 * changed in place, so other holders see the new values before anything is saved. Absent
	 * permission flags are reset to defaults: true for the allow flags, false for
	 * trustdevicelogin.
	 */
	public Role generateARole(Akeychat.RoleSyncResponse r) {
		if(r == null) {
			return null;
		}else {
			Log.i(tag,"role generate " + r);
		}
		String id = r.getId();

		if (TextUtils.isEmpty(r.getId())) {
			Log.d(tag,"response role id is null");
			return null;
		}
		// Reuses the cached instance if present; a missing cache map just yields a fresh Role.
		Role result = null;
		if (currentRoles != null) {
			if (currentRoles.containsKey(id)) {
				result = currentRoles.get(id);
			} else {
				result = new Role();
			}
		} else {
			result = new Role();
		}

		if (r.hasId()) {
			result.setId(r.getId());
		}
		if (r.hasName()) {
			result.setName(r.getName());
		}
		// hasHeadSwitch records whether this response carried the switch, and saveRoleFields reads
		// it to decide whether the column is written.
		if (r.hasHeadShotSwitch()) {
			result.setHead_shot_switch(""+r.getHeadShotSwitch());
			result.setHasHeadSwitch(true);
		} else {
			result.setHasHeadSwitch(false);
		}
		if (r.hasDescription()) {
			result.setDescription(r.getDescription());
		}
		if (r.hasHeadShotName()) {
			result.setHead_shot_name(r.getHeadShotName());
		}
		if (r.hasHeadShotUrl()) {
			result.setHead_shot_url(r.getHeadShotUrl());
		}
		// A clear flag empties the list outright; otherwise a non-empty list replaces the old one
		// and an empty list keeps what was there. For example, clearAllowed=false with zero
		// allowed ids leaves the cached allowed list unchanged.
		if (!r.getClearAllowed()) {
			if (r.getAllowedRolesIdsCount() > 0) {
				result.setAllowed_roles_ids(replaceSelfId(r.getAllowedRolesIdsList(), id));
			}
		} else {
			result.setAllowed_roles_ids(new ArrayList<String>());
		}
		if (!r.getClearNeedAuth()) {
			if (r.getNeedAuthRolesIdsCount() > 0) {
				result.setNeed_auth_roles_ids(replaceSelfId(r.getNeedAuthRolesIdsList(), id));
			}
		} else {
			result.setNeed_auth_roles_ids(new ArrayList<String>());
		}
		if (!r.getClearForbidden()) {
			if (r.getForbiddenRolesIdsCount() > 0) {
				result.setForbidden_roles_ids(replaceSelfId(r.getForbiddenRolesIdsList(), id));
			}
		} else {
			result.setForbidden_roles_ids(new ArrayList<>());
		}
		// Unlike upDateARole, an absent flag here resets the field to true rather than keeping the
		// earlier value.
		if (r.hasAllowCreateGroup()) {
			result.setAllow_create_group(r.getAllowCreateGroup());
		} else {
			result.setAllow_create_group(true);
		}
		if (r.hasAllowDeleteFriend()) {
			result.setAllow_delete_friend(r.getAllowDeleteFriend());
		} else {
			result.setAllow_delete_friend(true);
		}
		if (r.hasAllowDeleteMessage()) {
			result.setAllow_delete_message(r.getAllowDeleteMessage());
		} else {
			result.setAllow_delete_message(true);
		}
		if (r.hasAllowRemoteDestroy()) {
			result.setAllow_remote_destroy(r.getAllowRemoteDestroy());
		} else {
			result.setAllow_remote_destroy(true);
		}
		if (r.hasShareInvitationCode()) {
			result.setShare_invitation_code(r.getShareInvitationCode());
		} else {
			result.setShare_invitation_code(true);
		}
		if (r.hasAllowCloseReceipt()) {
			result.setAllow_close_receipt(r.getAllowCloseReceipt());
		} else {
			result.setAllow_close_receipt(true);
		}
		if (r.hasAllowGroupSend()) {
			result.setAllow_group_send(r.getAllowGroupSend());
		} else {
			result.setAllow_group_send(true);
		}
		// Trust-device login is the only flag in this block that defaults to false when absent.
		if (r.hasTrustdevicelogin()) {
			result.setTrustdevicelogin(r.getTrustdevicelogin());
		} else {
			result.setTrustdevicelogin(false);
		}
		// Send-limit switches, limit values and the later flags have no default and keep their
		// earlier value when absent from the response.
		if (r.hasAllowRoleSendMessageLength()) {
			result.setAllow_role_send_message_length(r.getAllowRoleSendMessageLength());
		}
		if (r.hasAllowRoleSendMessageLimit()) {
			result.setAllow_role_send_message_limit(r.getAllowRoleSendMessageLimit());
		}
		if (r.hasAllowRoleSendMessageRows()) {
			result.setAllow_role_send_message_rows(r.getAllowRoleSendMessageRows());
		}

		if (r.hasRoleSendMessageRows()) {
			result.setRole_send_message_rows(r.getRoleSendMessageRows());
		}

		if (r.hasRoleSendMessageLimit()) {
			result.setRole_send_message_limit(r.getRoleSendMessageLimit());
		}

		if (r.hasRoleSendMessageLength()) {
			result.setRole_send_message_length(r.getRoleSendMessageLength());
		}
		if (r.hasRoleVisibleDayUsedForMiyun()) {
			result.setUserVisibleDayUsedForMiyun(r.getRoleVisibleDayUsedForMiyun());
		}
		if (r.hasRoleVisibleDay()) {
			result.setUserVisibleDay(r.getRoleVisibleDay());
		}
		if (r.hasForceOnlyRead()) {
			result.setForce_only_read(r.getForceOnlyRead());
		}
		if (r.hasAllowUseSmartReply()) {
			result.setAllow_use_smart_reply(r.getAllowUseSmartReply());
		}
		if (r.hasAllowUseIntelligentTranslation()) {
			result.setAllow_translate(r.getAllowUseIntelligentTranslation());
		}
		return result;
	}

	/**
	 * Loads every row through roleFromCursor; returns null if no helper can be obtained.
	 */
	public List<Role> getAllRoleFromDB() {
		String sql = "select * from role";
		return queryRoleList((c,i)->roleFromCursor(c, i),sql);
	}

	public ConcurrentHashMap<String, Role> getCurrentRoles() {
		return currentRoles;
	}

	/**
	 * Cache first, then a single-row query by id; a row that is found is cached so the next call
	 * skips the table. An empty or null id returns null without touching either.
	 */
	public Role getRoleById(String id) {
		if (TextUtils.isEmpty(id)) {
			return null;
		}
		if (currentRoles.containsKey(id)) {
			return currentRoles.get(id);
		}
		String str = "select * from role where role_id=?";

		Role role = queryRoleObject((cursor, i) -> roleFromCursorWithId(id, cursor, i) , str, new String[] {id});
		if (role != null) {
			 currentRoles.put(id, role);
		}
		return role;
	}

	/**
	 * Cache-only lookup that never queries the table: it returns null for an empty id, an empty or
	 * null cache, or an id not in the map.
	 */
	public Role getRoleByIdFromDam(String id) {
		if (TextUtils.isEmpty(id)) {
			Log.i(tag, "user_role_id is null");
		} else {
			if (currentRoles == null || currentRoles.size() == 0) {
				Log.i(tag, "currentRoles is null");
				return null;
			}
			Role role = null;
			if (currentRoles.containsKey(id)) {
				role = currentRoles.get(id);
				return role;
			} else {
				return null;
			}

		}
		return null;
	}

	/**
	 * Result codes: 1 can add directly, 2 needs verification, 3 cannot add, 0 no list matched. The
	 * lists are checked in the order allowed, need-auth, forbidden, so a role id that appears in
	 * both allowed and forbidden gives 1.
	 */
	public int getRoleResult(Role role) {
		int result = 1;
		if (role != null) {
			// Compares the given role's lists against the signed-in user's role id, so this
			// assumes UserManager already has a current user.
			String userRolId = UserManager.getInstance().getUserMe().getUser_role_id();
			List<String> allowedIds = role.getAllowed_roles_ids() == null? new ArrayList<>(): role.getAllowed_roles_ids();
			// Role.ALL in a list matches every user role id.
			if (allowedIds.contains(Role.ALL) || allowedIds.contains(userRolId)) {
				return 1;
			}

			List<String> needAuthIds = role.getNeed_auth_roles_ids() == null? new ArrayList<>(): role.getNeed_auth_roles_ids();
			if (needAuthIds.contains(Role.ALL) || needAuthIds.contains(userRolId)) {
				return 2;
			}
			List<String> forbiddenIds = role.getForbidden_roles_ids() == null? new ArrayList<>(): role.getForbidden_roles_ids();
			if (forbiddenIds.contains(Role.ALL) || forbiddenIds.contains(userRolId)) {
				return 3;
			}
			// Role present but none of its three lists names the user or Role.ALL.
			result = 0;
		} else {
			// With no role known, the answer depends only on the auto-add setting: 1 when allowed,
			// 2 when not.
			if (!AppConfigManager.getInstance().isAllowAutoAddFriend()) {
				result = 2;
			}
		}
		return result;
	}

	/**
	 * Resolves the signed-in user's role through getRoleById, so it may hit the table and fill the
	 * cache.
	 */
	public Role getUserMeRole() {
		String userRoldId = UserManager.getInstance().getUserMe().getUser_role_id();
		return this.getRoleById(userRoldId);
	}

	/**
	 * Rebuilds the cache from the table: the existing map is cleared in place, so anyone holding
	 * it from getCurrentRoles sees the reload, and a null map is replaced by a new one.
	 */
	public void initLocalRoles() {
		if (currentRoles != null) {
			currentRoles.clear();
		} else {
			currentRoles = new ConcurrentHashMap<>();
		}
		List<Role> list = getAllRoleFromDB();
		for (Role role : list) {
			currentRoles.put(role.getId(), role);
		}
	}

	/**
	 * Single-row insert; returns the new row id from the helper or -1 when the static helper has
	 * not been set.
	 */
	public long insert(String table, ContentValues values) {
		if (dbHelper == null) {
			Log.w(tag, "db helper is null,insert failed");
			return -1;
		}
		return getDbHelper().insert(table, values);
	}

	/**
	 * Returns the role's head-shot switch flag; a null role is not checked.
	 */
	public boolean isOpenIdentification(Role role) {
		return role.isHead_shot_switch();
	}

	/**
	 * 根据发送的消息，判断角色的权限
	 * @param mesage
	 */
	public String judgeSpeakLimitByRole(ChatMessage mesage) {
		// Returns an error text when the message breaks the user's role limits, or null when it
		// passes or cannot be checked. Only text messages or burn-after-read messages are checked,
		// and a missing role means no limit.
		if (mesage == null) {
			return null;
		}
		if (!"text".equals(mesage.getType()) && !"burn_after_read".equals(mesage.getDestroy())) {
			return null;
		}
		Role result = getUserMeRole();
		if (result == null) {
			Log.i(tag,"my role is null");
			return null;
		}
		String content = mesage.getContent();
		// Each mention adds text to the content, so the mention count is taken off the length. If
		// splitting on spaces gives more pieces than mentions, all mentions are subtracted,
		// otherwise one fewer; for example "@a @b hi" with two mentions splits into 3 pieces, so
		// atnum is 2.
		JSONArray atCount = mesage.getmBeAtJidsList();
		int atnum = 0;
		if (atCount != null && atCount.size() > 0) {
			int size = atCount.size();
			String[] spString = content.split(" ");
			if (spString.length > size) {
				atnum = size;
			} else {
				atnum = size - 1;
			}
		}

		// Example: content counted as 12 characters with atnum 2 gives length 10; a role limit of
		// 8 then returns the size message with 8.
		int length = ExpressionUtils.calculateStringCount(content) - atnum;
		int rows = 0;
		Log.i(tag," role length is "+result.getRole_send_message_length()+"*,role rows is  "+result.getRole_send_message_rows()+"*,role limit is"+result.getRole_send_message_limit());
		if (result.isAllow_role_send_message_length()) {
			String role_send_message_length = result.getRole_send_message_length();
			try {
				Integer limitLength = Integer.valueOf(role_send_message_length);
				// Only exceeding the limit fails; a length equal to the limit passes. A limit text
				// that is not a number throws, is logged, and the length check is skipped.
				if (limitLength < length) {
					Log.i(tag,"is limit length ");
					return ResourceUtils.getString(AppContextHolder.getResource(), R.string.limite_size_for_msg,limitLength);
				}
			} catch (Exception e) {
				Log.e(tag,"judgeSpeakLimitByRole failed , reason is "+e.getMessage());
				e.printStackTrace();
			}
		}
		// Rows are pieces split on newlines; String.split drops trailing empty pieces, so "a\nb\n"
		// counts as 2 rows and "a\nb\nc" as 3, which fails a row limit of 2.
		String[] recordStirng = content.split("\n");
		rows = recordStirng.length;
		if (result.isAllow_role_send_message_rows()) {
			String role_send_message_rows = result.getRole_send_message_rows();
			try {
				Integer limitRows = Integer.valueOf(role_send_message_rows);
				if (limitRows < rows) {
					Log.i(tag,"is limit length ");
					return ResourceUtils.getString(AppContextHolder.getResource(), R.string.limite_length_for_msg,limitRows);
				}
			} catch (Exception e) {
				Log.e(tag,"judgeSpeakLimitByRole failed , reason is "+e.getMessage());
				e.printStackTrace();
			}
		}
		// The limit value logged above is not checked here; only length and rows can block a
		// message.
		return null;
	}

	/**
	 * Drops ids from the cache only; ids not in the map are logged, and the table is left alone.
	 */
	public void removeLocalRoles(List<String> list) {
		if (currentRoles != null) {
			for (String id : list) {
				if (currentRoles.containsKey(id)) {
					currentRoles.remove(id);
				} else {
					Log.w(tag, "currentRoles does not contains " + id);
				}
			}
		} else {
			Log.w(tag, "currentRoles is null and remove failed");
		}
	}

	/**
	 * Writes every column from getRoleColumns straight away on the caller's thread, rather than
	 * queuing DB work as batchDeleteLocalRoles does.
	 */
	public long saveOrUpdateRoleInDBWithoutWorker (Role role) {
		String[] vec = getRoleColumns();
		return saveRoleFields(role, vec);
	}

	public void setCurrentRoles(ConcurrentHashMap<String, Role> currentRoles) {
		this.currentRoles = currentRoles;
	}

	/**
	 * Applies a partial sync to the cached Role, or to a fresh Role if the id is not cached.
	 * Unlike generateARole, any flag absent from the response keeps its earlier value, so only the
	 * fields the server sent are changed.
	 */
	public Role upDateARole(Akeychat.RoleSyncResponse r) {

		if(r == null) {
			return null;
		}else {
			Log.i(tag,"role update " + r);
		}
		String id = r.getId();

		if (TextUtils.isEmpty(r.getId())) {
			Log.d(tag, "response role id is null");
			return null;
		}
		Role result = null;
		if (currentRoles != null) {
			if (currentRoles.containsKey(id)) {
				result = currentRoles.get(id);
			} else {
				result = new Role();
			}
		} else {
			result = new Role();
		}

		if (r.hasId()) {
			result.setId(r.getId());
		}
		if (r.hasName()) {
			result.setName(r.getName());
		}
		if (r.hasHeadShotSwitch()) {
			result.setHead_shot_switch(""+r.getHeadShotSwitch());
			result.setHasHeadSwitch(true);
		} else {
			result.setHasHeadSwitch(false);
		}
		if (r.hasDescription()) {
			result.setDescription(r.getDescription());
		}
		if (r.hasHeadShotName()) {
			result.setHead_shot_name(r.getHeadShotName());
		}
		if (r.hasHeadShotUrl()) {
			result.setHead_shot_url(r.getHeadShotUrl());
		}
		// Same list rules as generateARole: clear empties, a non-empty list replaces, an empty
		// list keeps the old ids.
		if (!r.getClearAllowed()) {
			if (r.getAllowedRolesIdsCount() > 0) {
				result.setAllowed_roles_ids(replaceSelfId(r.getAllowedRolesIdsList(), id));
			}
		} else {
			result.setAllowed_roles_ids(new ArrayList<String>());
		}
		if (!r.getClearNeedAuth()) {
			if (r.getNeedAuthRolesIdsCount() > 0) {
				result.setNeed_auth_roles_ids(replaceSelfId(r.getNeedAuthRolesIdsList(), id));
			}
		} else {
			result.setNeed_auth_roles_ids(new ArrayList<String>());
		}
		if (!r.getClearForbidden()) {
			if (r.getForbiddenRolesIdsCount() > 0) {
				result.setForbidden_roles_ids(replaceSelfId(r.getForbiddenRolesIdsList(), id));
			}
		} else {
			result.setForbidden_roles_ids(new ArrayList<String>());
		}
		// No else branches from here on: an absent field leaves the existing value, so a fresh
		// Role keeps Role's own defaults.
		if (r.hasAllowCreateGroup()) {
			result.setAllow_create_group(r.getAllowCreateGroup());
		}
		if (r.hasAllowDeleteFriend()) {
			result.setAllow_delete_friend(r.getAllowDeleteFriend());
		}
		if (r.hasAllowDeleteMessage()) {
			result.setAllow_delete_message(r.getAllowDeleteMessage());
		}
		if (r.hasAllowRemoteDestroy()) {
			result.setAllow_remote_destroy(r.getAllowRemoteDestroy());
		}
		if (r.hasShareInvitationCode()) {
			result.setShare_invitation_code(r.getShareInvitationCode());
		}
		if (r.hasAllowGroupSend()) {
			result.setAllow_group_send(r.getAllowGroupSend());
		}
		if (r.hasAllowCloseReceipt()) {
			result.setAllow_close_receipt(r.getAllowCloseReceipt());
		}
		if (r.hasTrustdevicelogin()) {
			result.setTrustdevicelogin(r.getTrustdevicelogin());
		}
		if (r.hasAllowRoleSendMessageLength()) {
			result.setAllow_role_send_message_length(r.getAllowRoleSendMessageLength());
		}
		if (r.hasAllowRoleSendMessageLimit()) {
			result.setAllow_role_send_message_limit(r.getAllowRoleSendMessageLimit());
		}
		if (r.hasAllowRoleSendMessageRows()) {
			result.setAllow_role_send_message_rows(r.getAllowRoleSendMessageRows());
		}

		if (r.hasRoleSendMessageRows()) {
			result.setRole_send_message_rows(r.getRoleSendMessageRows());
		}

		if (r.hasRoleSendMessageLimit()) {
			result.setRole_send_message_limit(r.getRoleSendMessageLimit());
		}

		if (r.hasRoleSendMessageLength()) {
			result.setRole_send_message_length(r.getRoleSendMessageLength());
		}
		if (r.hasRoleVisibleDayUsedForMiyun()) {
			result.setUserVisibleDayUsedForMiyun(r.getRoleVisibleDayUsedForMiyun());
		}
		if (r.hasRoleVisibleDay()) {
			result.setUserVisibleDay(r.getRoleVisibleDay());
		}
		if (r.hasForceOnlyRead()) {
			result.setForce_only_read(r.getForceOnlyRead());
		}
		if (r.hasAllowUseSmartReply()) {
			result.setAllow_use_smart_reply(r.getAllowUseSmartReply());
		}
		if (r.hasAllowUseIntelligentTranslation()) {
			result.setAllow_translate(r.getAllowUseIntelligentTranslation());
		}
		return result;
	}

	/**
	 * Batch insert returning the helper's per-row results, or a one-element array holding -1 when
	 * the static helper has not been set.
	 */
	public long[] insert(String tbl, List<ContentValues> values) {
		if (dbHelper == null) {
			Log.w(tag, "db helper is null,insert failed");
			return new long[] { -1L };
		}
		return getDbHelper().insert(tbl, values);
	}
	/**
	 * 根据指定的角色和用户判断权利
	 * @param role
	 * @param user
	 * @return 0.未匹配  1.可以直接加  2.需要认证  3.不能添加
	 */
	public int getRoleResult(Role role, User user) {
		// Same checks as getRoleResult(Role) but against the given user's role id instead of the
		// signed-in user's; a null user is not checked when role is non-null.
		int result = 1;
		if (role != null) {
			String userRolId = user.getUser_role_id();
			List<String> allowedIds = role.getAllowed_roles_ids() == null? new ArrayList<>(): role.getAllowed_roles_ids();
			if (allowedIds.contains(Role.ALL) || allowedIds.contains(userRolId)) {
				return 1;
			}

			List<String> needAuthIds = role.getNeed_auth_roles_ids() == null? new ArrayList<>(): role.getNeed_auth_roles_ids();
			if (needAuthIds.contains(Role.ALL) || needAuthIds.contains(userRolId)) {
				return 2;
			}
			List<String> forbiddenIds = role.getForbidden_roles_ids() == null? new ArrayList<>(): role.getForbidden_roles_ids();
			if (forbiddenIds.contains(Role.ALL) || forbiddenIds.contains(userRolId)) {
				return 3;
			}
			result = 0;
		} else {
			if (!AppConfigManager.getInstance().isAllowAutoAddFriend()) {
				result = 2;
			}
		}
		return result;
	}

	/**
	 * Looks the role up by id (cache, then table) and applies the same ordered checks against the
	 * signed-in user's role id; an unknown id falls back to the auto-add setting.
	 */
	public int getRoleResult(String roleId) {
		Log.d(tag,"the role id is "+roleId);
		Role role = getRoleById(roleId);
		int result = 1;
		if (role != null) {
			String userRolId = UserManager.getInstance().getUserMe().getUser_role_id();
			List<String> allowedIds = role.getAllowed_roles_ids() == null? new ArrayList<>(): role.getAllowed_roles_ids();
			if (allowedIds.contains(Role.ALL) || allowedIds.contains(userRolId)) {
				return 1;
			}

			List<String> needAuthIds = role.getNeed_auth_roles_ids() == null? new ArrayList<>(): role.getNeed_auth_roles_ids();
			if (needAuthIds.contains(Role.ALL) || needAuthIds.contains(userRolId)) {
				return 2;
			}
			List<String> forbiddenIds = role.getForbidden_roles_ids() == null? new ArrayList<>(): role.getForbidden_roles_ids();
			if (forbiddenIds.contains(Role.ALL) || forbiddenIds.contains(userRolId)) {
				return 3;
			}
			result = 0;
		} else {
			Log.d(tag,"the role is empty ");
			if (!AppConfigManager.getInstance().isAllowAutoAddFriend()) {
				result = 2;
			}
		}
		return result;
	}

	/**
	 * Variant for callers that have already measured the message: it compares the given length and
	 * row count against the signed-in user's limits. It returns fixed Chinese text instead of
	 * string resources, and null when nothing is exceeded or the role is missing.
	 */
	public String judgeSpeakLimitByRole(int length,int rows) {
		Role result = getUserMeRole();
		if (result == null) {
			Log.i(tag,"my role is null");
			return null;
		}
		if (result.isAllow_role_send_message_length()) {
			String role_send_message_length = result.getRole_send_message_length();
			try {
				Integer limitLength = Integer.valueOf(role_send_message_length);
				// As in the message variant, a value equal to the limit passes, and an unparsable
				// limit is logged and skipped.
				if (limitLength < length) {
					Log.i(tag,"is limit length ");
					return "消息长度不能超过"+limitLength+"字";
				}
			} catch (Exception e) {
				Log.e(tag,"judgeSpeakLimitByRole failed , reason is "+e.getMessage());
				e.printStackTrace();
			}
		}
		if (result.isAllow_role_send_message_rows()) {
			String role_send_message_rows = result.getRole_send_message_rows();
			try {
				Integer limitRows = Integer.valueOf(role_send_message_rows);
				if (limitRows < rows) {
					Log.i(tag,"is limit length ");
					return "消息不能超过"+limitRows+"行";
				}
			} catch (Exception e) {
				Log.e(tag,"judgeSpeakLimitByRole failed , reason is "+e.getMessage());
				e.printStackTrace();
			}
		}
		return null;
	}


	//=======Public end=======

	static class InstanceHolder {
		/**
		 * Holder-class idiom: the JVM initialises this class on first use by getInstance, so the
		 * instance is built lazily and exactly once, with its own empty role map.
		 */
		static final RoleManager instance = new RoleManager(new ConcurrentHashMap<>());
	}
}
