/*
 * Fetches the details of one complaint over the new_complain_details IQ. The one-argument
 * constructor addresses the IQ from the current user's JID to the configured server's XMPP domain.
 * getIQChildElementBuilder sends the complaint id inside a Base64-encoded ComplainDetailsRequest.
 * Replies pass through the nested provider, which hands text events to parseResults. parseResults
 * decodes a ComplainDetailsResponse, applies IqResponseUtils.dealIqResponseParam and logs the
 * outcome. Callers then read the result with getMResponse, and setMResponse can replace it.
 */
package app.smack

import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.Log
import codec.Base64Codec
import com.asim.protobuf.Akeychat.ComplainDetailsRequest
import com.asim.protobuf.Akeychat.ComplainDetailsResponse
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class QueryNewComplaintDetailIQ : AkeyBaseIQ {


    /**
     * 是否是请求
     */
    private var request=false
    /**
     * The complaint id given to the constructor. It stays null for instances built by the
     * provider.
     */
    private var complainId: String?=null

    /**
     * 返回的文本
     */
    private var resultText: String? = null

    /**
     * 投诉应答
     */
    private var response: ComplainDetailsResponse?=null

    /**
     * 解析结果时使用
     */
    constructor() : super("new_complain_details",
            "http://akey.im/protocol/xmpp/iq/new_complain_details")

    /**
     * 构造一个用户请求
     * @param key String
     * @see QueryNewComplaintDetailIQ
     */
    constructor(key: String) : super("new_complain_details",
            "http://akey.im/protocol/xmpp/iq/new_complain_details") {
        // The addressing is taken from global state at construction time, not from the caller, so
        // the server and the logged-in user must already be known.
        this.type = IQ.Type.get
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain())
        this.setFrom(UserManager.getInstance().userMe.jid)
        request = true
        complainId=key
    }

    /**
     * 解析输出结果
     * @param parser XmlPullParser
     */
    private fun parseResults(parser: XmlPullParser) {
        try {
            // Keeps the raw text before decoding. A failed decode is printed and logged, and it
            // leaves response unchanged.
            resultText = parser.text
            response = ComplainDetailsResponse.parseFrom(Base64Codec.decode(resultText))
            response=IqResponseUtils.dealIqResponseParam(response?.result,response) as ComplainDetailsResponse?
            Log.debug("QueryNewComplaintDetailIQ","rep is "+response)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("QueryNewComplaintDetailIQ", "encounter excp in parse results" + e.message)
        }

    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        // Closes the opening tag of the child element before its payload.
        xml.append(">")
        if (request) {
            val builder = ComplainDetailsRequest.newBuilder()
            // The id is written both to the debug log and, Base64-encoded, to the req element.
            builder.setId(complainId)
            Log.debug("QueryNewComplaintDetailIQ","req is "+builder.build())
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))
        } else {
            // Nothing is written for a reply that carried no text.
            if (null != resultText)
                xml.optElement("result", resultText)
        }
        return xml
    }

    /**
     * 获得返回结果
     * @return ComplainDetailsResponse?
     */
    fun getMResponse(): ComplainDetailsResponse? {
        // Null until a reply has been decoded or set.
        return response
    }

    /**
     * 设置返回结果
     * @param response ComplainDetailsResponse?
     */
    fun setMResponse(response: ComplainDetailsResponse?) {
        // Replaces the decoded reply for any later getMResponse call.
        this.response = response
    }

    companion object



    /**
     * 请求结果解析器，将从服务端得到的请求转换为QueryNewComplaintDetailIQ
     */
    class QueryNewComplaintDetailIQProvider : IQProvider<IQ>() {
        /**
         * Reads until the closing new_complain_details tag and forwards every text event to
         * parseResults.
         */
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val reqInfoByUserIQ = QueryNewComplaintDetailIQ()
            // Start processing sub-elements
            var done = false
            while (!done) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.TEXT) {
                    reqInfoByUserIQ.parseResults(parser)
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.name == "new_complain_details")
                        done = true
                }
            }
            return reqInfoByUserIQ
        }
    }
}
