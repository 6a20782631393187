package app.event;

import ak.im.module.OrganizationBean;

public class OrgEvent {
    public static final int TYPE_MINE = 1;

    public OrganizationBean bean;
    public int type;

    /**
     * An organisation was loaded; type TYPE_MINE marks my own organisation.
     */
    public OrgEvent(OrganizationBean bean, int type) {
        this.bean = bean;
        this.type = type;
    }
}
