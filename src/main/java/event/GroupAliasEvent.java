package event;

public class GroupAliasEvent {
    public String simpleName;
    public String alias;

    /**
     * Asks for the alias of the group with this simple name to be saved.
     */
    public GroupAliasEvent(String simpleName, String alias) {
        this.simpleName = simpleName;
        this.alias = alias;
    }
}
