package api;

import ak.im.module.ApprovalListBean;
import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The approval lists of the workflow server: type is "my_approval" (approved by me), "created"
 * (launched by me) or "cced" (copied to me); page counts from 1.
 */
public interface ApprovalListAPI {

    @GET("app/workflow/list")
    Observable<ApprovalListBean> getApprovalList(@Query("type") String type, @Query("page") int page);
}
