package ak.im.module;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a tree list (the organisation tree): id, parent id, label, the object it stands for
 * (mObj), its children, whether it is expanded and its arrow icon (-1 for none). The level is
 * the depth from the root.
 */
public class BaseNode {

    private String id;
    private String pId;
    private String name;
    private int icon = -1;
    private boolean expand;
    private BaseNode parent;
    private final List<BaseNode> children = new ArrayList<>();
    public Object mObj;

    public BaseNode(String id, String pId, String name) {
        this.id = id;
        this.pId = pId;
        this.name = name;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    /**
     * Whether the parent is expanded (false for a root).
     */
    public boolean isParentExpand() {
        return parent != null && parent.isExpand();
    }

    /**
     * Depth from the root: 0 for a root.
     */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    /**
     * Number of all descendants.
     */
    public int getAllChildCount() {
        int count = 0;
        for (BaseNode child : children) {
            count += 1 + child.getAllChildCount();
        }
        return count;
    }

    /**
     * Collapsing a node collapses its descendants too.
     */
    public void setExpand(boolean expand) {
        this.expand = expand;
        if (!expand) {
            for (BaseNode child : children) {
                child.setExpand(false);
            }
        }
    }

    public boolean isExpand() {
        return expand;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public BaseNode getParent() {
        return parent;
    }

    public void setParent(BaseNode parent) {
        this.parent = parent;
    }

    public List<BaseNode> getChildren() {
        return children;
    }
}
