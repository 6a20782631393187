package ak.im.sdk.manager

import ak.im.ui.activity.MainActivity
import ak.im.utils.AkeyChatUtils
import ak.im.utils.Log
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.alibaba.fastjson.JSONObject
import org.pjsip.pjsua2.app.VoIpManager

/**
 * Keeps what a push message asks to open (its asim_message_type and asim_message_body) until the
 * home screen can act on it: an audio/video call goes to the VoIP layer (checkAVPushIntent), a
 * chat message opens its chat (handleChatIntent). The type is the chat type of the message
 * ("single", "group", "channel" or "bot"), or "voip_invite"/"Audio" for a call; the body names
 * the peer under "with" (or "from").
 */
class IntentManager private constructor() {

    private var pendingType: String? = null
    private var pendingBody: JSONObject? = null

    /**
     * Keeps the message. With firstActivity the app is still starting, and MainActivity takes the
     * message once it is created; otherwise a live home screen acts on it at once.
     */
    @JvmOverloads
    fun handleIntent(context: Context, msgType: String?, json: JSONObject?, firstActivity: Boolean = true) {
        if (msgType.isNullOrEmpty() || json == null) {
            Log.w(TAG, "nothing to handle,type:$msgType,body:$json")
            return
        }
        synchronized(this) {
            pendingType = msgType
            pendingBody = json
        }
        Log.i(TAG, "keep push intent $msgType for ${context.packageName},first:$firstActivity")
        if (!firstActivity && MainActivity.mainActivityRef?.get() != null) {
            Handler(Looper.getMainLooper()).post {
                checkAVPushIntent()
                handleChatIntent()
            }
        }
    }

    /**
     * Hands a kept call push to the VoIP layer, once.
     */
    fun checkAVPushIntent() {
        val body: JSONObject
        synchronized(this) {
            val type = pendingType
            val b = pendingBody ?: return
            if (!isCall(type, b)) return
            body = b
            pendingType = null
            pendingBody = null
        }
        VoIpManager.getInstance().handleVoIPPushMessage(body)
    }

    /**
     * Opens the chat of a kept message from the home screen, once.
     */
    fun handleChatIntent() {
        val main = MainActivity.mainActivityRef?.get() ?: return
        val type: String
        val body: JSONObject
        synchronized(this) {
            type = pendingType ?: return
            body = pendingBody ?: return
            if (isCall(type, body)) return
            pendingType = null
            pendingBody = null
        }
        val chatType = when (type) {
            "single" -> 1
            "group" -> 2
            "channel" -> 3
            "bot" -> 4
            else -> {
                Log.w(TAG, "not a chat push:$type")
                return
            }
        }
        val with = body.getString("with") ?: body.getString("from")
        if (with.isNullOrEmpty()) {
            Log.w(TAG, "push body names no peer:$body")
            return
        }
        AkeyChatUtils.startAChatActivity(with, chatType, arrayOf(""), main)
    }

    private fun isCall(type: String?, body: JSONObject): Boolean =
        "voip_invite" == type || "Audio" == body.getString("type")

    companion object {
        private const val TAG = "IntentManager"

        @JvmField
        val Singleton = IntentManager()

        @JvmStatic
        fun getSingleton(): IntentManager = Singleton
    }
}
