package ak.im.module;

import ak.im.utils.PinyinUtil;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A department of the enterprise's organisation (app/getdepartments, read with Gson): id, parent
 * id ("0" for a top department), name and member count. The tree links (child ids), the depth
 * and the expanded flag are filled in locally.
 */
public class OrganizationBean {

    @SerializedName("id")
    public String mId;
    @SerializedName("parent_id")
    public String mParentId;
    @SerializedName("department")
    public String mDepartment;
    @SerializedName("count")
    public int mCount;
    private transient List<String> childIds = new ArrayList<>();
    private transient int level;
    private transient boolean expanded;
    private transient String pinyin;

    public OrganizationBean() {
    }

    public void addChildId(String id) {
        if (childIds == null) {
            childIds = new ArrayList<>();
        }
        if (id != null && !childIds.contains(id)) {
            childIds.add(id);
        }
    }

    public List<String> getChildIds() {
        if (childIds == null) {
            childIds = new ArrayList<>();
        }
        return childIds;
    }

    /**
     * Recomputes the pinyin of the department name (for sorting and search).
     */
    public void refreshPinYin() {
        pinyin = mDepartment == null ? "" : PinyinUtil.getPingYin(mDepartment).toLowerCase();
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getDisplayName() {
        return mDepartment;
    }

    public String getmId() {
        return mId;
    }

    public String getmParentId() {
        return mParentId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
