package app.net;

import dc.z;

import java.util.Map;

import nf.f_2;
import nf.u_2;

import r6.c_2;

/**
 * Sends params to app/get_publish_url. The reply carries a return code, a description and a nested
 * publish URL.
 */
public interface PublishUrlApi {
    @f_2("app/get_publish_url")
    z<PublishUrlResult> getPublishUrl(@u_2 Map<String, String> params);

    class PublishUrlResult {
        @c_2("return_code")
        public int returnCode;

        @c_2("description")
        public String description;

        @c_2("publishinfo")
        public PublishInfo publishInfo;

    }

    class PublishInfo {
        @c_2("publishurl")
        public String publishUrl;
    }
}
