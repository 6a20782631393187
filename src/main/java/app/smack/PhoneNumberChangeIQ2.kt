/*
 * Submits a phone number change confirmed by an SMS code and reads back a
 * PhoneNumberChangeSubResponse. The six-argument constructor stores the request id, SMS code,
 * number, region and country code, and marks the IQ as a set request. Nothing is encoded until
 * getIQChildElementBuilder packs these values into a PhoneNumberChangeSubRequest and
 * Base64-encodes it into a req element. The no-argument constructor serves the Provider, which
 * feeds each text node to parseResults until the closing phonenumberchange tag. Both the raw
 * result and the built request are written to the debug log.
 */
package app.smack

import ak.im.uitls.AKTools
import ak.im.utils.Log
import com.asim.protobuf.Akeychat
import codec.Base64Codec
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

/**
 * user change phone number.
 */
class PhoneNumberChangeIQ2 : AkeyBaseIQ {
    private var responseXml: String? = null
    private var isRequest: Boolean = false
    private var reqId: String? = null
    private var smsCode: String? = null
    /**
     * Holds the number as given; it passes through AKTools.removeLeadingZeros before being sent as
     * nn.
     */
    private var purePhone: String = ""
    private var region: String? = null
    private var countryCode: String? = null

    constructor() : super("phonenumberchange", "http://akey.im/protocol/xmpp/iq/phonenumberchange") {
        isRequest = false
    }


    var mResponse: Akeychat.PhoneNumberChangeSubResponse? = null

    /**
     * The code argument fills countryCode, which is sent as ccc, while region is sent as cc.
     */
    constructor(fromTo: FromToPair, reqId: String, smsCode: String,
                purePhone: String, region: String, code: String) : super("phonenumberchange", "http://akey.im/protocol/xmpp/iq/phonenumberchange") {
        this.type = Type.set
        to = fromTo.to
        from = fromTo.from

        isRequest = true
        this.reqId = reqId
        this.smsCode = smsCode
        this.purePhone = purePhone
        this.region = region
        this.countryCode = code
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            responseXml = parser.text
            val response = Akeychat.PhoneNumberChangeSubResponse.parseFrom(Base64Codec.decode(responseXml))
            mResponse = response
            mResponse = IqResponseUtils.dealIqResponseParam(response?.result, mResponse)
            // This line is reached only after a successful decode; a failure skips straight to the
            // warning below.
            Log.debug("ChangePhoneIQ", "result:$responseXml")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("ChangePhoneIQ", "encounter excp in parse results" + e.message)
        }

    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            val builder = Akeychat.PhoneNumberChangeSubRequest.newBuilder()
            builder.reqid = reqId
            builder.smscode = smsCode
            builder.nn = AKTools.removeLeadingZeros(purePhone)
            builder.setCc(region)
            builder.setCcc(countryCode)
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))
            // build() runs a second time here just for the log, after the encoded bytes are
            // already in the XML.
            Log.debug("ChangePhoneIQ", "req:" + builder.build())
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
            val iq = PhoneNumberChangeIQ2()
            var done = false
            while (!done) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.END_TAG) {
                    if (parser.name == "phonenumberchange") {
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
