package app.net;

import ak.im.module.CheckImgResult;
import ak.im.module.ImageTokenResult;
import ak.im.module.ServerListBean;

import dc.z;

import java.util.List;

import nf.a_2;
import nf.f_2;
import nf.i_2;
import nf.l_2;
import nf.o_2;
import nf.q_2;
import nf.t_2;

import ve.m_2;

/**
 * Image and nickname checks share the api/open path, and both carry X-sign and X-sign-ts values.
 * getImageToken takes the detection type and the body to be signed.
 */
public interface ImageCheckApi {
    /**
     * 对图片进行不良检测
     */
    @l_2
    @o_2("api/open")
    z<CheckImgResult> checkImage(@i_2("X-sign") String sign,@i_2("X-sign-ts") String ts, @q_2 List<ve.l_2.b_2> bodies);

    /**
     * 对昵称进行不良检测
     */
    @o_2("api/open")
    z<CheckImgResult> checkNickName(@i_2("X-Access-Token") String accessToken, @i_2("X-sign") String sign, @i_2("X-sign-ts") String ts, @a_2 m_2 bodies);

    /**
     * 获取token
     */
    @f_2("app/image_check/get_sign")
    z<ImageTokenResult> getImageToken(@i_2("X-Access-Token") String accessToken, @t_2("detection_type") String type, @t_2("sign_for_body") String body);

    /**
     * 获取加速服务器
     */
    @f_2("app/acceleration_server_management/get_acceleration_server_id")
    z<ServerListBean> getServerList(@t_2("enterprise_id") String enterprise);
}
