/*
 * Holds one role's permissions and limits as plain fields, filled from the role sync data or from
 * a database row. The three id lists are the only compound values. changeListToString turns each
 * list into one comma-separated column on the way into the database, and changeStringToList
 * rebuilds it on the way out. A list survives that round trip only when none of its ids contain a
 * comma. Apart from userVisibleDay, every field starts at Java's default of null or false until a
 * setter runs, and no method here checks one field against another.
 */
package ak.im.module;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A user role as synced from the server (RoleSyncResponse) and cached in the "role" table. The id
 * lists name the roles this role may add directly, only after authorisation, or never; the lists
 * are stored in the database as one comma-separated string.
 */
public class Role {

    /**
     * List entry that stands for the role itself; RoleManager swaps it for the role's own id.
     */
    public static final String SELF = "self";
    /**
     * List entry that matches every role.
     */
    public static final String ALL = "all";

    /**
     * Role id; the id lists of other roles refer to roles by this value, besides the SELF and ALL
     * entries.
     */
    private String id;
    private String name;
    private String description;
    /**
     * The three id lists have no initializer, so each getter returns null until its setter runs;
     * changeListToString treats that null as an empty column.
     */
    private ArrayList<String> allowed_roles_ids;
    private ArrayList<String> need_auth_roles_ids;
    private ArrayList<String> forbidden_roles_ids;
    private String head_shot_url;
    private String head_shot_name;
    /**
     * Set only from text by setHead_shot_switch, unlike hasHeadSwitch below, which takes a boolean
     * as is; nothing here ties the two together.
     */
    private boolean head_shot_switch;
    private boolean hasHeadSwitch;
    private boolean allow_create_group;
    private boolean allow_delete_friend;
    private boolean allow_delete_message;
    private boolean allow_remote_destroy;
    private boolean share_invitation_code;
    private boolean allow_group_send;
    private boolean allow_close_receipt;
    private boolean trustdevicelogin;
    /**
     * Each allow_role_send_message_* flag has a matching role_send_message_* text field below. The
     * class stores both as given and parses none of the limit texts, so callers must read the
     * number out and handle empty or non-numeric text themselves.
     */
    private boolean allow_role_send_message_length;
    private boolean allow_role_send_message_limit;
    private boolean allow_role_send_message_rows;
    private String role_send_message_length;
    private String role_send_message_limit;
    private String role_send_message_rows;
    /**
     * Starts at -1, not 0, so a Role whose setter never ran reports -1.
     */
    private int userVisibleDay = -1;
    private boolean userVisibleDayUsedForMiyun;
    private boolean force_only_read;
    private boolean allow_use_smart_reply;
    private boolean allow_translate;

    /**
     * Splits the stored form back into ids; null or empty text gives an empty list.
     */
    public ArrayList<String> changeStringToList(String text) {
        // A fresh list is made on every call, so the caller may change the result without touching
        // this Role.
        ArrayList<String> list = new ArrayList<>();
        // TextUtils.isEmpty is true for null as well as "", so a column that was never written
        // yields an empty list instead of a NullPointerException on split.
        if (TextUtils.isEmpty(text)) {
            return list;
        }
        // split drops trailing empty pieces itself, and the check below drops inner ones: "a,,b,"
        // gives [a, b], and ",," gives an empty list. Spaces are kept, so "a, b" gives [a, " b"].
        for (String s : text.split(",")) {
            if (!TextUtils.isEmpty(s)) {
                list.add(s);
            }
        }
        // Order follows the stored text and duplicates are kept, so "2,2" gives [2, 2].
        return list;
    }

    /**
     * Joins ids with commas for the database; null gives "".
     */
    public String changeListToString(List<String> list) {
        // Null and an empty list both end as "", which changeStringToList turns back into an empty
        // list, so the two cannot be told apart after a round trip.
        if (list == null) {
            return "";
        }
        // Entries are joined by their text with no escaping: ["1", "self"] gives "1,self", while
        // an id holding a comma would come back split in two.
        return TextUtils.join(",", list);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<String> getAllowed_roles_ids() {
        return allowed_roles_ids;
    }

    /**
     * The list is stored as passed, not copied, so later changes by the caller show through
     * getAllowed_roles_ids; the same holds for the other two list setters.
     */
    public void setAllowed_roles_ids(ArrayList<String> allowed_roles_ids) {
        this.allowed_roles_ids = allowed_roles_ids;
    }

    public ArrayList<String> getNeed_auth_roles_ids() {
        return need_auth_roles_ids;
    }

    public void setNeed_auth_roles_ids(ArrayList<String> need_auth_roles_ids) {
        this.need_auth_roles_ids = need_auth_roles_ids;
    }

    public ArrayList<String> getForbidden_roles_ids() {
        return forbidden_roles_ids;
    }

    public void setForbidden_roles_ids(ArrayList<String> forbidden_roles_ids) {
        this.forbidden_roles_ids = forbidden_roles_ids;
    }

    public String getHead_shot_url() {
        return head_shot_url;
    }

    public void setHead_shot_url(String head_shot_url) {
        this.head_shot_url = head_shot_url;
    }

    public String getHead_shot_name() {
        return head_shot_name;
    }

    public void setHead_shot_name(String head_shot_name) {
        this.head_shot_name = head_shot_name;
    }

    public boolean isHead_shot_switch() {
        return head_shot_switch;
    }

    /**
     * The switch arrives as text ("true"/"false", from the database or the sync response).
     */
    public void setHead_shot_switch(String head_shot_switch) {
        // parseBoolean ignores case, so "TRUE" and "true" both give true, while null, "" and any
        // other text such as "1" give false.
        this.head_shot_switch = Boolean.parseBoolean(head_shot_switch);
    }

    public boolean isHasHeadSwitch() {
        return hasHeadSwitch;
    }

    public void setHasHeadSwitch(boolean hasHeadSwitch) {
        this.hasHeadSwitch = hasHeadSwitch;
    }

    public boolean isAllow_create_group() {
        return allow_create_group;
    }

    public void setAllow_create_group(boolean allow_create_group) {
        this.allow_create_group = allow_create_group;
    }

    public boolean isAllow_delete_friend() {
        return allow_delete_friend;
    }

    public void setAllow_delete_friend(boolean allow_delete_friend) {
        this.allow_delete_friend = allow_delete_friend;
    }

    public boolean isAllow_delete_message() {
        return allow_delete_message;
    }

    public void setAllow_delete_message(boolean allow_delete_message) {
        this.allow_delete_message = allow_delete_message;
    }

    public boolean isAllow_remote_destroy() {
        return allow_remote_destroy;
    }

    public void setAllow_remote_destroy(boolean allow_remote_destroy) {
        this.allow_remote_destroy = allow_remote_destroy;
    }

    public boolean isShare_invitation_code() {
        return share_invitation_code;
    }

    public void setShare_invitation_code(boolean share_invitation_code) {
        this.share_invitation_code = share_invitation_code;
    }

    public boolean isAllow_group_send() {
        return allow_group_send;
    }

    public void setAllow_group_send(boolean allow_group_send) {
        this.allow_group_send = allow_group_send;
    }

    public boolean isAllow_close_receipt() {
        return allow_close_receipt;
    }

    public void setAllow_close_receipt(boolean allow_close_receipt) {
        this.allow_close_receipt = allow_close_receipt;
    }

    public boolean isTrustdevicelogin() {
        return trustdevicelogin;
    }

    public void setTrustdevicelogin(boolean trustdevicelogin) {
        this.trustdevicelogin = trustdevicelogin;
    }

    public boolean isAllow_role_send_message_length() {
        return allow_role_send_message_length;
    }

    public void setAllow_role_send_message_length(boolean allow_role_send_message_length) {
        this.allow_role_send_message_length = allow_role_send_message_length;
    }

    public boolean isAllow_role_send_message_limit() {
        return allow_role_send_message_limit;
    }

    public void setAllow_role_send_message_limit(boolean allow_role_send_message_limit) {
        this.allow_role_send_message_limit = allow_role_send_message_limit;
    }

    public boolean isAllow_role_send_message_rows() {
        return allow_role_send_message_rows;
    }

    public void setAllow_role_send_message_rows(boolean allow_role_send_message_rows) {
        this.allow_role_send_message_rows = allow_role_send_message_rows;
    }

    public String getRole_send_message_length() {
        return role_send_message_length;
    }

    public void setRole_send_message_length(String role_send_message_length) {
        this.role_send_message_length = role_send_message_length;
    }

    public String getRole_send_message_limit() {
        return role_send_message_limit;
    }

    public void setRole_send_message_limit(String role_send_message_limit) {
        this.role_send_message_limit = role_send_message_limit;
    }

    public String getRole_send_message_rows() {
        return role_send_message_rows;
    }

    public void setRole_send_message_rows(String role_send_message_rows) {
        this.role_send_message_rows = role_send_message_rows;
    }

    public int getUserVisibleDay() {
        return userVisibleDay;
    }

    public void setUserVisibleDay(int userVisibleDay) {
        this.userVisibleDay = userVisibleDay;
    }

    public boolean isUserVisibleDayUsedForMiyun() {
        return userVisibleDayUsedForMiyun;
    }

    public void setUserVisibleDayUsedForMiyun(boolean userVisibleDayUsedForMiyun) {
        this.userVisibleDayUsedForMiyun = userVisibleDayUsedForMiyun;
    }

    public boolean isForce_only_read() {
        return force_only_read;
    }

    public void setForce_only_read(boolean force_only_read) {
        this.force_only_read = force_only_read;
    }

    public boolean isAllow_use_smart_reply() {
        return allow_use_smart_reply;
    }

    public void setAllow_use_smart_reply(boolean allow_use_smart_reply) {
        this.allow_use_smart_reply = allow_use_smart_reply;
    }

    public boolean isAllow_translate() {
        return allow_translate;
    }

    public void setAllow_translate(boolean allow_translate) {
        this.allow_translate = allow_translate;
    }
}
