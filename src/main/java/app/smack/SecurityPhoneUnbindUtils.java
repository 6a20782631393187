/*
 * Requests the SMS code needed to unbind the security phone, and turns the outcome into a single
 * string result. getSmsCodeForUnBindSecurityPhone sends a CancelSecurityPhoneIq for the current
 * user and waits synchronously for the reply with the same stanza id, up to Smack's default reply
 * timeout. A successful reply stores its request id in the static resultReqId and returns
 * "success". Other outcomes return null or an error text taken from the reply's error. Callers
 * read getResult_reqId only after a "success" return, because failures leave the previous value in
 * place.
 */
package app.smack;

import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;

import android.text.TextUtils;

import app.AppContextHolder;
import carrot.chat.com.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.XMPPError;

public class SecurityPhoneUnbindUtils {

    private static String tag = "UnbindSecurityPhoneUtils";
    /**
     * Shared across all calls. It is only overwritten on success, so a failed call leaves the
     * earlier id in place.
     */
    private static String resultReqId;

    public static String getResult_reqId() {
        return resultReqId;
    }

    /**
     * 请求解除密保手机绑定所需的短信验证码
     *
     * @return 成功返回 "success"，失败返回 null 或错误描述
     */
    public static String getSmsCodeForUnBindSecurityPhone() {

        CancelSecurityPhoneIq cancelSecurityPhoneIq = new CancelSecurityPhoneIq(UserManager.getInstance().getUserMe().getJID(), null, null, true);
        XMPPConnection connection = XMPPConnectionManager.Companion.getInstance().getConnection();
        if (connection == null) {
            Log.w(tag, "connection is null get sms code failed");
            return null;
        }
        // The collector is registered before sending so that a fast reply is not missed. Every
        // exit path below cancels it to unregister it from the connection.
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(cancelSecurityPhoneIq.getStanzaId()));
        Stanza ret = null;
        try {
            connection.sendStanza(cancelSecurityPhoneIq);
        } catch (Exception e) {
            e.printStackTrace();
            collector.cancel();
            Log.w(tag, "encounter excp(fail) when  get sms code");
            // A send failure returns the localized network-error text, not null.
            return ResourceUtils.getString(AppContextHolder.getResource(), R.string.net_err_op_failed);
        }
        CancelSecurityPhoneIq bmpm_r = null;
        try {
            // On timeout, nextResult returns null. That null is cast without error, so the null
            // check further down reports it.
            ret = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            bmpm_r = (CancelSecurityPhoneIq) ret;
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            collector.cancel();
            // The cast fails when the reply is some other IQ type, such as an error reply. Its
            // XMPP error is then read to build the returned text.
            if (e instanceof ClassCastException) {
                IQ iq = (IQ) ret;
                if (iq.getError().getCondition() == XMPPError.Condition.internal_server_error) {
                    String errorText = iq.getError().getErrorGenerator();
                    Log.w(tag, "get sms code error text:" + errorText);
                    // The error generator text is parsed as JSON, and its "description" is
                    // returned. If the parse yields null, the method returns null.
                    JSONObject errorObject = JSON.parseObject(errorText);
                    return errorObject == null ? null : errorObject.getString("description");
                } else {
                    String text = iq.getError().getDescriptiveText();
                    if (!TextUtils.isEmpty(text)) {
                        JSONObject object = null;
                        try {
                            object = JSON.parseObject(text);
                        } catch (Exception parseException) {
                            Log.w(tag, "get sms code descriptive text is not json:" + text);
                        }
                        // Both keys must be present before return_code is read. A non-JSON text is
                        // only logged and falls through to the generator text.
                        if (object != null && object.containsKey("description") && object.containsKey("return_code")) {
                            long returnCode = object.getLong("return_code");
                            // Only return_code 100112 returns the JSON description. Any other code
                            // returns the error generator text instead.
                            if (returnCode == 100112) {
                                return object.getString("description");
                            } else {
                                return iq.getError().getErrorGenerator();
                            }
                        }
                    }
                    return iq.getError().getErrorGenerator();
                }
            } else {
                // Exceptions other than the cast, for example an interrupted wait, are logged and
                // give null.
                Log.w(tag, "encounter excp(fail) when get sms code result");
                return null;
            }

        }
        if (bmpm_r == null) {
            Log.w(tag, "response is null when  get sms code");
            return null;
        } else if (!bmpm_r.isSuccess()) {
            return null;
        } else {
            resultReqId = bmpm_r.getResult_reqId();
            return "success";
        }

    }
}
