package ak.im.module;

/**
 * A bot found by search.
 */
public class BotSearchResultModel extends SearchResultModel {

    public BotSearchResultModel(int type, String name, String displayName) {
        super(type, name, displayName);
    }
}
