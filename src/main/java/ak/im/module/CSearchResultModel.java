package ak.im.module;

/**
 * A call record found by search.
 */
public class CSearchResultModel extends SearchResultModel {

    public CSearchResultModel(int type, String name, String displayName) {
        super(type, name, displayName);
    }
}
