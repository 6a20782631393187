/*
 * Sends a group sign-in for one room and reads back a MucSignInResponse. The request constructor
 * addresses the server's XMPP domain from the current user's JID, reading both from the
 * AppConfigManager and UserManager singletons, so those must be set up before it runs. At
 * serialization, the room name and auto flag are packed into a MucSignInRequest, turned into bytes
 * and Base64-encoded into a req element. For incoming stanzas, the Provider decodes each text node
 * through parseResults into mResponse until the closing mucsignin tag.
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
 * 群签入请求，可指定是否为自动签入，结果对应MucSignInResponse
 */
class MucSignInIQ : AkeyBaseIQ {
    private var responseXml: String? = null
    private var isRequest: Boolean = false
    private var mucRoomName: String? = null


    private var isAutoSignin: Boolean = false

    constructor() : super("mucsignin", "http://akey.im/protocol/xmpp/iq/mucsignin#set") {
        isRequest = false
    }


    var mResponse: Akeychat.MucSignInResponse? = null

    /**
     * isAuto becomes the request's isAutoSignin field, and the room name becomes its mucroomname.
     */
    constructor(mucroomname: String, isAuto: Boolean) : super("mucsignin", "http://akey.im/protocol/xmpp/iq/mucsignin#set") {
        this.type = Type.set
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)

        isRequest = true
        mucRoomName = mucroomname
        isAutoSignin = isAuto
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            responseXml = parser.text
            // A decode or parse failure is caught below and only logged. mResponse then stays as
            // it was, which is null on a fresh instance, so callers must allow for a null result.
            val response = Akeychat.MucSignInResponse.parseFrom(Base64Codec.decode(responseXml))
            mResponse = response
            mResponse = IqResponseUtils.dealIqResponseParam(response?.result, mResponse)

        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("SignIQ", "encounter excp in parse results" + e.message)
        }

    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            val builder = Akeychat.MucSignInRequest.newBuilder()
            builder.mucroomname = mucRoomName
            builder.isAutoSignin = isAutoSignin
            // The request is rebuilt from the stored fields each time the child element is
            // serialized.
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
            val iq = MucSignInIQ()
            var done = false
            while (!done) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.END_TAG) {
                    // responseXml, and mResponse when decoding succeeds, come from the last text
                    // node seen before this tag.
                    if (parser.name == "mucsignin") {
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
