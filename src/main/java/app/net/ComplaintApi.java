package app.net;

import ak.im.module.RestfulResult;

import dc.z;

import java.util.HashMap;
import java.util.List;

import nf.l_2;
import nf.o_2;
import nf.q_2;
import nf.r_2;

import ve.m_2;

public interface ComplaintApi {
    @l_2
    @o_2("app/usercomplain")
    z<RestfulResult> apply(@q_2 List<ve.l_2.b_2> bodies, @r_2 HashMap<String, m_2> map);
    /**
     * Same payload shape as apply, but sent to the server/usercomplainbyapp path.
     */
    @l_2
    @o_2("server/usercomplainbyapp")
    z<RestfulResult> applyOther(@q_2 List<ve.l_2.b_2> bodies, @r_2 HashMap<String, m_2> map);
}
