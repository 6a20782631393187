/*
 * Sends test messages from the signed-in account to its own single chat and runs a short
 * self-check report. test() starts a background thread that runs each check through a local
 * helper. Its last check calls sendMessage, which builds a text or image message, optionally saves
 * it, copies its fields into a Smack stanza and sends that over the XMPP connection. The outcome
 * is recorded in the message's status. For image messages, drawTestImage writes a one-colour PNG
 * into the global cache first.
 */
package ak.im.uitls

import ak.im.module.ChatMessage
import ak.im.module.ChatMessageBuilder
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.MessageFactory
import ak.im.sdk.manager.MessageManager
import ak.im.sdk.manager.UserManager
import ak.im.sdk.manager.XMPPConnectionManager
import ak.im.utils.FileUtil
import ak.im.utils.Log
import ak.im.utils.TimeUtils2
import android.graphics.Bitmap
import android.graphics.Color
import org.jivesoftware.smack.packet.Message
import org.jxmpp.jid.impl.JidCreate
import java.io.File
import java.io.FileOutputStream
import java.util.Random

/**
 * The developer self-tests of AKTestActivity. Test messages go into my own single chat: a text,
 * or an image drawn on the spot (a random colour, so each file differs).
 */
class AKCUnitTest {
    companion object {
        private const val TAG = "AKCUnitTest"

        enum class MsgType { TEXT, IMAGE }

        /**
         * Sends one test message of the type to myself, secure or not; with store it is first
         * saved into the local message table, as sent messages are. Returns the message with its
         * status ("success" or "error").
         */
        fun sendMessage(type: MsgType, secure: Boolean, store: Boolean): ChatMessage? {
            // Without a signed-in user nothing is built and null comes back; test() reports that
            // null as "no user".
            val me = UserManager.getInstance().userMe ?: return null
            val message = when (type) {
                MsgType.TEXT -> MessageFactory.generateOneTextMessage("test ${TimeUtils2.getRightTime()}", "single", me.jid, "never_burn", null, null)
                // blockingFirst holds the calling thread until the image message has been
                // generated from the drawn file.
                MsgType.IMAGE -> MessageFactory.generateOneImageMessageByRX(ChatMessageBuilder().setChatType("single").setWith(me.jid)
                        .setDestroy("never_burn").setSrcPath(drawTestImage().absolutePath)).blockingFirst()
            }
            // Set before the stanza is built, so the security property below carries the chosen
            // value.
            MessageManager.setSecurity(message, secure)
            if (store) {
                // The id returned by the save replaces the message's id; without store the message
                // is never written locally.
                message.id = MessageManager.getInstance().saveIMMessage(message).toString()
            }
            // Any failure while building or sending turns into status "error" instead of an
            // exception for the caller. That includes a null connection hitting the !! below, or a
            // bad jid.
            try {
                val stanza = Message()
                stanza.stanzaId = message.uniqueId
                // A plain message sends its content as the body; one with an attachment sends the
                // attachment's dump instead.
                stanza.body = if (message.attachment == null) message.content else message.attachment.dumps(false)
                // The stanza id and this id property both hold the message's unique id; the other
                // fields follow as named properties.
                MessageManager.addProperty(stanza, "message.prop.id", message.uniqueId)
                MessageManager.addProperty(stanza, "message.prop.ctrl.msgtype", message.type)
                MessageManager.addProperty(stanza, "message.prop.chattype", message.chatType)
                MessageManager.addProperty(stanza, "message.prop.with", message.with)
                MessageManager.addProperty(stanza, "message.prop.destroy", message.destroy)
                MessageManager.addProperty(stanza, "message.prop.security", message.security)
                MessageManager.addProperty(stanza, "message.prop.time", message.time)
                MessageManager.addProperty(stanza, "message.prop.timestamp", message.timestamp)
                stanza.type = Message.Type.chat
                // message.with is my own jid here, so the stanza is addressed back to this
                // account.
                stanza.to = JidCreate.from(message.with)
                XMPPConnectionManager.getInstance().connection!!.sendStanza(stanza)
                message.status = "success"
            } catch (e: Exception) {
                Log.w(TAG, "send test message failed:" + e.message)
                message.status = "error"
            }
            return message
        }

        private fun drawTestImage(): File {
            val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
            val random = Random()
            // Each channel is drawn from 0..255, e.g. rgb(12, 200, 7) fills all 64 x 64 pixels.
            bitmap.eraseColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)))
            // nanoTime in the name keeps successive drawings from replacing each other's file.
            val file = File(FileUtil.getGlobalCachePath(), "unit_test_${System.nanoTime()}.png")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return file
        }

        /**
         * Runs the checks on a background thread (connection, signed-in user, server, clock, a
         * text message to myself) and hands the report, one line per check, to the callback.
         */
        fun test(callback: (String) -> Unit) {
            Thread({
                val report = StringBuilder()
                // Catching Throwable lets one failing check write "failed <message>" while the
                // rest still run. A null result prints just "ok ".
                fun check(name: String, block: () -> Any?) {
                    val result = try {
                        "ok ${block() ?: ""}"
                    } catch (e: Throwable) {
                        "failed ${e.message ?: e.javaClass.simpleName}"
                    }
                    report.append(name).append(": ").append(result).append('\n')
                }
                check("connection") { if (XMPPConnectionManager.getInstance().isEffective()) "" else throw IllegalStateException("not signed in") }
                check("user") { UserManager.getInstance().userMe?.jid ?: throw IllegalStateException("no user") }
                check("server") { AppConfigManager.getInstance().server?.enterpriseId ?: throw IllegalStateException("no server") }
                // Positive when getRightTime is ahead of the device clock, e.g. 1500 means 1.5 s
                // ahead.
                check("clock offset ms") { TimeUtils2.getRightTime() - System.currentTimeMillis() }
                check("text message") {
                    // A null message shows as "failed no user" and an unsent one as "failed
                    // error".
                    val status = sendMessage(MsgType.TEXT, false, false)?.status
                    if (status == "success") "" else throw IllegalStateException(status ?: "no user")
                }
                Log.i(TAG, report.toString())
                // The callback gets the logged report on this background thread, not the main
                // thread.
                callback(report.toString())
            }, TAG).start()
        }
    }
}
