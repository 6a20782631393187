/*
 * Pages through complaint history over the complain_history IQ. The two-argument constructor takes
 * a complaint id and a start index and addresses the IQ from the current user's JID to the
 * configured server's XMPP domain. getIQChildElementBuilder writes both values into a
 * Base64-encoded ComplainHistoryRequest. On replies, the nested provider feeds text events to
 * parseResults, which decodes a ComplainHistoryResponse and passes it through
 * IqResponseUtils.dealIqResponseParam. The result is read with getMResponse.
 */
package app.smack

import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.Log
import codec.Base64Codec
import com.asim.protobuf.Akeychat.ComplainHistoryRequest
import com.asim.protobuf.Akeychat.ComplainHistoryResponse
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class QueryNewComplaintIQ : AkeyBaseIQ {


    /**
     * 当前请求的索引
     */
    private var index=1
    /**
     * 是否是请求
     */
    private var request=false
    /**
     * The id sent with the index. It stays null when the instance comes from the provider.
     */
    private var complainId: String?=null

    /**
     * 返回的文本
     */
    private var resultText: String? = null

    /**
     * 投诉应答
     */
    private var response: ComplainHistoryResponse?=null

    /**
     * 解析结果时使用
     */
    constructor() : super("complain_history",
            "http://akey.im/protocol/xmpp/iq/complain_history")

    /**
     * 构造一个用户请求
     * @param key String
     * @param startIndex Int
     * @see QueryNewComplaintIQ
     */
    constructor(key: String,startIndex: Int) : super("complain_history",
            "http://akey.im/protocol/xmpp/iq/complain_history") {
        // The addressing comes from the app's current server and user at construction, so both
        // must already be available.
        this.type = IQ.Type.get
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain())
        this.setFrom(UserManager.getInstance().userMe.jid)
        request = true
        complainId=key
        // Overrides the default index of 1 with the caller's value, which is sent unchanged; for
        // example, startIndex 3 is sent as index 3.
        this.index=startIndex
    }

    /**
     * 解析输出结果
     * @param parser XmlPullParser
     */
    private fun parseResults(parser: XmlPullParser) {
        try {
            // Raw text is saved before decoding is attempted. On an exception, the error is
            // printed and logged, and response keeps its earlier value.
            resultText = parser.text
            response = ComplainHistoryResponse.parseFrom(Base64Codec.decode(resultText))
            response=IqResponseUtils.dealIqResponseParam(response?.result,response) as ComplainHistoryResponse?
            Log.debug("QueryNewComplaintIQ","QueryNewComplaintIQ rep is ${response}")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("QueryNewComplaintIQ", "encounter excp in parse results" + e.message)
        }

    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        // Ends the opening tag of the child element before the payload.
        xml.append(">")
        if (request) {
            val builder = ComplainHistoryRequest.newBuilder()
            builder.setId(complainId)
            // Sent on every request, so a caller that wants the default must still pass a value,
            // such as 1.
            builder.setIndex(index)
            Log.debug("QueryNewComplaintIQ","req is "+builder.build())
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))
        } else {
            // Replies without text leave the element empty.
            if (null != resultText)
                xml.optElement("result", resultText)
        }
        return xml
    }

    /**
     * 获得返回结果
     * @return ComplainHistoryResponse?
     */
    fun getMResponse(): ComplainHistoryResponse? {
        // Null before a reply decodes, unless setMResponse supplied one.
        return response
    }

    /**
     * 设置返回结果
     * @param response ComplainHistoryResponse?
     */
    fun setMResponse(response: ComplainHistoryResponse?) {
        // Replaces the stored reply, so later reads return the caller's value.
        this.response = response
    }

    companion object



    /**
     * 请求结果解析器，将从服务端得到的请求转换为QueryNewComplaintIQ
     */
    class QueryNewComplaintIQProvider : IQProvider<IQ>() {
        /**
         * Walks events until the closing complain_history tag. Every text event is handed to
         * parseResults, and the last one determines the response.
         */
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val reqInfoByUserIQ = QueryNewComplaintIQ()
            // Start processing sub-elements
            var done = false
            while (!done) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.TEXT) {
                    reqInfoByUserIQ.parseResults(parser)
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.name == "complain_history")
                        done = true
                }
            }
            return reqInfoByUserIQ
        }
    }
}
