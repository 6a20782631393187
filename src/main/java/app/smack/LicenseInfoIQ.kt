/*
 * Queries license information over XMPP and reads back a LicenseInfoResponse. The FromToPair
 * constructor builds a get request whose payload is an empty req element. The Provider walks the
 * incoming stanza and hands every text node to parseResults, which Base64-decodes it into
 * mResponse, stopping at the closing licenseinfo tag. isRequest is set only by the constructor and
 * decides whether getIQChildElementBuilder writes the request or echoes the raw result text.
 */
package app.smack

import ak.im.utils.Log
import com.asim.protobuf.Akeychat
import codec.Base64Codec
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

/**
 * 许可证信息查询
 */
class LicenseInfoIQ : AkeyBaseIQ {
    private var responseXml: String? = null
    private var isRequest: Boolean = false

    /**
     * Used by the Provider; leaving isRequest false makes serialization echo the received result
     * instead of a request.
     */
    constructor() : super("licenseinfo", "http://akey.im/protocol/xmpp/iq/getlicenseinfo") {
        isRequest = false

    }

    constructor(fromTo: FromToPair) : super("licenseinfo", "http://akey.im/protocol/xmpp/iq/getlicenseinfo") {
        this.type = Type.get

        to = fromTo.to
        from = fromTo.from
        isRequest = true
    }


    var mResponse: Akeychat.LicenseInfoResponse? = null

    private fun parseResults(parser: XmlPullParser) {
        try {
            // The raw Base64 text is stored before decoding, so getIQChildElementBuilder can still
            // write it back even if decoding then throws.
            responseXml = parser.text
            val response = Akeychat.LicenseInfoResponse.parseFrom(Base64Codec.decode(responseXml))
            mResponse = response
            mResponse = IqResponseUtils.dealIqResponseParam(response?.result, mResponse)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("LicenseInfoIQ", "encounter excp in parse results" + e.message)
        }

    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        // Closes the child element's opening tag before the body is written.
        xml.append(">")
        if (isRequest) {
            xml.optElement("req", "")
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
            val iq = LicenseInfoIQ()
            var done = false
            while (!done) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.END_TAG) {
                    // Only this element's own closing tag ends the loop; closing tags of nested
                    // elements are passed over.
                    if (parser.name == "licenseinfo") {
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
