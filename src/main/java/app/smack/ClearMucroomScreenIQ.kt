/*
 * Builds and parses a clearscreen IQ that asks the server to clear the screen of a named MUC room
 * for its members. The payload is a Base64-encoded protobuf. The second constructor makes an
 * outgoing get request whose child element wraps a MucroomClearScreenRequest in "req". The no-arg
 * constructor is used by the nested provider for incoming stanzas. The provider passes each text
 * node to parseResults, which decodes it into mResponse and keeps the raw Base64 text, so
 * serialising a parsed IQ writes that text back as "result".
 */
package app.smack

import ak.im.utils.Log
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser
import codec.Base64Codec

/**
 * @Description:
 * MUC房间让全部成员都清除屏幕内容的IQ
 */
class ClearMucroomScreenIQ : AkeyBaseIQ {
    /**
     * Chooses which branch getIQChildElementBuilder writes. It is true only after the request
     * constructor.
     */
    private var isRequest: Boolean = false
    private var responseText: String? = null
    private var groupName: String? = null
    var mResponse: Akeychat.MucroomClearScreenResponse? = null


    constructor() : super("clearscreen", "http://akey.im/protocol/xmpp/iq/clearscreen") {
        isRequest = false
    }

    constructor(fromTo: FromToPair, groupName: String) : super("clearscreen", "http://akey.im/protocol/xmpp/iq/clearscreen") {
        type = IQ.Type.get
        setTo(fromTo.to)
        setFrom(fromTo.from)
        isRequest = true
        this.groupName = groupName
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            // responseText is stored before decoding. It therefore holds the latest text even when
            // parseFrom throws, while mResponse keeps whatever value it had before.
            responseText = parser.text
            mResponse =
                Akeychat.MucroomClearScreenResponse.parseFrom(Base64Codec.decode(responseText))
            mResponse = IqResponseUtils.dealIqResponseParam(mResponse?.result, mResponse)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("MucroomClearScreenIQ", "encounter excp in parse results" + e.message)
        }

    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        // Closes the opening tag before the child elements are appended.
        xml.append(">")
        if (isRequest) {
            val request = Akeychat.MucroomClearScreenRequest.newBuilder()
            request.setMucroom(groupName)
            xml.optElement("req", Base64Codec.encodeBytes(request.build().toByteArray()))
        } else {
            responseText?.let { xml.optElement("result", it) }
        }
        return xml
    }


    class ClearMucroomScreenIQProvider : IQProvider<IQ>() {

        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val iq = ClearMucroomScreenIQ()
            var done = false
            // Stops at the first closing tag named clearscreen. Every text event before it goes to
            // parseResults, so if there are several text nodes, the last successful decode is the
            // one kept.
            while (!done) {
                when (parser.next()) {
                    XmlPullParser.END_TAG -> {
                        if (parser.name == "clearscreen") {
                            done = true
                        }
                    }
                    XmlPullParser.TEXT -> {
                        iq.parseResults(parser)
                    }
                }
            }
            return iq
        }
    }
}
