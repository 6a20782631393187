/*
 * Carries a request that marks complaint entries as read, identified by a list of ids, and parses
 * the server's reply. The list constructor addresses a set IQ from the current user to the
 * configured server's XMPP domain and marks it as a request. getIQChildElementBuilder then encodes
 * the ids as a Base64 protobuf in req. The no-argument constructor is used by
 * ComplainSetReadedIQProvider, whose parse loop passes text nodes to parseResults; the decoded
 * reply is read or replaced through getMResponse and setMResponse.
 */
package app.smack

import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.Log
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser
import codec.Base64Codec

class ComplainSetReadedIQ : AkeyBaseIQ {


    private var responseText: String? = null
    private var response: Akeychat.ComplainSetReadedResponse? = null
    private var isRequest: Boolean = false
    private var keys: List<String>? = null

    companion object {
        const val ELEMENT = "complain_set_readed"
        const val NAMESPACE = "http://akey.im/protocol/xmpp/iq/complain_set_readed"
    }

    constructor() : super(ELEMENT, NAMESPACE) {
        isRequest = false
    }

    constructor(key: List<String>) : super(ELEMENT, NAMESPACE) {
        type = Type.set
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        isRequest = true
        this.keys = key
    }


    @Throws(Exception::class)
    private fun parseResults(parser: XmlPullParser) {
        try {
            // The raw text is kept so the result element can echo it. If decoding then throws,
            // responseText still holds the new text while response keeps its prior value. If only
            // the cast after dealIqResponseParam fails, response holds the message straight from
            // parseFrom.
            responseText = parser.text
            response =
                Akeychat.ComplainSetReadedResponse.parseFrom(Base64Codec.decode(responseText))
            response = IqResponseUtils.dealIqResponseParam(
                response?.result,
                response
            ) as Akeychat.ComplainSetReadedResponse
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w(
                "ComplaintSetReadIQ", "encounter excp in parse results" + e.message
            )
        }
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            val complainSetReadedRequest = Akeychat.ComplainSetReadedRequest.newBuilder()
            complainSetReadedRequest.addAllId(keys)
            xml.optElement(
                "req",
                Base64Codec.encodeBytes(complainSetReadedRequest.build().toByteArray())
            )
        } else {
            // A reply instance with no parsed text writes an empty child element.
            responseText?.let { xml.optElement("result", it) }
        }
        return xml
    }

    fun getMResponse(): Akeychat.ComplainSetReadedResponse? {
        return response
    }

    fun setMResponse(response: Akeychat.ComplainSetReadedResponse?) {
        this.response = response
    }


    class ComplainSetReadedIQProvider : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initDepth: Int): IQ {
            val iq = ComplainSetReadedIQ()
            var done = false
            while (!done) {
                when (parser.next()) {
                    XmlPullParser.TEXT -> {
                        iq.parseResults(parser)
                    }
                    // Every text event before the closing complain_set_readed tag is handed to
                    // parseResults, so a later text node overwrites an earlier one.
                    XmlPullParser.END_TAG -> if (parser.name == ELEMENT) done = true
                }
            }
            return iq
        }
    }

}
