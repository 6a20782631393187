/*
 * Requests a signed upload URL for object storage over the aws_signed_url IQ. Its structure
 * matches the Aliyun token IQ beside it: the full constructor fills the request fields, and
 * getIQChildElementBuilder serialises them as a Base64-encoded GetAWSUploadUrlRequest in a req
 * element. On the reply path, the nested provider creates a bare instance and routes text events
 * to parseResults. parseResults decodes a GetAWSUploadUrlResponse, applies
 * IqResponseUtils.dealIqResponseParam, and exposes the result through getmResponse.
 */
package app.smack

import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.Log
import ak.im.utils.StringResUtils
import codec.Base64Codec
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser

/**
 * 获取aws url
 */
@Suppress("NAME_SHADOWING")
internal class GetAwsUploadIQ : AkeyBaseIQ {


    /**
     * Holds the decoded reply. It stays null for outgoing requests and for replies that fail to
     * decode.
     */
    private var response: Akeychat.GetAWSUploadUrlResponse? = null
    /**
     * Base64 text as received. It is stored before decoding is attempted and echoed back as the
     * result element for non-request instances.
     */
    private var resultText: String? = null
    private var key: String = ""
    private var httpMethod: String = ""
    /**
     * -1 stands for no attachment type. Only values of 0 or more are put into the request.
     */
    private var attType: Int = -1
    /**
     * Set only by the full constructor, and it decides whether req or result is written.
     */
    private var request = false
    private var duration: Long = 0L
    private var recordType: Akeychat.RecordType? = null
    private var receiver: String? = null
    private var chatType: Akeychat.ChatType? = null
    private var size: Long = 0L
    private var avatarImage = false

    /**
     * 解析结果时使用
     */
    constructor():super("aws_signed_url",
            "http://akey.im/protocol/xmpp/iq/aws_signed_url")

    /**
     * 构造一个用户请求
     * @param key String
     * @param duration Long
     * @param httpMethod String
     * @param recordType RecordType
     * @param receiver String?
     * @param chatType ChatType?
     * @param size Long
     * @param ft FromToPair
     * @param attType Int
     * @param isHead Boolean
     */
    constructor(key: String, duration: Long, httpMethod: String,
                recordType: Akeychat.RecordType, receiver: String?,
                chatType: Akeychat.ChatType?, size: Long, ft: FromToPair,
                attType: Int ,isHead: Boolean=false)
            :super("aws_signed_url",
            "http://akey.im/protocol/xmpp/iq/aws_signed_url"){
        request = true
        this.key = key
        this.duration = duration
        this.httpMethod = httpMethod
        this.recordType = recordType
        // A receiver passing the splicer check is split on '#'. The part before the '#' becomes
        // the receiver, and the part after it is used as a server id. For example, "bob#s2" sends
        // receiver "bob" to the domain JID of server "s2".
        if(StringResUtils.isContainsSplicer(receiver)) {//包含这个符号
            val list = receiver!!.split("#")
            this.receiver = list[0]
            val serverById = AppConfigManager.getInstance().getServerById(list[1])
            if (serverById != null) {
                this.to = UserManager.getDomainJid(serverById.domain)
            } else {
                // When the server id is unknown, the receiver becomes an empty string and the IQ
                // gets no to address from ft.
                this.receiver = ""
                Log.i("GetAwsUploadIQ", "serverById is null")
            }
        }else{
            this.receiver=receiver
            this.to=ft.to
        }

        this.chatType = chatType
        this.size = size
        this.type = IQ.Type.get
        this.attType = attType
        this.avatarImage=isHead
    }

    /**
     * 解析输出结果
     * @param parser XmlPullParser
     */
    fun parseResults(parser: XmlPullParser) {
        try {

            // Text is saved first, so a decoding exception still leaves the raw reply available.
            // The exception is only printed, and response stays as it was.
            resultText = parser.text
            response = Akeychat.GetAWSUploadUrlResponse.parseFrom(Base64Codec.decode(resultText))
            response = IqResponseUtils.dealIqResponseParam(response?.result, response) as Akeychat.GetAWSUploadUrlResponse?
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        // Ends the opening tag of the child element before the req or result child is written.
        xml.append(">")
        if (request) {
            val builder = Akeychat.GetAWSUploadUrlRequest.newBuilder()
            builder.run {
                // The this@GetAwsUploadIQ qualifier makes these reads come from the IQ, not from
                // the builder's same-named properties that run brings into scope.
                setKey(this@GetAwsUploadIQ.key)
                setDuration(this@GetAwsUploadIQ.duration)
                setHttpMethod(this@GetAwsUploadIQ.httpMethod)
                setType(recordType)
                // The receiver and chat type are set only when non-null, because
                // protobuf-generated setters throw on null.
                this@GetAwsUploadIQ.receiver?.let { setReceiver(it) }
                this@GetAwsUploadIQ.chatType?.let { setChatType(it) }
                setSize(this@GetAwsUploadIQ.size)
                // Skipped for the default -1; for example, an attType of 0 is sent as
                // AttType.valueOf(0).
                if (this@GetAwsUploadIQ.attType >= 0)
                    setAttType(Akeychat.AttType.valueOf(this@GetAwsUploadIQ.attType))
                if(avatarImage)
                    setIsAvatarImage(true)
            }
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))
        } else {
            // optElement omits the element when there is no result text.
            xml.optElement("result", resultText)
        }
        return xml
    }

    /**
     * 获得返回结果
     * @return GetAWSUploadUrlResponse?
     */
    fun getmResponse(): Akeychat.GetAWSUploadUrlResponse? {
        // Returns null until parseResults has decoded a reply.
        return response
    }



    companion object

    /**
     * 请求结果解析器，将从服务端得到的请求转换为GetAwsUploadIQ
     */
    class GetAwsUploadIQProvider : IQProvider<IQ>() {
        /**
         * Consumes parser events until the closing aws_signed_url tag. Each text event overwrites
         * the stored result, so the last text event inside the element wins.
         */
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val reqInfoByUserIQ = GetAwsUploadIQ()
            // Start processing sub-elements
            var done = false
            while (!done) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.TEXT) {
                    reqInfoByUserIQ.parseResults(parser)
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.name == "aws_signed_url") {
                        done = true
                    }
                }
            }
            return reqInfoByUserIQ
        }
    }
}
