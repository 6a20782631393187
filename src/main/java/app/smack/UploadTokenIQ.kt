/*
 * Requests an upload token from the server, together with a JSON upload policy, and parses the
 * reply. The full constructor checks the duration and stores the scope, record type, size and
 * avatar flag. It addresses the stanza to ft.to and sets no sender itself.
 * getIQChildElementBuilder fills the protobuf request only when a duration and a non-empty scope
 * are present; otherwise it sends an empty request. Replies are parsed by the nested provider into
 * a no-argument instance and read through getmResponse.
 */
package app.smack

import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.asim.protobuf.Akeychat.GetFreeQiniuUploadTokenRequest
import com.asim.protobuf.Akeychat.GetUploadToketResponse
import com.asim.protobuf.Akeychat.RecordType
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.IQ.IQChildElementXmlStringBuilder
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser
import codec.Base64Codec

/**
 * 获取七牛上传凭证
 *
 * @param duration 有效时长（毫秒），不能小于零
 * @param isHead 是否是头像上传
 */

open class UploadTokenIQ : AkeyBaseIQ {
    private var mResponseData: GetUploadToketResponse? = null
    private var encodedResult: String? = null
    /**
     * -1 marks "no duration given". The full constructor rejects negative values, so only the
     * no-argument instance keeps -1.
     */
    private var duration: Long = -1
    private var scope = ""
    //规定七牛回调返回到akeychat server之前是哪些字段
    private val returnBodyKey = "returnBody"
    private val scopeKey = "scope"
    private val detectMimeKey = "detectMime"
    /**
     * The $(...) placeholders are sent literally as the returnBody string; nothing here
     * substitutes them.
     */
    private val policyTemplate = "{\"key\":$(key),\"hash\":$(etag),\"size\":$(fsize),\"mimeType\":$(mimeType),\"width\":$(imageInfo.width),\"height\":$(imageInfo.height)}"
    private var isRequest: Boolean = false
    /**
     * Set only by the full constructor. It is read only in the request branch, which that
     * constructor enables.
     */
    private lateinit var mRecordType: RecordType
    private var size: Long = 0
    private var isAvatar = false//是否为头像上传

    fun getmResponse(): GetUploadToketResponse? {
        return mResponseData
    }

    companion object {}

    constructor(duration: Long, scope: String, recordType: RecordType,
                size: Long, ft: FromToPair, isHead: Boolean = false) : super(
            "freeqiniuuploadtoken",
            "http://akey.im/protocol/xmpp/iq/freeqiniuuploadtoken") {
        // Zero is accepted. Any negative value throws IllegalArgumentException after the super
        // call.
        if (duration < 0) {
            throw IllegalArgumentException("illegal params:$duration")
        }
        isRequest = true
        this.mRecordType = recordType
        this.size = size
        this.duration = duration
        this.scope = scope
        type = IQ.Type.get
        // The recipient is taken from the pair, while the type is get.
        to = ft.to
        isAvatar = isHead
    }

    constructor() :
            super("freeqiniuuploadtoken",
                    "http://akey.im/protocol/xmpp/iq/freeqiniuuploadtoken")


    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {

        xml.append(">")
        if (isRequest) {
            val requestBuilder = GetFreeQiniuUploadTokenRequest.newBuilder()
            // Both checks must pass for any field to be filled. For example, an empty scope sends
            // a request with every field at its protobuf default.
            if (duration != -1L && !TextUtils.isEmpty(scope)) {

                val policy = JSONObject()
                policy[scopeKey] = scope
                // detectMime is fixed at 0 in the policy JSON, next to the scope and the
                // returnBody template.
                policy[detectMimeKey] = 0
                policy[returnBodyKey] = policyTemplate
                requestBuilder.policy = policy.toJSONString()
                // Converts milliseconds to whole seconds by integer division. For example, 90500
                // becomes 90, and anything under 1000 becomes 0.
                requestBuilder.duration = duration / 1000;
                requestBuilder.size = size
                requestBuilder.type = mRecordType
                // The flag is set only when true; otherwise the field keeps its protobuf default.
                if (isAvatar)
                    requestBuilder.isAvatarImage = true
            }
            xml.optElement("req", Base64Codec.encodeBytes(requestBuilder.build().toByteArray()))
        } else xml.optElement("result", encodedResult)
        return xml
    }

    /**
     * Failures are only printed as a stack trace. mResponseData keeps its earlier value, or null.
     */
    fun parseResults(parser: XmlPullParser) {
        try {
            encodedResult = parser.text
            mResponseData = GetUploadToketResponse.parseFrom(Base64Codec.decode(encodedResult));
            mResponseData = IqResponseUtils.dealIqResponseParam(mResponseData?.result, mResponseData)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    class UploadTokenProvider : IQProvider<IQ>() {
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val returnIQ = UploadTokenIQ()
            var done = false
            while (!done) {
                when (parser.next()) {
                    XmlPullParser.TEXT ->
                        returnIQ.parseResults(parser)
                    XmlPullParser.END_TAG -> {
                        // Parsing stops at the closing "freeqiniuuploadtoken" tag. Every text
                        // event before it goes to parseResults.
                        if (parser.name == "freeqiniuuploadtoken") {
                            done = true
                        }
                    }
                }
            }
            return returnIQ
        }
    }
}
