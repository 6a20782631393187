/*
 * Requests the list of third-party applications from the server and parses the answer. Both
 * directions use protobuf messages carried as Base64 text inside an externalapplications IQ. The
 * FromToPair constructor makes a get request. Building its child element always sends the Android
 * platform with supportParallel set, so the request carries no fields chosen by the caller. The
 * no-arg constructor serves the nested provider, which reads text nodes into mResponse through
 * parseResults until the closing element.
 */
package app.smack

import ak.im.utils.Log
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser
import codec.Base64Codec

/**
 * @Description:请求三方应用列表IQ
 */
class QueryExternalAppsIQ : AkeyBaseIQ {
    private var isRequest: Boolean = false
    private var responseText: String? = null
    /**
     * Stays null until a text node decodes. It remains null if the reply has no text or every
     * decode fails.
     */
    var mResponse: Akeychat.ExternalApplicationsResponse? = null

    constructor() : super("externalapplications", "http://akey.im/protocol/xmpp/iq/externalapplications") {
        isRequest = false
    }

    constructor(fromTo: FromToPair) : super("externalapplications", "http://akey.im/protocol/xmpp/iq/externalapplications") {
        type = IQ.Type.get
        setTo(fromTo.to)
        setFrom(fromTo.from)
        isRequest = true
    }


    private fun parseResults(parser: XmlPullParser) {
        try {
            responseText = parser.text
            // Errors from Base64 decoding or protobuf parsing are caught below and only logged, so
            // the provider still returns an IQ.
            mResponse = Akeychat.ExternalApplicationsResponse.parseFrom(Base64Codec.decode(responseText))
            mResponse = IqResponseUtils.dealIqResponseParam(mResponse?.result, mResponse)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("QueryExternalAppIQ", "encounter excp in parse results" + e.message)
        }

    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            val request = Akeychat.ExternalApplicationsRequest.newBuilder()
            request.appPlt = Akeychat.AppPlt.Android
            request.supportParallel = true
            xml.optElement("req", Base64Codec.encodeBytes(request.build().toByteArray()))
        } else {
            // On a parsed reply, the raw Base64 text is written back unchanged. If nothing was
            // read, no element is written.
            responseText?.let { xml.optElement("result", it) }
        }
        return xml
    }


    class QueryExternalAppsIQProvider : IQProvider<IQ>() {

        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val iq = QueryExternalAppsIQ()
            var done = false
            while (!done) {
                when (parser.next()) {
                    XmlPullParser.END_TAG -> {
                        // Each text event before this closing tag replaces responseText.
                        if (parser.name == "externalapplications") {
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
