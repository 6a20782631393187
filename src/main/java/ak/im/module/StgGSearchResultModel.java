package ak.im.module;

/**
 * A group found on the server (stranger) by search.
 */
public class StgGSearchResultModel extends SearchResultModel {

    public StgGSearchResultModel(int type, String name, String displayName) {
        super(type, name, displayName);
    }
}
