package ak.im.module;

/**
 * A folder (classification) of the private cloud ("MiYun"): id, parent, name and how many items
 * it holds. Setters return the item so that calls chain.
 */
public class AsimMiYunClassifyItem {

    private long directoryId;
    private long parentId;
    private long count;
    private String name;

    public long getDirectoryId() {
        return directoryId;
    }

    public AsimMiYunClassifyItem setDirectoryId(long directoryId) {
        this.directoryId = directoryId;
        return this;
    }

    public long getParentId() {
        return parentId;
    }

    public AsimMiYunClassifyItem setParentId(long parentId) {
        this.parentId = parentId;
        return this;
    }

    public long getCount() {
        return count;
    }

    public AsimMiYunClassifyItem setCount(long count) {
        this.count = count;
        return this;
    }

    public String getName() {
        return name;
    }

    public AsimMiYunClassifyItem setName(String name) {
        this.name = name;
        return this;
    }
}
