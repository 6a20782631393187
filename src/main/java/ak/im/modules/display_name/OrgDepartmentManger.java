package ak.im.modules.display_name;

import ak.im.module.GroupUser;
import ak.im.module.OrgDepBean;
import ak.im.module.OrganizationBean;
import ak.im.module.User;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The department names shown beside users: the full path of each department ("A/B/C", built from
 * the organization tree when it loads) and the short name (the department itself).
 */
public class OrgDepartmentManger {
    private static final String SEPARATOR = "/";

    /** department id -> full path name, root first */
    private static final ConcurrentHashMap<String, String> detailNames = new ConcurrentHashMap<>();
    /** department id -> its own name */
    private static final ConcurrentHashMap<String, String> simpleNames = new ConcurrentHashMap<>();

    private OrgDepartmentManger() {
    }

    /**
     * Builds the full path name of every department of the loaded tree by walking up the parent
     * ids (a parent id of "0" or one not in the list ends the walk).
     */
    public static void setDetailOrgNameInList(List<OrganizationBean> organizations) {
        detailNames.clear();
        simpleNames.clear();
        if (organizations == null) {
            return;
        }
        HashMap<String, OrganizationBean> byId = new HashMap<>();
        for (OrganizationBean bean : organizations) {
            if (bean != null && bean.mId != null) {
                byId.put(bean.mId, bean);
            }
        }
        for (OrganizationBean bean : byId.values()) {
            StringBuilder path = new StringBuilder(bean.mDepartment == null ? "" : bean.mDepartment);
            OrganizationBean parent = byId.get(bean.mParentId);
            int depth = 0;
            while (parent != null && parent != bean && depth++ < byId.size()) {
                path.insert(0, (parent.mDepartment == null ? "" : parent.mDepartment) + SEPARATOR);
                parent = "0".equals(parent.mParentId) ? null : byId.get(parent.mParentId);
            }
            detailNames.put(bean.mId, path.toString());
            simpleNames.put(bean.mId, bean.mDepartment == null ? "" : bean.mDepartment);
        }
    }

    public static String getDetailOrgName(String orgId) {
        return orgId == null ? null : detailNames.get(orgId);
    }

    /**
     * The full path names of the user's departments, in the user's order; departments not in the
     * loaded tree are left out.
     */
    public static ArrayList<String> getNewGroupData(User user) {
        ArrayList<String> names = new ArrayList<>();
        if (user == null || user.getNewGroup() == null) {
            return names;
        }
        for (OrgDepBean dep : user.getNewGroup()) {
            String name = dep == null ? null : getDetailOrgName(dep.getId());
            if (!TextUtils.isEmpty(name)) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * Each department path of the user followed by the user's duty there, one per line.
     */
    public static String getDetailOrgNameWithGroupDuty(User user) {
        if (user == null || user.getNewGroup() == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (OrgDepBean dep : user.getNewGroup()) {
            String name = dep == null ? null : getDetailOrgName(dep.getId());
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(name);
            if (!TextUtils.isEmpty(dep.getDuty())) {
                sb.append(" ").append(dep.getDuty());
            }
        }
        return sb.toString();
    }

    /**
     * The name of the user's first department known in the tree; else the department name the
     * user carries.
     */
    public static String getUserSimpleOrgName(User user) {
        if (user == null) {
            return "";
        }
        if (user.getNewGroup() != null) {
            for (OrgDepBean dep : user.getNewGroup()) {
                String name = dep == null || dep.getId() == null ? null : simpleNames.get(dep.getId());
                if (!TextUtils.isEmpty(name)) {
                    return name;
                }
            }
        }
        return user.getmDepartment() == null ? "" : user.getmDepartment();
    }

    public static String getGroupUserSimpleOrgName(GroupUser groupUser) {
        return groupUser == null ? "" : getUserSimpleOrgName(groupUser.getUser());
    }
}
