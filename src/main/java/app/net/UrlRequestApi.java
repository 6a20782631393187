package app.net;

import ak.im.module.RestfulResult;

import java.util.Map;

import nf.l_2;
import nf.o_2;
import nf.r_2;
import nf.s_2;

import ve.m_2;

import dc.z;

public interface UrlRequestApi {
    /**
     * The url argument fills the whole path template, so callers choose the endpoint themselves.
     */
    @l_2
    @o_2("{url}")
    z<RestfulResult> apply(@s_2("url") String url, @r_2 Map<String, m_2> parts);
}
