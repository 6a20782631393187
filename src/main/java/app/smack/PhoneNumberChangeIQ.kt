/*
 * Sends a request to change the account's phone number, carrying an operation token, and parses
 * the server's answer. The three-argument constructor addresses a get IQ using the given from/to
 * pair and stores the phone and token. getIQChildElementBuilder packs those two values into a
 * Base64 PhoneNumberChangeReqRequest under req. PhoneNumberChangeIQProvider creates an instance
 * through the no-argument constructor and hands each text node to parseResults. The decoded
 * PhoneNumberChangeReqResponse is read or replaced through getMResponse and setMResponse.
 */
package app.smack

import ak.im.utils.Log
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser
import codec.Base64Codec

class PhoneNumberChangeIQ : AkeyBaseIQ {


    private var responseText: String? = null
    private var response: Akeychat.PhoneNumberChangeReqResponse? = null
    private var isRequest: Boolean = false
    private var phone: String? = null
    private var token: String? = null

    companion object {
        const val ELEMENT = "phonenumberchangerequest"
        const val NAMESPACE = "http://akey.im/protocol/xmpp/iq/phonenumberchangerequest"
    }

    constructor() : super(ELEMENT, NAMESPACE) {
        isRequest = false
    }

    constructor(fromTo: FromToPair, phone: String, token: String) : super(ELEMENT, NAMESPACE) {
        type = Type.get
        to = fromTo.to
        from = fromTo.from
        isRequest = true
        this.phone = phone
        this.token = token
    }


    @Throws(Exception::class)
    private fun parseResults(parser: XmlPullParser) {
        try {
            // responseText is stored before decoding, so a failed decode still updates it while
            // response keeps its earlier value.
            responseText = parser.text
            response =
                Akeychat.PhoneNumberChangeReqResponse.parseFrom(Base64Codec.decode(responseText))
            response = IqResponseUtils.dealIqResponseParam(
                response?.result,
                response
            ) as Akeychat.PhoneNumberChangeReqResponse
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("RequestChangePhoneIQ", "encounter excp in parse results" + e.message)
        }
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            //发起修改手机号请求
            val phoneNumberChangeReqRequest = Akeychat.PhoneNumberChangeReqRequest.newBuilder()
            phoneNumberChangeReqRequest.opToken = token
            phoneNumberChangeReqRequest.phonenumber = phone
            xml.optElement(
                "req",
                Base64Codec.encodeBytes(phoneNumberChangeReqRequest.build().toByteArray())
            )
            // The logged request is a separate copy with opToken cleared, so the token does not
            // reach the debug log; the bytes written above still carry it.
            Log.debug("RequestChangePhoneIQ", "req:${phoneNumberChangeReqRequest.build().toBuilder().clearOpToken().build()}")
        } else {
            // Only a reply instance reaches here; without parsed text the child element stays
            // empty.
            responseText?.let { xml.optElement("result", it) }
        }
        return xml
    }

    fun getMResponse(): Akeychat.PhoneNumberChangeReqResponse? {
        return response
    }

    fun setMResponse(response: Akeychat.PhoneNumberChangeReqResponse?) {
        this.response = response
    }


    class PhoneNumberChangeIQProvider : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initDepth: Int): IQ {
            val iq = PhoneNumberChangeIQ()
            var done = false
            while (!done) {
                when (parser.next()) {
                    XmlPullParser.TEXT -> {
                        iq.parseResults(parser)
                    }
                    // Text at any depth before the closing phonenumberchangerequest tag goes to
                    // parseResults, and the last node that decodes sets response.
                    XmlPullParser.END_TAG -> if (parser.name == ELEMENT) done = true
                }
            }
            return iq
        }
    }

}
