/*
 * Retrofit GET that fetches the department list from app/getdepartments as a list of
 * OrganizationBean objects.
 */
package app.net;

import ak.im.module.OrganizationBean;

import io.reactivex.Observable;

import java.util.ArrayList;

import retrofit2.http.GET;

public interface OrganizationApi {
    @GET("app/getdepartments")
    Observable<ArrayList<OrganizationBean>> getOrganizations();
}
