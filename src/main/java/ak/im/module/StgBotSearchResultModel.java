package ak.im.module;

/**
 * A bot found on the server (stranger) by search.
 */
public class StgBotSearchResultModel extends SearchResultModel {

    public StgBotSearchResultModel(int type, String name, String displayName) {
        super(type, name, displayName);
    }
}
