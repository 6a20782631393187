/*
 * Fetches a group's sign-in record for one member. The two-argument constructor builds a get IQ to
 * the server's XMPP domain, and getIQChildElementBuilder encodes the room name and username as a
 * Base64 protobuf in a req element. On the way back, the provider makes an empty instance, feeds
 * every text event to parseResults, and ends at the closing mucsignin tag. parseResults decodes
 * the text into MucSignInRecordResponse and passes it through IqResponseUtils.dealIqResponseParam
 * before storing it in mResponse.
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
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

class MucSignInRecordIQ : AkeyBaseIQ {
    private var mucRoomName : String? = null
    var mResponse: Akeychat.MucSignInRecordResponse? = null
    private var rawResponse : String? = null
    private var isSend: Boolean = false
    private var username: String? = null
    /**
     * Receive-side constructor; within this file only the provider uses it, and it sets no request
     * fields.
     */
    constructor() : super("mucsignin", "http://akey.im/protocol/xmpp/iq/mucsignin#record") {
        isSend = false
    }
    constructor(mucroomname: String,username: String) : super("mucsignin", "http://akey.im/protocol/xmpp/iq/mucsignin#record") {
        type = IQ.Type.get
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        isSend = true
        mucRoomName = mucroomname
        this.username = username
    }
    /**
     * Base64 and protobuf errors are caught and logged, so a malformed reply yields an instance
     * whose mResponse keeps its earlier value (null if nothing decoded) instead of a parse
     * failure.
     */
    private fun parseResults(parser: XmlPullParser) {
        try {
            rawResponse = parser.text
            mResponse = Akeychat.MucSignInRecordResponse.parseFrom(Base64Codec.decode(rawResponse))
            mResponse = IqResponseUtils.dealIqResponseParam<Akeychat.MucSignInRecordResponse>(mResponse?.result, mResponse) as Akeychat.MucSignInRecordResponse?
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w(tag, "encounter excp in parse results" + e.message)
        }
    }

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.append(">")
        // The receive-side branch echoes the raw reply as result, so a parsed packet can be
        // re-serialized with its payload.
        if (isSend) {
            val GetSignRecordInfoBuilder = Akeychat.MucSignInRecordRequest.newBuilder()
            GetSignRecordInfoBuilder.mucroomname = mucRoomName
            GetSignRecordInfoBuilder.username = username
            val req = GetSignRecordInfoBuilder.build()
            xml.optElement("req", Base64Codec.encodeBytes(req.toByteArray()))
        }else{
            rawResponse?.apply {
                xml.optElement("result",this)
            }
        }
        return xml
    }

    class MucSignInRecordIQProvider : IQProvider<IQ>() {
        @Throws(XmlPullParserException::class, IOException::class)
        override fun parse(parser: XmlPullParser, initDepth: Int): IQ {
            val deleteSignRecordInfoIQ = MucSignInRecordIQ()
            var done = false
            while (!done) {
                val eventType = parser.next()
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                    }
                    XmlPullParser.END_TAG -> if (parser.name == "mucsignin") {
                        done = true
                    }
                    XmlPullParser.TEXT -> deleteSignRecordInfoIQ.parseResults(parser)
                }
            }
            return deleteSignRecordInfoIQ
        }
    }
    companion object {
        internal val tag = "GetSignRecordInfoIQ"
    }
}
