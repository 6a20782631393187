/*
 * Sends an MCU action (call ID, username and action type) as a set IQ and decodes the server's
 * protobuf reply. The three-argument constructor prepares the outgoing packet, addressed to the
 * server's XMPP domain. getIQChildElementBuilder Base64-encodes the request into a req element.
 * The provider creates a receive-side instance, passes each text node to parseResults, and stops
 * at the closing mcuaction tag.
 */
package app.smack

import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.Log
import codec.Base64Codec
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class McuActionIQ : AkeyBaseIQ {
    /**
     * Set only by parseResults, after IqResponseUtils.dealIqResponseParam, and stays null if no
     * text node decoded.
     */
    var mResponse: Akeychat.McuActionResponse? = null
    private var callId : String? = null
    private var username : String? = null
    private var rawResponse : String? = null
    private var action: Akeychat.McuActionType? = null
    private var isSend: Boolean = false
    /**
     * Used by the provider. It carries no request fields, so it serializes only any stored reply
     * text.
     */
    constructor() : super("mcuaction", "http://akey.im/protocol/xmpp/iq/mcuaction") {
        isSend = false
    }
    constructor(id: String,name: String,action: Akeychat.McuActionType) : super("mcuaction", "http://akey.im/protocol/xmpp/iq/mcuaction") {
        type = IQ.Type.set
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        isSend = true
        callId = id
        username = name
        this.action = action
    }
    /**
     * Each call overwrites rawResponse before decoding, so a failed decode leaves the new text
     * alongside the previous mResponse.
     */
    private fun parseResults(parser: XmlPullParser) {
        try {
            rawResponse = parser.text
            mResponse = Akeychat.McuActionResponse.parseFrom(Base64Codec.decode(rawResponse))
            mResponse = IqResponseUtils.dealIqResponseParam<Akeychat.McuActionResponse>(mResponse?.result, mResponse) as Akeychat.McuActionResponse?
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w(tag, "encounter excp in parse results" + e.message)
        }
    }
    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isSend) {
            val builder = Akeychat.McuActionRequest.newBuilder()
            builder.callId = callId
            builder.username = username
            builder.action = action
            val req = builder.build()
            xml.optElement("req", Base64Codec.encodeBytes(req.toByteArray()))
        }else{
            // A parsed instance writes the reply text back as result. With no text read, the body
            // stays empty.
            rawResponse?.apply {
                xml.optElement("result",this)
            }
        }
        return xml
    }

    class McuActionIQProvider : IQProvider<IQ>() {
        override fun parse(parser: XmlPullParser, initDepth: Int): IQ {
            val actionIq = McuActionIQ()
            var done = false
            while (!done) {
                val eventType = parser.next()
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                    }
                    XmlPullParser.END_TAG -> if (parser.name == "mcuaction") {
                        done = true
                    }
                    XmlPullParser.TEXT -> actionIq.parseResults(parser)
                }
            }
            return actionIq
        }
    }
    companion object {
        internal val tag = "UpdataMcuIQ"
    }
}
