package app.net;

import ak.im.module.BoxBean;
import ak.im.module.BoxInfoBean;
import ak.im.module.BoxMemberListBean;
import ak.im.module.ServerInfoReturn;

import dc.z;

import java.util.Map;

import nf.c_2;
import nf.d_2;
import nf.e_2;
import nf.i_2;
import nf.o_2;
import nf.s_2;
import nf.t_2;

/**
 * Box registration, member management and server inter-connection calls. Several methods take a
 * first parameter named type, which is bound to X-Access-Token. The friend-permission flags are
 * passed as strings and appear on apply, operate and mod. getRecordInfo and clearReq pass no token
 * value of their own.
 */
public interface BoxApi {

    /**
     * 检测注册盒子
     */
    @e_2
    @o_2("app/check_box_owner")
    z<BoxInfoBean> checkBoxMaster(@c_2("pwd") String pwd);

    /**
     * 获取盒子信息
     */
    @o_2("app/box_info")
    z<BoxInfoBean> boxInfo(@i_2("X-Access-Token") String token, @t_2("last_connect_req_time") long time);

    /**
     * 盒子接口管理
     */
    @e_2
    @o_2("app/box_usermanagement/{url}")
    z<BoxBean> boxMemberManagerBase(@i_2("X-Access-Token") String token, @s_2("url") String url, @d_2 Map<String,Object> map);

    /**
     * Same path and arguments as boxMemberManagerBase. Only the parsed response type differs, so
     * pick the method whose result shape matches the url action.
     */
    @e_2
    @o_2("app/box_usermanagement/{url}")
    z<BoxMemberListBean> boxMemberManager(@i_2("X-Access-Token") String token, @s_2("url") String url, @d_2 Map<String,Object> map);

    /**
     *  申请添加盒子
     *
     *  请求server/inter_connection/apply开始向server_id申请互相连接；
     *  server_id 是请求添加的目标ID
     *  reason，是添加的理由
     */
    @o_2("server/inter_connection/apply")
    z<ServerInfoReturn> applyOtherBox(@i_2("X-Access-Token") String type,
                                      @t_2("server_id") String server_id,
                                      @t_2("description") String reason,
                                      @t_2("allow_self_add_friend") String allow_self_add_friend,
                                      @t_2("allow_other_add_friend") String allow_other_add_friend
                                       );

    /**
     * 同意拒绝盒子添加
     */
    @o_2("server/inter_connection/operate")
    z<ServerInfoReturn> operateOtherBox(@i_2("X-Access-Token") String type,
                                        @t_2("server_id")String server_id,
                                        @t_2("type") String operate,
                                        @t_2("allow_self_add_friend") String allow_self_add_friend,
                                        @t_2("allow_other_add_friend") String allow_other_add_friend
                                        );

    /**
     * 解除连接
     */
    @o_2("server/inter_connection/delete")
    z<ServerInfoReturn> deleteOtherBox(@i_2("X-Access-Token") String type, @t_2("server_id") String server_id);

    /**
     * 取消连接
     */
    @o_2("server/inter_connection/cancel")
    z<ServerInfoReturn> cancelOtherBox(@i_2("X-Access-Token") String type, @t_2("server_id") String server_id);

    /**
     * 修改连接
     */
    @o_2("server/inter_connection/mod")
    z<ServerInfoReturn> changeOtherBox(@i_2("X-Access-Token") String type,
                                        @t_2("server_id") String server_id,
                                        @t_2("allow_self_add_friend") String allow_self_add_friend,
                                        @t_2("allow_other_add_friend") String allow_other_add_friend
                                       );

    /**
     * 获取连接的记录信息
     */
    @o_2("server/inter_connection/get_record_info")
    z<ServerInfoReturn> getRecordInfo();

    /**
     * 请求对方盒子信息
     */
    @o_2("server/inter_connection/get_info")
    z<ServerInfoReturn> requestOtherBoxInfo(@i_2("X-Access-Token") String token);

    /**
     * 清理req_count
     */
    @o_2("server/inter_connection/clear/req_count")
    z<ServerInfoReturn> clearReq(@t_2("server_id") String server_id);
}
