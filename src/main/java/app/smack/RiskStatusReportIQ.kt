/*
 * Reports the client's risk status to the server as an XMPP set IQ, and parses the reply. The
 * request constructor stores the status and addresses the stanza from the current user to the
 * server domain. When serialized, the status is wrapped in a SetRiskStatusRequest and
 * Base64-encoded into a "req" element. The nested provider builds a no-argument instance and
 * passes each text event to parseResults, which decodes a SetRiskStatusResponse and keeps the raw
 * text so it can be written out again.
 */
package app.smack

import ak.im.sdk.manager.UserManager
import ak.im.sdk.manager.AppConfigManager
import ak.im.utils.Log
import com.asim.protobuf.Akeychat.RiskStatus
import com.asim.protobuf.Akeychat.SetRiskStatusRequest
import com.asim.protobuf.Akeychat.SetRiskStatusResponse
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.IQ.IQChildElementXmlStringBuilder
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser
import codec.Base64Codec

/**
 *
 * 修改风险状态
 */
class RiskStatusReportIQ : AkeyBaseIQ {

    var mResponse: SetRiskStatusResponse? = null
    private var isRequest = false
    private var encodedResult: String? = null
    /**
     * The request constructor always overwrites this default. A no-argument instance never
     * serializes it.
     */
    private var riskStatus = RiskStatus.surveillance

    companion object {
        private const val TAG = "ReportRiskIQ"
    }

    constructor() : super("report_risk_status", "http://akey.im/protocol/xmpp/iq/report_risk_status") {
        isRequest = false
    }

    constructor(key: RiskStatus) : super("report_risk_status", "http://akey.im/protocol/xmpp/iq/report_risk_status") {
        type = IQ.Type.set
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().getUserMe().jid)
        isRequest = true
        // The value passed in is the only field of the request message.
        this.riskStatus = key
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            // The last text event inside the element wins, because each call overwrites this.
            encodedResult = parser.text
            mResponse = SetRiskStatusResponse.parseFrom(Base64Codec.decode(encodedResult))
            // A parse failure is only logged, and mResponse is left at its previous value.
            mResponse = IqResponseUtils.dealIqResponseParam(mResponse?.result, mResponse)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w(TAG, "encounter excp in parse results" + e.message)
        }

    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        // Ends the opening tag, so the "req" or "result" element becomes its content.
        xml.append(">")

        if (isRequest) {
            val requestBuilder = SetRiskStatusRequest.newBuilder()
            requestBuilder.riskStatus = riskStatus
            xml.optElement("req", Base64Codec.encodeBytes(requestBuilder.build().toByteArray()))
        } else if (encodedResult != null)
            xml.optElement("result", encodedResult)
        return xml
    }

    class RiskStatusReportProvider : IQProvider<IQ>() {
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val returnIQ = RiskStatusReportIQ()

            var done = false
            while (!done) {
                when (parser.next()) {
                    XmlPullParser.TEXT -> returnIQ.parseResults(parser)
                    // The loop ends only at the closing "report_risk_status" tag.
                    XmlPullParser.END_TAG -> if (parser.name == "report_risk_status")
                        done = true
                }
            }

            return returnIQ
        }
    }
}
