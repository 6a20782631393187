package ak.im.module;

/**
 * A user found on the server (stranger) by search.
 */
public class StgUSearchResultModel extends SearchResultModel {

    public StgUSearchResultModel(int type, String name, String displayName) {
        super(type, name, displayName);
    }
}
