/*
 * Packs a batch of complaint request IDs into a custom IQ for cancellation and turns the server's
 * reply back into a protobuf response. The list constructor marks the packet for sending.
 * getIQChildElementBuilder then encodes the IDs as a Base64 protobuf inside a req element. The
 * nested provider builds a receive-side instance and feeds each text node to parseResults, which
 * decodes it and passes it through IqResponseUtils.dealIqResponseParam.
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

class BulkCancelComplaintIQ :  AkeyBaseIQ {
    /**
     * Holds the decoded reply once parseResults has run, and stays null if no text node decoded.
     */
    var mResponse :  Akeychat.BulkCanceledComplainReqIDResponse? = null
    /**
     * Keeps the last text node seen, even when decoding it fails, so a parsed packet can write it
     * back out as a result element.
     */
    private var rawResponse : String? = null
    private var isSend: Boolean = false
    private var ids : List<String>? = null



    /**
     * Receive-side constructor used by the provider; it sets no type or addresses here.
     */
    constructor() : super("bulk_canceled_complain_req", "http://akey.im/protocol/xmpp/iq/bulk_canceled_complain_req") {

        isSend = false
    }

    /**
     * Send-side constructor: a get IQ from the current user's JID to the server's XMPP domain,
     * carrying the given IDs.
     */
    constructor(key:List<String>) : super("bulk_canceled_complain_req", "http://akey.im/protocol/xmpp/iq/bulk_canceled_complain_req") {
        type = IQ.Type.get
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        isSend = true

        ids = key


    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            rawResponse = parser.text
            mResponse = Akeychat.BulkCanceledComplainReqIDResponse.parseFrom(Base64Codec.decode(rawResponse))
            mResponse = IqResponseUtils.dealIqResponseParam<Akeychat.BulkCanceledComplainReqIDResponse>(mResponse?.result, mResponse) as Akeychat.BulkCanceledComplainReqIDResponse?
            Log.debug("BulkCancelComplaintIQ","rep is "+mResponse)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w(tag, "encounter excp in parse results" + e.message)
        }
    }

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.append(">")
        // Sending instances write the request. Parsed ones echo the raw reply, or nothing when no
        // text was read.
        if (isSend) {

            val builder = Akeychat.BulkCanceledComplainReqIDRequest.newBuilder()

            builder.addAllId(ids)
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))

            Log.debug("BulkCancelComplaintIQ","req is "+builder.build())
        }else{
            rawResponse?.apply {

                xml.optElement("result",this)
            }
        }
        return xml
    }
    class BulkCancelComplaintIQProvider : IQProvider<IQ>() {
        @Throws(XmlPullParserException::class, IOException::class)
        override fun parse(parser: XmlPullParser, initDepth: Int): IQ {
            val req = BulkCancelComplaintIQ()
            var done = false
            // Reads until the closing bulk_canceled_complain_req tag, and each text event in
            // between overwrites the stored reply.
            while (!done) {
                val eventType = parser.next()
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                    }
                    XmlPullParser.END_TAG -> if (parser.name == "bulk_canceled_complain_req") {
                        done = true
                    }
                    XmlPullParser.TEXT -> req.parseResults(parser)
                }
            }
            return req
        }
    }
    companion object {
        internal val tag = "BulkCancelComplaintIQ"
    }
}
