/*
 * Sends a get IQ named queryuseraskeydatastate that carries a SecurityOperate, and decodes the
 * server's QueryUserAskeydataStateResponse. The second constructor records the addresses and the
 * operate value. When the stanza is serialised, that value is packed into a protobuf request,
 * Base64-encoded and written as "req". For incoming stanzas, the nested provider builds an empty
 * instance and sends each text node through parseResults, which fills mResponse and keeps the raw
 * text.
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
 * 查询用户ak_key状态
 */
class QueryUserAskeyStateIQ : AkeyBaseIQ {
    private var isRequest: Boolean = false
    private var responseText: String? = null
    /**
     * Set only by the request constructor, and read when the request child element is built. On
     * the response path it stays null and is never used.
     */
    private var operate: Akeychat.SecurityOperate? = null
    var mResponse: Akeychat.QueryUserAskeydataStateResponse? = null


    constructor() : super("queryuseraskeydatastate", "http://akey.im/protocol/xmpp/iq/queryuseraskeydatastate") {
        isRequest = false
    }

    constructor(fromTo: FromToPair,operateType: Akeychat.SecurityOperate) : super("queryuseraskeydatastate", "http://akey.im/protocol/xmpp/iq/queryuseraskeydatastate") {
        type = IQ.Type.get
        setTo(fromTo.to)
        setFrom(fromTo.from)
        operate = operateType
        isRequest = true
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            responseText = parser.text
            mResponse =
                Akeychat.QueryUserAskeydataStateResponse.parseFrom(Base64Codec.decode(responseText))
            // The decoded message and its result field go to IqResponseUtils, and its return value
            // becomes mResponse.
            mResponse = IqResponseUtils.dealIqResponseParam(mResponse?.result, mResponse)
        } catch (e: Exception) {
            e.printStackTrace()
            // A failed decode is only logged, so callers must check mResponse for null.
            Log.w("UserASKeyStateIQ", "encounter excp in parse results" + e.message)
        }

    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            val request = Akeychat.QueryUserAskeydataStateRequest.newBuilder()
            // The only field the request carries.
            request.operate = operate
            xml.optElement("req", Base64Codec.encodeBytes(request.build().toByteArray()))
        } else {
            responseText?.let { xml.optElement("result", it) }
        }
        return xml
    }


    class QueryUserAskeyStateIQProvider : IQProvider<IQ>() {

        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val iq = QueryUserAskeyStateIQ()
            var done = false
            while (!done) {
                when (parser.next()) {
                    XmlPullParser.END_TAG -> {
                        // Loops until the closing queryuseraskeydatastate tag. Text seen before it
                        // is parsed each time.
                        if (parser.name == "queryuseraskeydatastate") {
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
