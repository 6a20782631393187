/*
 * Manages vendor push for the chat client as a lazily created singleton: it picks the push type,
 * starts the push SDK and asks for a token in initPush, and receives every SDK event through
 * allPushCallback. A token stored by registerSuccess is sent to the XMPP server as a XiaomiPushIq
 * only once both the SDK flag and an effective XMPP connection hold, so maybeRegisterPushToServer
 * is called again after login. Incoming payloads carry asim_message_type and asim_message_body;
 * VoIP ones wake the core service and VoIpManager, and the rest go to IntentManager. goAway and
 * goChat send status IQs over the same connection. init must run before anything that reads
 * context.
 */
package ak.push

import ak.application.AKApplication
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.IntentManager
import ak.im.sdk.manager.UserManager
import ak.im.sdk.manager.XMPPConnectionManager
import ak.im.uitls.AKCCheckPoint
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusHelper
import ak.im.utils.Log
import app.smack.XiaomiPushIq
import app.AppContextHolder
import brand.BrandConfig
import support.PushCallback
import event.PushArriveEvent
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.meizu.cloud.pushsdk.handler.MzPushMessage
import com.xiaomi.mipush.sdk.MiPushClient
import com.xiaomi.mipush.sdk.MiPushMessage
import org.jivesoftware.smack.SmackException
import org.pjsip.pjsua2.app.VoIpManager
import push.PushHelper
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils

/**
 * The constructor is private, so every caller shares the one object reached through instance, and
 * the callback and IQ helpers all read the same pushType, token and flags.
 */
class AKPushManager private constructor() {
    /**
     * Handed to PushHelper.init in initPush, so every SDK event arrives here and is routed by the
     * manager's current pushType.
     */
    val allPushCallback: PushCallback = object : PushCallback {
        override fun onSuccess(token: String) {
            // Delegates with an empty type, so registerSuccess keeps whatever pushType init
            // already set.
            onSuccess(token,"")
        }
        override fun onLog(tag: String, logMsg: String) {
            Log.i("lwxpush","log is $logMsg")
            Log.i(tag,  logMsg)
        }
        // The pushType checked here is the manager's property; none of these branches looks at a
        // type carried by the message itself.
        override fun onNotificationMessageArrived(context: Context, msg: String, extra: Map<String,String>) {
            try {
                if (PushHelper.xiaomiType == pushType) {
                    Log.i("AKPushManager","on recv one msg:$msg")
                    val type = extra["asim_message_type"]
                    var jsonObject : JSONObject? = null
                    try {
                        // A missing or malformed body leaves jsonObject null; the app or service
                        // is still started, but the VoIP handling and the call log below are
                        // skipped.
                        jsonObject = JSON.parseObject(extra["asim_message_body"])
                    } catch (e : Exception) {
                        Log.e("AKPushManager","parse json failed,${e.message}")
                        e.printStackTrace()
                    }

                    // With no app context the process isn't running yet, so the launcher activity
                    // is started instead of the core service.
                    if (null==AppContextHolder.get()) {
                        Log.debug("AKPushManager","startApp")
                        //如果app没有起来，则启动他
                        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
                        if (null == intent) {
                            Log.w("AKPushManager","i is null so return")
                            return
                        }

                        // FLAG_ACTIVITY_NEW_TASK is required because the callback's context is not
                        // necessarily an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.action = Intent.ACTION_MAIN //设置为主界面
                        intent.addCategory(Intent.CATEGORY_LAUNCHER) //设置为lancher，也就是显示在手机上的app图标
                        context.startActivity(intent)
                    } else {
                        // When the core service already runs, posting PushArriveEvent is enough;
                        // the return also skips the call log below.
                        if (AKApplication.isCoreServiceRunning()) {
                            EventBusHelper.sendEvent(PushArriveEvent("onNotificationMessageArrived"))
                            return
                        }
                        Log.i("AKPushManager","startAKCoreServiceForVoip")
                        // Both start flags are raised before the service start call; the VoIP path
                        // in onReceiveMessage raises only startByVoipPush.
                        AKApplication.startByVoipPush = true
                        AKApplication.startByNotification = true
                        AkeyChatUtils.startAKCoreServiceForVoip(AppContextHolder.get())
                        if (jsonObject != null) {
                            VoIpManager.getInstance().handleVoIPPushMessage(jsonObject)
                        }
                    }

                    try {
                        // The id is chosen by type: "voip_invite" takes voipSessionId with t "0";
                        // any other type whose body type is "Audio" takes callId with t "1";
                        // anything else returns unlogged. A missing caller or timestamp makes the
                        // !! throw, which the catch below turns into a log line.
                        if (null!=jsonObject&&!TextUtils.isEmpty(type)) {
                            val voipInvite = "voip_invite"==type
                            val id = if (voipInvite) {
                                jsonObject.get("voipSessionId") as String?
                            } else if ("Audio"==(jsonObject.get("type") as String?)) {
                                jsonObject.get("callId") as String?
                            } else {
                                //不记录消息
                                return
                            }
                            val username = jsonObject.get("caller") as String?
                            val timestamp = jsonObject.get("timestamp") as String?
                            AKCCheckPoint.aliyunLog(hashMapOf("t" to if (voipInvite) "0" else "1","id" to id!!,"username" to username!!,"timestamp" to timestamp!!),AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_VOIP_PUSH.value)
                        }
                    } catch (e : Exception) {
                        e.printStackTrace()
                        Log.e("AKPushManager","aliyun failed ,reason is ${e.message}")
                    }
                } else if (PushHelper.meizuType == pushType){
                    // The raw message string is parsed by the String overload, which expects the
                    // type and body keys at its top level.
                    AKPushManager.instance.handleMeiZuPushEvent(context,msg)
                } else if (PushHelper.fcmType == pushType) {
                    // No null check here: a missing body or a failed parse or dispatch falls to
                    // the outer catch and goes to logException.
                    val json = extra["asim_message_body"]
                    val msgType = extra["asim_message_type"]
                    val jsonObject = JSON.parseObject(json)
                    IntentManager.Singleton.handleIntent(context, msgType,jsonObject)
                }
            } catch (e : Exception) {
                AkeyChatUtils.logException(e)
            }
        }

        override fun onError(msg: String) {
            Log.i("lwxpush","error is $msg")
            // Kept on the singleton until maybeRegisterPushToServer reports and clears it.
            instance.errorMsg = msg
        }

        override fun onSuccess(token: String, type: String) {
            Log.i("lwxpush","token is $token,type is $type")
            AKPushManager.instance.registerSuccess(token,type)
        }

        // The parameter pushType shadows the manager's property inside this method.
        override fun onReceiveMessage(pushType: String, extra: Map<String,String>) {
            // Mirrors the xiaomi notification path, except that it never launches the app when no
            // context exists and doesn't set startByNotification.
            if (PushHelper.voipPushType.equals(pushType)) {
                var jsonObject : JSONObject? = null
                try {
                    jsonObject = JSON.parseObject(extra["asim_message_body"])
                } catch (e : Exception) {
                    Log.e("AKPushManager","parse json failed,${e.message}")
                    e.printStackTrace()
                }
                if (AKApplication.isCoreServiceRunning()) {
                    EventBusHelper.sendEvent(PushArriveEvent("onNotificationMessageArrived"))
                    return
                }
                Log.i("AKPushManager","startAKCoreServiceForVoip")
                AKApplication.startByVoipPush = true
                AkeyChatUtils.startAKCoreServiceForVoip(AppContextHolder.get())
                if (jsonObject != null) {
                    VoIpManager.getInstance().handleVoIPPushMessage(jsonObject)
                }
                try {
                    if (null!=jsonObject&&!TextUtils.isEmpty(extra["asim_message_type"])) {
                        val voipInvite = "voip_invite"==extra["asim_message_type"]
                        val id = if (voipInvite) {
                            jsonObject.get("voipSessionId") as String?
                        } else if ("Audio"==(jsonObject.get("type") as String?)) {
                            jsonObject.get("callId") as String?
                        } else {
                            //不记录消息
                            return
                        }
                        val username = jsonObject.get("caller") as String?
                        val timestamp = jsonObject.get("timestamp") as String?
                        AKCCheckPoint.aliyunLog(hashMapOf("t" to if (voipInvite) "0" else "1","id" to id!!,"username" to username!!,"timestamp" to timestamp!!),AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_VOIP_PUSH.value)
                    }
                } catch (e : Exception) {
                    e.printStackTrace()
                    Log.e("AKPushManager","aliyun failed ,reason is ${e.message}")
                }
                // Returning here keeps VoIP payloads from also reaching IntentManager below.
                return
            }
            try {
                val msgType = extra["asim_message_type"]
                val jsonObject = JSON.parseObject(extra["asim_message_body"])
                // Reads the lateinit context, so init must already have run.
                IntentManager.getSingleton().handleIntent(this@AKPushManager.context, msgType,jsonObject)
            } catch (e : Exception) {
                Log.e("AKPushManager","onReceiveMessage failed,e is ${e.message}")
            }
        }

        // Only meizu and xiaomi clicks are handled. For xiaomi the type and body travel as
        // launch-intent extras under the same keys, so the launched activity receives them.
        override fun onNotificationMessageClicked(context: Context, msg: String, extra: Map<String,String>) {
            try {
                if (PushHelper.meizuType == pushType) {
                    AKPushManager.instance.handleMeiZuPushEvent(context,msg)
                } else if (PushHelper.xiaomiType == pushType) {
                    val i = context.packageManager.getLaunchIntentForPackage(context.packageName)
                    if (null == i) {
                        Log.w("AKPushManager","i is null so return")
                        return
                    }
                    try {
                        i.putExtra("asim_message_type",extra["asim_message_type"])
                        i.putExtra("asim_message_body",extra["asim_message_body"])
                    } catch (e : Exception) {
                        Log.e("AKPushManager","onNotificationMessageClicked parse msg failed,e is ${e.message}")
                    }
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    i.action = Intent.ACTION_MAIN //设置为主界面
                    i.addCategory(Intent.CATEGORY_LAUNCHER) //设置为lancher，也就是显示在手机上的app图标
                    context.startActivity(i)
                }
            } catch (e : Exception) {
                AkeyChatUtils.logException(e)
            }
        }
    }
    /**
     * The default lazy mode is synchronized, so concurrent first calls still build a single
     * instance.
     */
    companion object {
        /**
         * 惰性加载
         */
        val instance: AKPushManager by lazy {
            AKPushManager()
        }
    }
    /**
     * 整个推送管理的上下文
     */
    private lateinit var context : Context
    /**
     * 是否sdk注册成功
     */
    private var sdkRegistered = false
    /**
     * Set only after goAway sends its IQ and cleared only after goChat does; a failed send leaves
     * it unchanged.
     */
    private var onlineStatusAway = false
    /**
     * Filled by the callback's onError; a non-empty value is reported once by
     * maybeRegisterPushToServer.
     */
    var errorMsg = ""
    /****< 注册的token */
    private var registrationId: String = ""
    /**
     * 当前注册推送的平台类型
     */
    var pushType: String = ""
    /**
     * 获取push的类型
     */
    fun obtainPushType(): String {
        return pushType
    }

    fun obtainId() : String {
        return registrationId
    }

    /**
     * 是否sdk注册成功
     */
    fun isSdkRegisterSuccess() : Boolean{
        return sdkRegistered
    }
    /**
     * 设置sdk注册成功
     */
    fun setSdkRegisterSuccess(succ : Boolean) {
        sdkRegistered = succ
    }
    /**
     * 驱动注册成功之后逻辑
     */
    fun registerSuccess(id: String) {
        registerSuccess(id,"")
    }

    /**
     * An empty type keeps the current pushType. For "fcm" the success flag in AppConfigManager is
     * not set. Registering with the server is then attempted, but it does nothing until XMPP is
     * logged in; the sign-in (AKeyLauncherActivity) calls maybeRegisterPushToServer again after login.
     */
    fun registerSuccess(id: String, type: String) {
        // Token and flag are stored before the server attempt, so a later
        // maybeRegisterPushToServer call can still send them if XMPP isn't ready now.
        registrationId = id
        sdkRegistered = true
        if (type.isNotEmpty()) {
            pushType = type
        }
        if ("fcm" != type) {
            //谷歌的特殊处理下
            AppConfigManager.getInstance().setSuccessForPush(true)
        }
        maybeRegisterPushToServer()
    }
    /**
     *  满足条件时向服务器注册推送
     */
    fun maybeRegisterPushToServer() {
        maybeRegisterPushToServer(false)
    }
    /**
     *  上报sdk错误，满足条件时向服务器注册推送
     */
    fun maybeRegisterPushToServer(reg : Boolean) {
        // Reporting is gated by canLogToday; the message is cleared only when actually logged, so
        // on a blocked day it waits for a later call.
        if (errorMsg.isNotEmpty()) {
            if (AppConfigManager.getInstance().canLogToday()) {
                Log.i("AKPushManager","push errorMsg is $errorMsg")
                Log.debug("lwxhw","errorMsg is $errorMsg")
                AKCCheckPoint.aliyunLog(mapOf("t" to "4000","msg" to errorMsg),AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.value)
                errorMsg = ""
                AppConfigManager.getInstance().logSdkFailed()
            }
        }
        // Both gates must pass: the SDK has registered and the XMPP connection is effective;
        // otherwise nothing is sent and a later call must retry.
        if (!sdkRegistered) {
            Log.w("AKPushManager","sdk not register success")
            //sdk 没有注册成功
            return
        }
        if (!XMPPConnectionManager.getInstance().isEffective()) {
            Log.w("AKPushManager","xmpp not login success")
            //xmpp登录没有成功
            return
        }
        // The reg argument ends up as the IQ's feedback field.
        sendPushRegistration(reg)
        val registeredId = AKApplication.pushRegistrationId
    }
    /**
     * 取消小米push
     */
    fun unregisterPush()  {
        // The "pro" flavor never talks to the push server, matching the early returns in
        // sendPushRegistration and initPush.
        if (BrandConfig.isFlavor("pro")) {
            return
        }
        // With no connection nothing is sent and no error is logged.
        val conn  = XMPPConnectionManager.getInstance().connection
        if (null!=conn) {
            try {
                // The false first argument sent with the current pushType is the counterpart of
                // the true used when registering.
                conn.sendStanza(
                    XiaomiPushIq(
                        false,
                        AKPushManager.instance.obtainPushType()
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                Log.w("AKPushManager", "cancel xiaomipush error")
            }
        }
    }
    /**
     * 发送当前的push的注册id
     */
    private fun sendPushRegistration(reg: Boolean) {
        // The connection is read before the support check, so the !! below relies on isEffective
        // having passed.
        if (BrandConfig.isFlavor("pro")) {
            return
        }
        val conn  = XMPPConnectionManager.getInstance().connection
        val pushType = obtainPushType()
        // When push isn't supported the method returns without sending or logging anything.
        if (AppConfigManager.isSupportPush()) {
            //需要判断连接是否有效，如果有效再发送消息，否者无效
            if (!XMPPConnectionManager.getInstance().isEffective()){
                Log.w("AKPushManager","xmpp is not effective so stop it")
                return
            }
            val iq = XiaomiPushIq(true,pushType)
            iq.feedback = reg
             Log.debug("lwxhw","registerPush token1 $registrationId")
            // The alias is the current user's JID built from the stored username, set before the
            // IQ is sent.
            MiPushClient.setAlias(AppContextHolder.get(),UserManager.getJidByName(AppConfigManager.getInstance().username),null)
            try {
                // Only NotConnectedException and InterruptedException are caught; any other
                // exception reaches the caller.
                conn!!.sendStanza(iq)
            } catch (e : SmackException.NotConnectedException) {
                e.printStackTrace()
            } catch (e : InterruptedException) {
                e.printStackTrace()
            }
        }
    }

    fun getXMessage(intent: Intent) : Map<String,String> {
        val extra = (intent.getSerializableExtra("key_message") as MiPushMessage).extra
        return extra
    }

    /**
     * 记录的进程是否仍是本应用的进程
     */
    private fun isAppInForeground() : Boolean {
        // Reads the lateinit context set by init, which initPush calls first.
        val activityManager = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        val list = activityManager.runningAppProcesses
        val currentPackName = context.packageName
        for (appProcessInfo in list) {
            // True only when the process with the pid in AKApplication.mainPid is still listed and
            // named after the package, that is, the recorded main process is alive.
            if (appProcessInfo.pid == AKApplication.mainPid&&currentPackName == appProcessInfo.processName) {
                return true
            }
        }
        return false
    }
    /**
     * 重新上线
     */
    fun goChat() {
        // onlineStatusAway changes only when updateOnlineStatus reports the IQ as sent.
        if (updateOnlineStatus(true)) {
            Log.i("AKPushManager","update online status to chat to stop push")
            onlineStatusAway = false
        }
    }
    /**
     * 切到后台
     */
    fun goAway() {
        if (updateOnlineStatus(false)) {
            Log.i("AKPushManager","update online status to away to resume push")
            onlineStatusAway = true
        }
    }

    fun onlineStatusAway() : Boolean {
        return onlineStatusAway
    }
    /**
     * 更新在线状态
     */
    private fun updateOnlineStatus(chat : Boolean) : Boolean{
        // Returns false when there is no connection, push is unsupported, the connection isn't
        // effective or the send hits NotConnectedException.
        val conn = XMPPConnectionManager.getInstance().connection
        if (null == conn) {
            return false
        }
        if (AppConfigManager.isSupportPush()) {
            //需要判断连接是否有效，如果有效再发送消息，否者无效
            if (!XMPPConnectionManager.getInstance().isEffective()){
                Log.w("AKPushManager","xmpp is not effective so stop it")
                return false
            }
            // Uses the one-argument XiaomiPushIq, unlike the two-argument form that carries the
            // push type for registration.
            val iq = XiaomiPushIq(chat)
            try {
                conn.sendStanza(iq)
            } catch (e: SmackException.NotConnectedException) {
                e.printStackTrace()
                return false
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            return true
        }
        return false
    }
    /**
     * 处理魅族推送的消息
     */
    fun handleMeiZuPushEvent(context: Context, mzPushMessage: MzPushMessage, firstActivity: Boolean=true) {
        // The self-defined content must be a JSON object whose asim_message_body is itself an
        // object, because getJSONObject is used; the firstActivity argument is not read.
        val jsonObject = JSON.parseObject(mzPushMessage.selfDefineContentString)
        val msgType = jsonObject.getString("asim_message_type")
        val json = jsonObject.getJSONObject("asim_message_body")
        //首先拉起app
        AkeyChatUtils.startLauncherActivityIntentForMeizu(null, context)
        IntentManager.Singleton.handleIntent(context, msgType, json)
    }
    /**
     * 处理魅族推送的消息
     */
    fun handleMeiZuPushEvent(context: Context, mzPushMessage: String) {
        val jsonObject = JSON.parseObject(mzPushMessage)
        val msgType = jsonObject.getString("asim_message_type")
        val json = jsonObject.getJSONObject("asim_message_body")
        //首先拉起app
        AkeyChatUtils.startLauncherActivityIntentForMeizu(null, context)
        IntentManager.Singleton.handleIntent(context, msgType, json)
    }
    /**
     * 处理oppo 主推的事件
     */
    fun handleOppoPushEvent(context: Context, msgType:String?, json:String?) {
        // Both type and body must be non-empty; otherwise only a warning is logged and nothing is
        // dispatched.
        if(msgType != null && msgType.length != 0 && json != null && json.length != 0) {
            Log.i("AKPushManager","check data:$json,type is $msgType")
            val jsonObject = JSON.parseObject(json)
            // Unlike the meizu and fcm paths, this passes false as the fourth argument and doesn't
            // start the launcher first.
            IntentManager.Singleton.handleIntent(context, msgType, jsonObject,false)
        } else {
            Log.w("AKPushManager","msgType:$msgType,json:$json")
        }
    }
    /**
     * 初始化push服务管理器
     */
    fun init(context: Context = AppContextHolder.get(),type : String) {
        // Sets both pushType and context; every method that touches context depends on this having
        // run.
        pushType=type
        this.context = context
    }

    /**
     * 手机初始化
     */
    fun initPush() {
        if (BrandConfig.isFlavor("pro")) {
            return
        }
        //确定push 类型
        val p = PushHelper.getPushType()
        // init runs before PushHelper is started, so callbacks that arrive early already see the
        // chosen pushType.
        init(AppContextHolder.get(), p)
        //初始化
        PushHelper.getInstance().init(AppContextHolder.get(), allPushCallback)
        // The token is requested only while the recorded main process is alive; otherwise only the
        // SDK is initialized.
        if (isAppInForeground()) {
            var appID: String
            var appKey: String
            // Each known push type gets its own id and key pair; any other type gets two empty
            // strings, and the stored hwPushToken is passed in every case.
            when (p) {
                PushHelper.oppoType -> {
                    appID = "YOUR_OPPO_APP_ID"
                    appKey = "YOUR_OPPO_APP_KEY"
                }
                PushHelper.meizuType -> {
                    appID = "YOUR_MEIZU_APP_ID"
                    appKey = "YOUR_MEIZU_APP_KEY"
                }
                PushHelper.xiaomiType -> {
                    appID = "YOUR_XIAOMI_APP_ID"
                    appKey = "YOUR_XIAOMI_APP_KEY"
                }
                else -> {
                    appID = ""
                    appKey = ""
                }
            }
            PushHelper.getInstance().getToken(arrayOf(appID, appKey),AppConfigManager.getInstance().hwPushToken)
        }
    }

}
