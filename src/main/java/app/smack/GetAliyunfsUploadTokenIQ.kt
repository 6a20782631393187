/*
 * Asks the server for an upload token over the aliyunfsuploadtoken IQ and decodes the reply. The
 * full constructor stores the request fields and sets a request flag. getIQChildElementBuilder
 * then packs those fields into a GetAliyunfsUploadTokenRequest protobuf, Base64-encodes it and
 * writes it as a req element. Replies take the other path: the nested provider makes an instance
 * with the no-argument constructor and passes each text event to parseResults. parseResults
 * decodes a GetAliyunfsUploadTokenResponse and runs it through
 * IqResponseUtils.dealIqResponseParam, and callers read the result with getmResponse.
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
 * 获取阿里云文件上传token
 */
@Suppress("NAME_SHADOWING")
internal class GetAliyunfsUploadTokenIQ : AkeyBaseIQ {


    /**
     * Decoded reply. It stays null until parseResults decodes one, and only the provider path
     * calls parseResults.
     */
    private var response: Akeychat.GetAliyunfsUploadTokenResponse? = null
    /**
     * Raw Base64 reply text. It is kept even when decoding fails and is written back as the result
     * element when this is not a request.
     */
    private var resultText: String? = null
    private var key: String = ""
    private var httpMethod: String = ""
    /**
     * -1 means no attachment type. getIQChildElementBuilder sends the field only for values of 0
     * or more.
     */
    private var attType: Int = -1
    /**
     * True only for instances built by the full constructor, and it decides between req and result
     * output.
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
    constructor():super("aliyunfsuploadtoken",
            "http://akey.im/protocol/xmpp/iq/aliyunfsuploadtoken")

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
            :super("aliyunfsuploadtoken",
            "http://akey.im/protocol/xmpp/iq/aliyunfsuploadtoken"){
        request = true
        this.key = key
        this.duration = duration
        this.httpMethod = httpMethod
        this.recordType = recordType
        // A receiver that passes the splicer check is read as name#serverId. For example,
        // "alice#s1" gives receiver "alice" and looks up server id "s1". The IQ is then addressed
        // to that server's domain JID instead of ft.to.
        if(StringResUtils.isContainsSplicer(receiver)) {//包含这个符号
            val list = receiver!!.split("#")
            this.receiver = list[0]
            val serverById = AppConfigManager.getInstance().getServerById(list[1])
            if (serverById != null) {
                this.to = UserManager.getDomainJid(serverById.domain)
            } else {
                // If no server matches that id, the receiver is cleared to an empty string and to
                // is not set at all. ft.to is not used as a fallback.
                this.receiver = ""
                Log.i("GetAliyunfsUploadTokenIQ", "serverById is null")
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

            // The text is stored before decoding, so the raw reply survives a failed decode. On an
            // exception, response keeps its previous value, which is null for a fresh instance.
            resultText = parser.text
            response = Akeychat.GetAliyunfsUploadTokenResponse.parseFrom(Base64Codec.decode(resultText))
            response = IqResponseUtils.dealIqResponseParam(response?.result, response) as Akeychat.GetAliyunfsUploadTokenResponse?
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        // Closes the opening tag of the child element before the payload element is appended.
        xml.append(">")
        if (request) {
            val builder = Akeychat.GetAliyunfsUploadTokenRequest.newBuilder()
            builder.run {
                // Fields are qualified with this@GetAliyunfsUploadTokenIQ so they read this IQ's
                // values and not same-named properties of the builder, which is the receiver
                // inside run.
                setKey(this@GetAliyunfsUploadTokenIQ.key)
                setDuration(this@GetAliyunfsUploadTokenIQ.duration)
                setHttpMethod(this@GetAliyunfsUploadTokenIQ.httpMethod)
                setType(recordType)
                // Nullable fields are set only when present, because protobuf-generated setters
                // reject null.
                this@GetAliyunfsUploadTokenIQ.receiver?.let { setReceiver(it) }
                this@GetAliyunfsUploadTokenIQ.chatType?.let { setChatType(it) }
                setSize(this@GetAliyunfsUploadTokenIQ.size)
                // The default of -1 skips the field; for example, attType 2 is sent as
                // AttType.valueOf(2).
                if (this@GetAliyunfsUploadTokenIQ.attType >= 0)
                    setAttType(Akeychat.AttType.valueOf(this@GetAliyunfsUploadTokenIQ.attType))
                if(avatarImage)
                    setIsAvatarImage(true)
            }
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))
        } else {
            // Smack's optElement writes nothing when resultText is null.
            xml.optElement("result", resultText)
        }
        return xml
    }

    /**
     * 获得返回结果
     * @return GetAliyunfsUploadTokenResponse?
     */
    fun getmResponse(): Akeychat.GetAliyunfsUploadTokenResponse? {
        // Null before a reply has been parsed, or when decoding failed.
        return response
    }



    companion object

    /**
     * 请求结果解析器，将从服务端得到的请求转换为GetAliyunfsUploadTokenIQ
     */
    class GetAliyunfsUploadTokenIQProvider : IQProvider<IQ>() {
        /**
         * Reads events until the closing aliyunfsuploadtoken tag and passes each text event to
         * parseResults. If several text events arrive, the last one decides the stored result.
         */
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val reqInfoByUserIQ = GetAliyunfsUploadTokenIQ()
            // Start processing sub-elements
            var done = false
            while (!done) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.TEXT) {
                    reqInfoByUserIQ.parseResults(parser)
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.name == "aliyunfsuploadtoken") {
                        done = true
                    }
                }
            }
            return reqInfoByUserIQ
        }
    }
}
