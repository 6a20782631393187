package app.net;

import ak.im.module.PureLinkInfo;

import dc.z;

import nf.f_2;
import nf.t_2;

public interface ParseContentApi {
    /**
     * Asks app/parse_content_url to parse the link passed as content_url.
     */
    @f_2("app/parse_content_url")
    z<PureLinkInfo> getParseResult(@t_2("content_url") String url);
}
