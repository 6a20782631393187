package app.net;

import ak.im.module.RestfulResult;

import dc.z;

import nf.o_2;
import nf.t_2;

public interface FeedbackApi {

    /**
     * Sends eight named values to oss/server/upload_client_log. The log is referenced by log_url,
     * not sent as content.
     */
    @o_2("oss/server/upload_client_log")
    z<RestfulResult> sendFeedBack(@t_2("enterprise_id") String companyId, @t_2("username") String username
    , @t_2("device_type") String device_type, @t_2("product_type") String product_type, @t_2("module") String module
    , @t_2("resource") String resource, @t_2("description") String description, @t_2("log_url") String log_url);

}
