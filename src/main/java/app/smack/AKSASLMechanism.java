/*
 * Implements a custom Smack SASL mechanism whose challenge handling drives the whole login.
 * evaluateChallenge decodes each server challenge and parseResponse classifies it. The outcome is
 * one of three: a long comma-separated client response is built, account data the server returned
 * is stored, or an AKLoginException with a mapped error code is thrown. The head of the response
 * comes from a lazily created SASL client, which calls back into handle for name, password and
 * realm. The static context and LoginConfig2 set through initContext are shared by every instance
 * and are read directly while the response is built. Much of the response also comes from the
 * AppConfigManager singleton, which this code both reads and updates.
 */
package app.smack;

import javax.security.auth.callback.*;
import javax.security.sasl.*;
import ak.application.AKApplication;
import ak.im.module.AKCDiscoverInstance;
import ak.im.module.ServerNetInfo;
import ak.im.sdk.manager.AKCDiscoverManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.uitls.AKCCheckPoint;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import app.ActionRes;
import app.AppContextHolder;
import carrot.chat.com.R;

import app.event.ReasonHolder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.security.auth.callback.CallbackHandler;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.sasl.SASLMechanism;

public class AKSASLMechanism extends SASLMechanism implements SaslAuthHandler{
    /**
     * JSON parsed from the errorinfo= part of the latest challenge by parseResponse, or null when
     * the challenge has none. The error branch of evaluateChallenge reads its description,
     * errorcode, lock times and remark.
     */
    JSONObject errorInfo;
    int responseCode;
    /**
     * Value of the result (or reslut) key found by parseResponse, with surrounding double quotes
     * removed. Only the mapping for error info without an errorcode reads it.
     */
    String result;
    byte[] challenge;
    /**
     * The outgoing response text. It persists across calls on the same instance, so a round that
     * does not rebuild it returns the previous text.
     */
    String response;
    /**
     * Created on first use by evaluateClientChallenge and dropped when ActionRes.sc is non-empty,
     * so the next round starts with a fresh client.
     */
    SaslMechanismClient saslClient;
    /**
     * Shared by all instances and set only through initContext; evaluateChallenge reads both, so
     * initContext must run before authentication.
     */
    private static LoginConfig2 config;
    private static Context context;
    public AKSASLMechanism(){

    }
    private static boolean verifyServerResponse = true;

    @Override
    public void checkIfSuccessfulOrThrow() throws SmackException {

    }

    private enum State {
        INITIAL,
        RESPONSE_SENT,
        VALID_SERVER_RESPONSE,
    }
    /**
     * Moves to VALID_SERVER_RESPONSE each time evaluateChallenge returns a response.
     */
    private State state = State.INITIAL;

    @Override
    protected void authenticateInternal(CallbackHandler cbh) throws SmackException {
        throw new UnsupportedOperationException("CallbackHandler not (yet) supported");
    }

    @Override
    protected byte[] getAuthenticationText() throws SmackException {
        return null;
    }

    @Override
    protected byte[] evaluateChallenge(byte[] challenge) throws SmackException {
        // An empty challenge cannot hold a result or error info, so it is rejected before parsing.
        if (challenge.length == 0) {
            throw new SmackException("Initial challenge has zero length");
        }
        this.challenge = challenge;
        String receivedMsg = "";
        try {
            receivedMsg = new String(challenge,"UTF-8");
        }catch (UnsupportedEncodingException e){
            // UTF-8 is required on every Java platform, so this catch is not expected to run.
            throw new AssertionError(e);
        }
        Log.d("AKSASLMechanism","received msg, length "+receivedMsg.length());
        // 0 means continue and 925 means clear the cached login. Any other value, including -1 for
        // error info that lacks an errorcode, leads to the error branch.
        responseCode=parseResponse(receivedMsg);
        Log.i("AKSASLMechanism","whatTodo:"+responseCode);
        if(responseCode==0){
            // A challenge naming a username carries account data sent back by the server, not a
            // request for credentials.
            if (receivedMsg.contains("username")) {
                try {
                    JSONObject jsonObject = JSON.parseObject(receivedMsg);
                    String username = jsonObject.getString("username");
                    if (jsonObject.containsKey("register")) {//返回注册提示时保存手机号和reqid后直接抛出异常
                        if (jsonObject.containsKey("phone")) {
                            AppConfigManager.getInstance().loginPhone = "";
                            AppConfigManager.getInstance().setCountryCode("86");
                            AppConfigManager.getInstance().setPhone(jsonObject.getString("phone"));
                        }
                        if (jsonObject.containsKey("reqid")) {
                            AppConfigManager.getInstance().setTemp_token(jsonObject.getString("reqid"));
                            Log.debug("reqid", "set");
                        }
                        // Code 1005 carries the raw challenge text as its description; the catch
                        // below rethrows it unchanged.
                        throw new AKLoginException(1005, receivedMsg);
                    } else {
                        //服务端返回手机号时保存下来
                        if (jsonObject.containsKey("phone")) {
                            AppConfigManager.getInstance().loginPhone = "";
                            String pn = jsonObject.getString("phone");
                            // The country is fixed to code 86 with region CN and a localized
                            // country name before the phone becomes the login key.
                            AppConfigManager.getInstance().setCountryDate("86", ResourceUtils.getString(AppContextHolder.getResource(), R.string.china_name), "CN");
                            AppConfigManager.getInstance().setLoginKey(pn);
                            AppConfigManager.getInstance().savePhone(pn);
                        }
                    }
                    // Username and login key are saved even when no token follows, which is the
                    // code-login case logged below.
                    AppConfigManager.getInstance().setUsername(username);
                    AppConfigManager.getInstance().saveLoginKeyAndCategory();
                    String token = jsonObject.getString("auth_token");
                    if(TextUtils.isEmpty(token)){
                        Log.i("AKSASLMechanism", "current login by code ,auth token is null");
                    }else {
                        //保存服务端返回的token作为登陆凭证
                        AppConfigManager.getInstance().setToken(true);
                        // The token is stored both as the password and through putMD5Password.
                        // setToken(true) marks it as a token, so a later non-manual code login
                        // sends it as auth_token.
                        AppConfigManager.getInstance().setPassword(token);
                        AppConfigManager.getInstance().putMD5Password(token);
                    }
                } catch (Exception e) {
                    if(e instanceof AKLoginException){
                        throw e;
                    }
                }
            }
            else {
                //清空token标记，准备请求登陆
                if (!TextUtils.isEmpty(ActionRes.sc)) {
                    saslClient = null;
                    ActionRes.sc = null;
                    Log.i("AKSASLMechanism","clear sc ");
                }
                // Starts in password mode; only the needAuth branch below switches back to token
                // mode.
                AppConfigManager.getInstance().setToken(false);
                // The SASL client's answer forms the head of the response, and every field below
                // is appended to it as a comma-separated key=value pair.
                byte[] res = evaluateClientChallenge(challenge);
                if (res == null) {
                    throw new SmackException("SASL client failed to evaluate the challenge");
                }
                response = new String(res);
                Log.i("AKSASLMechanism", "lwx");
                // The check label is computed from the client answer alone, before any extra
                // fields are appended.
                int checkLabel = LoginCheck.getCheckLabel_(context, response);
                //拼接响应信息
                response += ",asim-response=" + checkLabel + ",resource=" + config.getResource() + ",app_plt=Android" +
                        ",version_code=" + config.getVersion() + ",language=" + AkeyChatUtils.getLan(true);
                response += ",area=" + config.getArea();
                response += ",login_type=" + config.getLoginType();
                response += ",access_token=" + config.getAccessToken();
                response += ",verify_code=" + config.getVerifyCode();
                response +=  ",product_type=luobo,app_device_name="+ Build.BRAND+",app_multi_lang=v1";
                //判断是用手机号还是akeyid登陆
                String loginKey=AppConfigManager.getInstance().getLoginKey();
                int loginCategory = AppConfigManager.getInstance().getLoginCategory();
                // Categories 1 and 3 are phone-based, so the login key goes out as phonenumber.
                // Categories 2 and 4, and any other value, send it as akeyid.
                if(loginCategory==1||loginCategory==3){
                    response +=",phonenumber="+loginKey;
                }else {
                    response+=",akeyid="+loginKey;
                }
                response += ",platform_version= Android " + Build.VERSION.RELEASE;
                //支持LDAP时发送使用公钥加密后的密码
                if (config.supportLDAP) {
                    response += ",alias=" + config.pwdAfterPublicKeyEncrypted;
                }
                Log.i("AKSASLMechanism", "isManualLogin:" + config.manualLogin);
                int loginCategory1 = AppConfigManager.getInstance().getLoginCategory();
                boolean reflectPhone = false;
                boolean needAuth = false;
                String strSendCode = "";

                // Worked cases: a count below 0 gives check, 0 or 1 give send, and 2 or more give
                // reset. The value is appended only for manual code logins.
                if (AppConfigManager.getInstance().getGetLoginCodeTimes() < 0) {
                    strSendCode = ",send_code=check";
                } else if (AppConfigManager.getInstance().getGetLoginCodeTimes() > 1) {
                    strSendCode = ",send_code=reset";
                } else {
                    strSendCode = ",send_code=send";
                }

                // A category outside 1 to 4 adds no auth_type and leaves both flags false.
                switch (loginCategory1) {
                    case 1://手机号+密码
                        response += ",auth_type=phone_pwd";
                        reflectPhone = true;
                        break;
                    case 3://手机号+验证码或一键登录
                        if (AppConfigManager.getInstance().isOneKeyLogin()) {
                            response += ",auth_type=phone_autoauth";
                            // When the one-key marker is set, the token from sessionKey goes out
                            // and no phone fields are added. Otherwise the phone is sent and the
                            // stored token is used, as for a code login.
                            if("one_key_login_name".equals(AppConfigManager.getInstance().patternUnlockCode)){
                                response += ",phone_autoauth_token="+AppConfigManager.getInstance().sessionKey;
                            }else {
                                reflectPhone = true;
                                needAuth = true;
                            }
                        } else {
                            response += ",auth_type=phone_code";
                            if (config.manualLogin) {
                                response += strSendCode;
                            }
                            reflectPhone = true;
                            needAuth = true;
                        }
                        break;
                    case 2://用户名+密码
                        response += ",auth_type=user_pwd";
                        break;
                    case 4://用户名+验证码
                        response += ",auth_type=user_code";
                        if (config.manualLogin) {
                            response += strSendCode;
                        }
                        needAuth = true;
                        break;
                }
                // Country region, country code and bare number are sent only when a phone is
                // stored; an empty phone adds none of the three.
                if (reflectPhone) {
                    String phoneStr = AppConfigManager.getInstance().getPhone();
                    if (!TextUtils.isEmpty(phoneStr)) {
                        response += ",cc=" + AppConfigManager.getInstance().getCountryRegion();
                        response += ",ccc=" + AppConfigManager.getInstance().getCountryCode();
                        response += ",nn=" + AppConfigManager.getInstance().getPurePhone(phoneStr);
                    }
                }
                // An automatic code or one-key login has no code typed in, so it resends the
                // stored token as auth_token and flags the password as a token.
                if (needAuth && !config.manualLogin) {
                    AppConfigManager.getInstance().setToken(true);
                    String passw = AppConfigManager.getInstance().getPassword();
                    response += ",auth_token=" + passw;
                }
                // Since && binds tighter than ||, this reads: manualLogin, or loginType neither
                // empty nor default. For example, an automatic login with loginType default gets
                // auto_login=1 and a reconnect or no_need_login_again scene.
                if (config.manualLogin || (!"".equals(config.getLoginType())) && (!"default".equals(config.getLoginType()))) {
                    response += ",loginScene=login";
                } else {
                    response += ",auto_login=1";
                    if (AKApplication.isAppHadLogin() || AppConfigManager.getInstance().isChosenLogin()) {
                        response += ",loginScene=reconnect";
                    } else {
                        response += ",loginScene=no_need_login_again";
                    }

                }
                response += ",account_restore_support=1";
                // The restore request is one-shot: the flag is cleared once added, so only this
                // response carries it.
                if (AppConfigManager.getInstance().debugEnabled) {
                    response += ",account_restore=restore";
                    AppConfigManager.getInstance().debugEnabled = false;
                }
                // The id of a running login checkpoint is sent as login_id; nothing is added when
                // it is empty.
                String loginId=AKCCheckPoint.isChecking("CHECKPOINT_LOGIN");
                if(!TextUtils.isEmpty(loginId)){
                    response+=",login_id="+loginId;
                }
                // Node, location and device IP fields come from the discovery instance for the
                // last server search key and its best access server entry, so discovery must have
                // produced that instance first.
                AKCDiscoverInstance instance = AKCDiscoverInstance.Companion.queryDiscoverInstanceBy(AKCDiscoverManager.instanceHolder.getInstance().getLastServerSearchKey());
                ServerNetInfo serverNetInfo = instance.getServer_net_info().get(instance.getBestAccessServerNetInfo());
                response += (",AccessNode=" + serverNetInfo.getNode_id());
                response += (",AccessNodeType=" + serverNetInfo.getNode_type());
                response += (",IDParseNode=" + instance.getNodeId());
                response += (",X-AK-Loc=" + instance.getLocation());
                response += (",X-AK-Geo=" + instance.getGeo());
                String deviceIp = instance.getDeviceIp();
                //与本地记录的ip不一样的话就记录起来
                response += (",client_ip=" + deviceIp);
                // The IP is always sent, but the stored IP is updated and ip_changed added only
                // once the app has logged in. A login before that never reports a change.
                if (!AppConfigManager.getInstance().getCurrentDeviceIp().equals(deviceIp) &&
                        AKApplication.isAppHadLogin()) {
                    AppConfigManager.getInstance().setCurrentDeviceIp(deviceIp);
                    response += (",ip_changed=true");
                }

                boolean isModel = false;
                // Feedback login applies only when supported. It holds when feedback mode is on,
                // or when an automatic login follows an earlier feedback login. The outcome is
                // stored back each round.
                if (AppConfigManager.getInstance().supportFeedback()) {
                    isModel = AppConfigManager.getInstance().isFeedbackModel();
                    if (!isModel) {
                        isModel = !config.manualLogin && AppConfigManager.getInstance().isLoginByFeedBack();
                    }
                }

                if (isModel) {
                    response += ",login_support=feedback";
                    AppConfigManager.getInstance().setLoginByFeedBack(true, false);
                } else
                    AppConfigManager.getInstance().setLoginByFeedBack(false, false);

                Log.i("AKSASLMechanism", "strResponse built,is support ldap:" + config.supportLDAP);
            }

            state = State.VALID_SERVER_RESPONSE;
            try {
                // Both success paths end here; an encoding failure returns null instead of
                // throwing.
                return response.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }else if(925==responseCode) {//重置logincode,无需发送challenge回复服务器
            // Code 925 comes from a clearcache challenge; no response is sent and the caller gets
            // the exception with an empty description.
            throw new AKLoginException(925,"");
        }else{
            // The server description is the default message; the new branch may replace it with a
            // local text.
            String des = errorInfo.getString("description");
            final int errorCode;
            int origErrorCode = 0;
            // Error info without an errorcode is mapped from the result string:
            // failed-accountlocked to 403, failed-notauth to 401, failed-app-illegal to 900,
            // failed-conflict to 901, failed-serverexpires to 902, and anything else to 905.
            if(!errorInfo.containsKey("errorcode")){
                Log.i("AKSASLMechanism","OLD BRANCH");
                if ("failed-accountlocked".equals(result)) {
                    errorCode = 403;
                } else if ("failed-notauth".equals(result)) {
                    if (errorInfo.containsKey("errorcode")) {
                        Integer code = errorInfo.getInteger("errorcode");
                        origErrorCode = code;
                        if (code == 5) {
                            errorCode = code;
                        } else {
                            errorCode = 401;
                        }
                    } else {
                        errorCode = 401;
                    }
                } else if ("failed-app-illegal".equals(result)) {
                    errorCode = 900;
                } else if ("failed-conflict".equals(result)) {
                    errorCode = 901;
                } else if ("failed-serverexpires".equals(result)) {
                    Integer code = 0;
                    if (errorInfo.containsKey("errorcode")){
                        code = errorInfo.getInteger("errorcode");
                        origErrorCode = code;
                    }
                    if (code == 12) {
                        errorCode = 12;
                    } else {
                        errorCode = 902;
                    }
                } else {
                    errorCode = 905;
                }
            }else{
                Log.i("AKSASLMechanism","NEW BRANCH");
                Integer errorCodeInteger = errorInfo.getInteger("errorcode");
                origErrorCode = errorCodeInteger;
                String params = errorInfo.getString("params");
                if(errorCodeInteger != null){
                    // A non-empty local message for the code and its params replaces the server
                    // description.
                    String s = AkeyChatUtils.getLocalErrorByReturnCode(errorCodeInteger,params);
                    des = TextUtils.isEmpty(s)?des:s;
                }
                // Codes 64 to 67 mark the server as supporting feedback login and record the code,
                // before any of them is thrown below.
                if (origErrorCode >= 64 && origErrorCode <= 67) {
                    AppConfigManager.getInstance().getServer().setSupport_feedback(true);
                    AppConfigManager.getInstance().setCurrentFeedbackCode(origErrorCode);
                }
                // Ban codes 4, 35 to 37, 64 and 65 are all thrown as code 4 with lock times and
                // remark, and missing times stay 0. The server code survives in origErrorCode.
                if (4 == errorCodeInteger||
                        (errorCodeInteger>=35&&errorCodeInteger<=37)||
                        (errorCodeInteger<=65&&errorCodeInteger>=64)) {
                    Long starttime = 0L;
                    Long endtime = 0L;
                    starttime = errorInfo.containsKey("lockstarttime") ? errorInfo.getLong("lockstarttime") : starttime;
                    endtime = errorInfo.containsKey("lockendtime") ? errorInfo.getLong("lockendtime") : endtime;
                    String remark = errorInfo.containsKey("remark") ? errorInfo.getString("remark") : "";
                    AKLoginException loginException = new AKLoginException(4, des, starttime, endtime, remark);
                    loginException.setOrigErrorCode(origErrorCode);
                    throw loginException;
                } else if (31==errorCodeInteger||32==errorCodeInteger||66==errorCodeInteger) {
                    int error = errorCodeInteger;
                    error = errorCodeInteger==66?32:error;
                    AKLoginException loginException = new AKLoginException(error, des, errorInfo.getString("remark"));
                    loginException.setOrigErrorCode(origErrorCode);
                    throw loginException;
                }
                // Remaining codes map 1 to 902, 2 to 900, 3 to 901, and 9 and 89 to 401; any other
                // value is kept as is.
                if(errorCodeInteger==1){
                    errorCode = 902;
                }else if(errorCodeInteger==2){
                    errorCode = 900;
                }else if(errorCodeInteger==3){
                    errorCode = 901;
                }else if(errorCodeInteger==89||errorCodeInteger==9){
                    errorCode = 401;
                }else if(errorCodeInteger==12){
                    errorCode = 12;
                }else {
                    errorCode = errorCodeInteger;
                }
            }

            // Code 67 is reported as 19. For 19 after a completed login, the app is marked logged
            // out and a ReasonHolder event carries the description.
            int err=(errorCode == 67 )?19:errorCode;
            if (err == 19&&AKApplication.isAppHadLogin()) {
                AKApplication.setAppHadLogin(false);
                EventBusHelper.sendEvent(new ReasonHolder((des==null)?"":des));
            }
            // The stored login phone is cleared unless the error needs the main device or is 62.
            if(!LoginErrorInfo.isLoginNeedMainDev(err)&&err!=62){
                AppConfigManager.getInstance().loginPhone = "";
            }
            Log.i("AKSASLMechanism","ErrorCode:"+err+",DES:"+des);
            AKLoginException e = new AKLoginException(err, des==null?"":des);
            e.setOrigErrorCode(origErrorCode);
            throw e;
        }
    }

    //如果该方法返回0表示没问题，可以继续登陆，否则终止登陆并且给对应reason
    private int parseResponse(String responseStr){
        // Starts at -1, which is returned for null input.
        int result=-1;
        if(responseStr==null){
            return result;
        }
        try {
            JSONObject jsonObject = JSON.parseObject(responseStr);
            // A JSON challenge with clearcache true short-circuits to 925. Text that is not JSON
            // lands in the empty catch and parsing goes on.
            if (jsonObject.containsKey("clearcache")&&jsonObject.getBooleanValue("clearcache")) {
                    result=925;
                return result;
            }
        } catch (Exception e) {
        }

        if(responseStr.contains("errorinfo=")){
            int index = responseStr.indexOf("errorinfo=", 0);
            // Skips errorinfo= plus one more character and drops the last character, so a value
            // wrapped by one character on each side yields just the JSON. The error info must
            // therefore run to the end of the challenge.
            String jsonInfo = responseStr.substring(index+"errorinfo=".length()+1,responseStr.length()-1);
            errorInfo =  JSON.parseObject(jsonInfo);
        }else{
            errorInfo = null;
        }
        String[] errorInfoArray=(responseStr.contains(","))?responseStr.split(","):(responseStr+",").split(",");
        if(errorInfoArray.length>0){
            // No error info yields 0, error info with errorcode yields that code, and error info
            // without errorcode yields -1.
            result = (errorInfo!=null)?(errorInfo.containsKey("errorcode")?errorInfo.getIntValue("errorcode"):result):0;
            for (int i = 0; i < errorInfoArray.length; i++) {
                // Each comma-separated piece is split on =; a result or reslut key updates the
                // result field. For example, result="failed-conflict" stores failed-conflict.
                String[] keyAarry=errorInfoArray[i].split("=");
                if(keyAarry.length>0){
                    if("reslut".equals(keyAarry[0])||"result".equals(keyAarry[0])){
                        String value = keyAarry[1];
                        if(value.startsWith("\"")&&value.endsWith("\"")){
                            value = value.replaceAll("\"", "");
                            Log.i("AKSASLMechanism", "value :"+value);
                        }
                        this.result=value;
                    }
                }
            }
        }

        return result;
    }


    @Override
    public void handle(Callback[] callbacks) throws IOException,
            UnsupportedCallbackException {
        // Supplies what the SASL client asks for: the authentication id, the password and the
        // service name as realm. When this object's password is null or empty, the connection
        // configuration's password is used. Realm choices are ignored and any other callback is
        // rejected.
        for (int i = 0; i < callbacks.length; i++) {
            if (callbacks[i] instanceof NameCallback) {
                NameCallback ncb = (NameCallback) callbacks[i];
                ncb.setName(authenticationId);
            }
            else if (callbacks[i] instanceof PasswordCallback) {
                PasswordCallback pcb = (PasswordCallback) callbacks[i];
                String password = this.password;
                if (password == null || password.isEmpty()) {
                    password = connectionConfiguration.getPassword();
                }
                pcb.setPassword(password.toCharArray());
            }
            else if (callbacks[i] instanceof RealmCallback) {
                RealmCallback rcb = (RealmCallback) callbacks[i];
                rcb.setText(serviceName.toString());
            }
            else if (callbacks[i] instanceof RealmChoiceCallback) {
                // Do nothing
            }
            else {
                throw new UnsupportedCallbackException(callbacks[i]);
            }
        }
    }



    @Override
    public AKSASLMechanism newInstance() {
        return new AKSASLMechanism();
    }

    @Override
    public String getName() {
        // Mechanism name offered for this mechanism during SASL negotiation.
        return "ASIM-E";
    }

    @Override
    public int getPriority() {
        // Smack orders registered mechanisms by this value when choosing one.
        return 37;
    }

    @Override
    public boolean authzidSupported() {
        return true;
    }

    /**
     * Creates the SASL client on first use for the xmpp protocol and service name, with this
     * object as callback handler so handle supplies credentials. A SaslException yields null,
     * which evaluateChallenge turns into a SmackException.
     */
    byte[] evaluateClientChallenge(byte[] challenge) {
        if(saslClient==null) {
            HashMap props = new HashMap<>();
            saslClient = SaslClientFactory.getClient(authenticationId, "xmpp", serviceName.toString(), props, this);
        }
        try {
            byte[] challenge2 = saslClient.evaluateChallenge(challenge);
            return challenge2;
        } catch (SaslException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Stores context and config statically for every instance; call it before a login starts.
     */
    public static void initContext(Context context, LoginConfig2 config) {
        AKSASLMechanism.context = context;
        AKSASLMechanism.config = config;
    }
    /**
     * Fluent holder of the per-login settings read by evaluateChallenge. newBuilder is the only
     * way to create one, and each setter returns the same object for chaining.
     */
    public static class LoginConfig2 {
        private LoginConfig2(){

        }
        public static LoginConfig2 newBuilder(){
            return new LoginConfig2();
        }
        String resource;
        String version;
        String area;
        String accessToken;
        String verifyCode;
        /**
         * Defaults to empty, so an unset login type counts as automatic in the login scene check.
         * The other strings default to null, and string concatenation appends them as null.
         */
        String loginType="";
        /**
         * Manual logins add send_code to code logins, always get loginScene=login, and skip
         * stored-token reuse and repeated feedback login.
         */
        boolean manualLogin;
        boolean supportLDAP;
        /**
         * Sent as alias only when supportLDAP is true.
         */
        String pwdAfterPublicKeyEncrypted;

        public boolean isSupportLDAP() {
            return supportLDAP;
        }

        public LoginConfig2 supportLDAP(boolean supportLDAP) {
            this.supportLDAP = supportLDAP;
            return this;
        }

        public LoginConfig2 setIsManualLogin(boolean isManualLogin){
            this.manualLogin = isManualLogin;
            return this;
        }

        public String getLoginType() {
            return loginType;
        }

        public LoginConfig2 setLoginType(String loginType) {
            this.loginType = loginType;
            return this;
        }

        public String getPwdAfterPublicKeyEncrypted() {
            return pwdAfterPublicKeyEncrypted;
        }

        public LoginConfig2 setPwdAfterPublicKeyEncrypted(String pwdAfterPublicKeyEncrypted) {
            this.pwdAfterPublicKeyEncrypted = pwdAfterPublicKeyEncrypted;
            return this;
        }

        public String getVerifyCode() {

            return verifyCode;
        }

        public LoginConfig2 setVerifyCode(String verifyCode) {
            this.verifyCode = verifyCode;
            return this;
        }
        public String getAccessToken() {

            return accessToken;
        }

        public LoginConfig2 setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }
        public String getArea() {
            return area;
        }

        public LoginConfig2 setArea(String area){
            this.area = area;
            return this;
        }
        public String getVersion() {

            return version;
        }

        public LoginConfig2 setVersion(String version) {

            this.version = version;
            return this;
        }
        public String getResource() {
            return resource;
        }

        public LoginConfig2 setResource(String resource) {
            this.resource = resource;
            return this;
        }
    }

    /**
     * Sets a flag shared by all instances.
     */
    public static void setVerifyServerResponse(boolean verifyServerResponse) {
        AKSASLMechanism.verifyServerResponse = verifyServerResponse;
    }
}
