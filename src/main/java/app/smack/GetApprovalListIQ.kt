/*
 * Fetches a user's approval list over the getapprovelist IQ. The two-argument constructor marks
 * the instance as a request. getIQChildElementBuilder then Base64-encodes a GetApprovalListRequest
 * carrying only the username into a req element. For replies, the nested provider builds an empty
 * instance and hands each text event to parseResults. parseResults decodes a
 * GetApprovalListResponse and passes it through IqResponseUtils.dealIqResponseParam, and callers
 * read it with getMResponse or replace it with setMResponse.
 */
package app.smack

import ak.im.utils.Log
import codec.Base64Codec
import com.asim.protobuf.Akeychat.GetApprovalListResponse
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

class GetApprovalListIQ : AkeyBaseIQ {


    /**
     * 是否是请求
     */
    private var request: Boolean = false
    /**
     * The only field sent in the request. It stays empty for instances made by the provider.
     */
    private var username: String = ""

    /**
     * 返回的文本
     */
    private var resultText: String? = null

    /**
     * 审批列表应答
     */
    private var response: GetApprovalListResponse?=null

    /**
     * 解析结果时使用
     */
    constructor() : super("getapprovelist",
            "http://akey.im/protocol/xmpp/iq/getapprovelist")

    /**
     * 构造一个用户请求
     * @param fromTo FromToPair
     * @param n String
     * @see GetApprovalListIQ
     */
    constructor(fromTo: FromToPair, n: String) : super("getapprovelist",
            "http://akey.im/protocol/xmpp/iq/getapprovelist") {
        // A get IQ addressed with both ends of the given FromToPair.
        this.type = IQ.Type.get
        this.to=fromTo.to
        this.from=fromTo.from
        username = n
        request = true

    }

    /**
     * 解析输出结果
     * @param parser XmlPullParser
     */
    private fun parseResults(parser: XmlPullParser) {
        try {
            // The raw text is kept even if decoding throws. In that case the exception is printed
            // and logged, and response keeps its earlier value.
            resultText = parser.text
            response = GetApprovalListResponse.parseFrom(Base64Codec.decode(resultText))
            response=IqResponseUtils.dealIqResponseParam(response?.result,response) as GetApprovalListResponse?
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("GetApprovalListIQ", "encounter excp in parse results" + e.message)
        }

    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        // Closes the opening tag of the child element before the req or result element is
        // appended.
        xml.append(">")

        if (request) {
            val builder = com.asim.protobuf.Akeychat.GetApprovalListRequest.newBuilder()
            builder.setUsername(username)

            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))
        } else {
            // A parsed reply writes back its raw text only when some text was received; otherwise
            // the element stays empty.
            if (null != resultText)
                xml.optElement("result", resultText)
        }
        return xml
    }

    /**
     * 获得返回结果
     * @return GetApprovalListResponse?
     */
    fun getMResponse(): GetApprovalListResponse? {
        // Null until a reply decodes, unless setMResponse has supplied one.
        return response
    }

    /**
     * 设置返回结果
     * @param response GetApprovalListResponse?
     */
    fun setMResponse(response: GetApprovalListResponse?) {
        // Overrides whatever parseResults stored, so later reads see the caller's value.
        this.response = response
    }

    companion object



    /**
     * 请求结果解析器，将从服务端得到的请求转换为GetApprovalListIQ
     */
    class GetApprovalListIQProvider : IQProvider<IQ>() {
        /**
         * Walks events until the closing getapprovelist tag and passes every text event to
         * parseResults. The loop ignores initialDepth and stops on the tag name alone.
         */
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val reqInfoByUserIQ = GetApprovalListIQ()
            // Start processing sub-elements
            var done = false
            while (!done) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.TEXT) {
                    reqInfoByUserIQ.parseResults(parser)
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.name == "getapprovelist")
                        done = true
                }
            }
            return reqInfoByUserIQ
        }
    }
}
