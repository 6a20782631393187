/*
 * Requests an upload token from the server, optionally with a JSON upload policy, and decodes the
 * protobuf reply. The seven-argument constructor validates the duration and stores the upload
 * details. getIQChildElementBuilder then builds the GetUploadTokeRequest, adding the policy only
 * when a scope is given and receiver details only when a receiver name is given. The provider
 * creates a no-argument instance and passes each text node to parseResults; the result is read
 * afterwards through getmResponse.
 */
package app.smack

import android.text.TextUtils
import codec.Base64Codec
import com.alibaba.fastjson.JSONObject
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

class UploadTokenIQ2 : AkeyBaseIQ {
    private var response :  Akeychat.GetUploadToketResponse? = null

    private var rawResponse : String? = null
    /**
     * -1 marks no duration. The sending constructor rejects negatives, so only the no-argument
     * constructor keeps -1.
     */
    private var duration: Long = -1
    private var size: Long = 0
    private var scope: String = ""
    private val returnBodyKey: String = "returnBody"
    private val scopeKey: String = "scope"
    private val detectMimeKey: String = "detectMime"
    /**
     * Sent as a literal string under returnBody, with its $(...) placeholders left unexpanded.
     */
    private val policyTemplate: String = "{" +
            "\"key\":$(key)," +
            "\"hash\":$(etag)," +
            "\"size\":$(fsize)," +
            "\"mimeType\":$(mimeType)," +
            "\"width\":$(imageInfo.width)," +
            "\"height\":$(imageInfo.height)" +
            "}"
    private var receiverName: String? = ""
    private var attType: Int = -1

    private var isSend: Boolean = false
    private var chatType : Akeychat.ChatType? =null
    constructor() : super("uploadtoken", "http://akey.im/protocol/xmpp/iq/uploadtoken") {
        receiverName =""
        attType = -1
    }

    /**
     * Addresses the IQ to ft.to instead of the server domain and sets no sender. A negative
     * duration throws IllegalArgumentException before any field is stored.
     */
    constructor(duration: Long,scope :String,name: String?,chatType :Akeychat.ChatType? ,size: Long,ft: FromToPair,attType: Int) : super("uploadtoken", "http://akey.im/protocol/xmpp/iq/uploadtoken") {
        if (duration < 0){
            throw  IllegalArgumentException("illegal params:$duration")
        }
        isSend = true
        receiverName = name
        this.chatType =chatType
        this.size = size
        this.duration = duration
        this.scope = scope
        type = IQ.Type.get
        to = ft.to
        this.attType = attType
        
    }

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isSend) {

            val builder = Akeychat.GetUploadTokeRequest.newBuilder()
            // With an empty scope, the request goes out with no fields set at all, receiver
            // included.
            if (duration != -1L && !TextUtils.isEmpty(scope)) {
                val policyJsonObject = JSONObject()
                policyJsonObject[scopeKey] = scope
                policyJsonObject[detectMimeKey] = 0
                policyJsonObject[returnBodyKey] = policyTemplate
                builder.policy = policyJsonObject.toJSONString()
                // Integer division by 1000, so 90,500 becomes 90 and anything under 1000 becomes
                // 0.
                builder.duration = duration / 1000
                // Receiver, chat type and size travel together; with a null or empty name, none of
                // them is sent.
                if (!TextUtils.isEmpty(receiverName)) {
                    builder.receiver = receiverName
                    builder.type = chatType
                    builder.size = size
                }
                // A negative attType, the default, leaves attType unset; otherwise the number is
                // mapped through AttType.valueOf.
                if (attType >= 0){
                    builder.attType = Akeychat.AttType.valueOf(attType)
                }
            }
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))
        }else{
            xml.optElement("result",rawResponse)
        }
        return xml
    }

    fun getmResponse(): Akeychat.GetUploadToketResponse? {
        return response
    }

     /**
      * Unlike the sibling IQs, this is not private and logs nothing on failure: a bad decode only
      * prints the stack trace and leaves response as it was.
      */
     fun parseResults(parser: XmlPullParser) {
        try {
            rawResponse = parser.text
            response = Akeychat.GetUploadToketResponse.parseFrom(Base64Codec.decode(rawResponse))
            response = IqResponseUtils.dealIqResponseParam<Akeychat.GetUploadToketResponse>(response?.result, response) as Akeychat.GetUploadToketResponse?
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    class UploadTokenIQProvider : IQProvider<IQ>() {
        @Throws(XmlPullParserException::class, IOException::class)
        override fun parse(parser: XmlPullParser, initDepth: Int): IQ {
            val GetSignRecordInfoIQ = UploadTokenIQ2()
            var done = false
            while (!done) {
                val eventType = parser.next()
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                    }
                    XmlPullParser.END_TAG -> if (parser.name == "uploadtoken") {
                        done = true
                    }
                    XmlPullParser.TEXT -> GetSignRecordInfoIQ.parseResults(parser)
                }
            }
            return GetSignRecordInfoIQ
        }
    }

}
