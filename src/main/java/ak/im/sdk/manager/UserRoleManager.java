package ak.im.sdk.manager;

import ak.im.module.Role;

/**
 * The roles the app config reads (the current user's role, a role by id), as RoleManager holds them.
 */
public class UserRoleManager {

    private UserRoleManager() {
    }

    private static class InstanceHolder {
        private static final UserRoleManager instance = new UserRoleManager();
    }

    public static UserRoleManager getInstance() {
        return InstanceHolder.instance;
    }

    public Role getUserMeRole() {
        return RoleManager.getInstance().getUserMeRole();
    }

    public Role getRoleById(String id) {
        return RoleManager.getInstance().getRoleById(id);
    }
}
