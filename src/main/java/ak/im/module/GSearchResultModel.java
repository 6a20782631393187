package ak.im.module;

/**
 * A group found by search.
 */
public class GSearchResultModel extends SearchResultModel {

    public GSearchResultModel(int type, String name, String displayName) {
        super(type, name, displayName);
    }
}
