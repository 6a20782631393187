package ak.im.module;

/**
 * A channel found on the server (stranger) by search.
 */
public class StgChannelSearchResultModel extends SearchResultModel {

    public StgChannelSearchResultModel(int type, String name, String displayName) {
        super(type, name, displayName);
    }
}
