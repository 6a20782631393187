package ak.im.module;

/**
 * A channel found by search.
 */
public class ChannelSearchResultModel extends SearchResultModel {

    public ChannelSearchResultModel(int type, String name, String displayName) {
        super(type, name, displayName);
    }
}
