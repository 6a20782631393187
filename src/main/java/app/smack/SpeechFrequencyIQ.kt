/*
 * Asks the server for speech frequency limit counts for a list of sessions and reads back a
 * GetSpeechFrequencyLimitCountResponse. The list constructor addresses the server's XMPP domain
 * from the current user's JID and keeps the list. getIQChildElementBuilder adds every entry as a
 * session id of the request, then Base64-encodes the serialized request into a req element.
 * Incoming stanzas go through the Provider, which decodes each text node into mResponse via
 * parseResults.
 */
package app.smack

import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.Log
import com.asim.protobuf.Akeychat
import codec.Base64Codec
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

/**
 * 获取发言频率限制次数
 */
class SpeechFrequencyIQ : AkeyBaseIQ {
    private var responseXml: String? = null
    private var isRequest: Boolean = false
    /**
     * Set only by the list constructor. The list is kept by reference, so changes the caller makes
     * to it before sending show up in the request.
     */
    private var sessionIds: ArrayList<String>? = null
    var mResponse: Akeychat.GetSpeechFrequencyLimitCountResponse? = null

    constructor() : super("speechfrequency", "http://akey.im/protocol/xmpp/iq/getspeechfrequency") {
        isRequest = false
    }

    /**
     * The room names passed in are sent as session ids, in list order.
     */
    constructor(mucroomname: ArrayList<String>) : super("speechfrequency", "http://akey.im/protocol/xmpp/iq/getspeechfrequency") {
        this.type = Type.get
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        isRequest = true
        sessionIds = mucroomname
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            // Stored before decoding, so a stanza that fails to parse still has its text echoed by
            // getIQChildElementBuilder.
            responseXml = parser.text
            val response = Akeychat.GetSpeechFrequencyLimitCountResponse.parseFrom(Base64Codec.decode(responseXml))
            mResponse = response
            mResponse = IqResponseUtils.dealIqResponseParam(response?.result, mResponse)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("QuerySpeakFrequencyIQ", "encounter excp in parse results" + e.message)
        }

    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            val builder = Akeychat.GetSpeechFrequencyLimitCountRequest.newBuilder()
            builder.addAllSessionId(sessionIds)
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))
        } else {
            if (responseXml != null) {
                xml.optElement("result", responseXml)
            }
        }
        return xml
    }

    companion object

    class Provider : IQProvider<IQ>() {

        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val iq = SpeechFrequencyIQ()
            var done = false
            while (!done) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.END_TAG) {
                    // Reaching this tag ends parsing; the IQ is returned even if no text node
                    // decoded.
                    if (parser.name == "speechfrequency") {
                        done = true
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser)
                }
            }
            return iq
        }
    }
}
