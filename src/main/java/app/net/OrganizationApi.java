package app.net;

import ak.im.module.OrganizationBean;

import dc.z;

import java.util.ArrayList;

import nf.f_2;

/**
 * Loads the department list from app/getdepartments as OrganizationBean entries.
 */
public interface OrganizationApi {
    @f_2("app/getdepartments")
    z<ArrayList<OrganizationBean>> getOrganizations();
}
