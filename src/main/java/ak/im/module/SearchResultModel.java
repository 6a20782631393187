package ak.im.module;

import android.util.SparseArray;

/**
 * One row of the search results: its row type (SearchResultAdapter's view type), the name of the
 * found item and its display name, how many results it stands for, and the matched texts by
 * match key.
 */
public class SearchResultModel {

    private int type;
    private String name;
    private String displayName;
    private int count;
    private SparseArray<String> mContentArray = new SparseArray<>();

    public SearchResultModel(int type, String name, String displayName) {
        this.type = type;
        this.name = name;
        this.displayName = displayName;
    }

    public SparseArray<String> getmContentArray() {
        return mContentArray;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
