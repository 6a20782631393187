package ak.im.module;

/**
 * A contact found by search, with the user.
 */
public class USearchResultModel extends SearchResultModel {

    private final User user;

    public USearchResultModel(int type, User user, String displayName) {
        super(type, user == null ? null : user.getName(), displayName);
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
