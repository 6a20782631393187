package ak.im.utils;

import ak.im.module.OrganizationBean;

import java.util.Comparator;

/**
 * Orders the entries of an organization level: departments by the pinyin of their names (then by
 * id), ahead of anything else in the list.
 */
public class OrganizationComparator implements Comparator<Object> {

    @Override
    public int compare(Object o1, Object o2) {
        boolean org1 = o1 instanceof OrganizationBean;
        boolean org2 = o2 instanceof OrganizationBean;
        if (!org1 || !org2) {
            return org1 == org2 ? 0 : (org1 ? -1 : 1);
        }
        OrganizationBean b1 = (OrganizationBean) o1;
        OrganizationBean b2 = (OrganizationBean) o2;
        String p1 = b1.getPinyin() == null ? "" : b1.getPinyin();
        String p2 = b2.getPinyin() == null ? "" : b2.getPinyin();
        int c = p1.compareTo(p2);
        if (c != 0) {
            return c;
        }
        String id1 = b1.mId == null ? "" : b1.mId;
        String id2 = b2.mId == null ? "" : b2.mId;
        return id1.compareTo(id2);
    }
}
