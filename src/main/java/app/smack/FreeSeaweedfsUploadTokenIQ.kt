/*
 * Requests a token for chunked upload to seaweedfs and parses the reply. The request constructor
 * records the record type, the byte size and whether the upload is an avatar, and marks the IQ as
 * a get addressed to ft.to. getIQChildElementBuilder turns these into a
 * GetFreeSeaweedfsUploadTokenRequest, adds the configured chunk size, and sends it as Base64 in
 * req. FreeSeaweedfsUploadTokenIQProvider builds a reply instance and passes its text to
 * parseResults, which decodes a GetSeaweedfsUploadTokenResponse that is read through getmResponse.
 */
package app.smack

import ak.im.uitls.AKCAppConfiguration
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser
import codec.Base64Codec

/**
 * 获取 seaweedfs 分块上传 token
 */
class FreeSeaweedfsUploadTokenIQ : AkeyBaseIQ {

    private var responseText: String? = null
    private var isUploadTokenRequest: Boolean = false
    private var recordType: Akeychat.RecordType? = null
    private var size: Long = 0
    private var isHead: Boolean = false
    private var response: Akeychat.GetSeaweedfsUploadTokenResponse? = null

    companion object {
        const val ELEMENT = "freeseaweedfschunksuploadtoken"
        const val NAMESPACE = "http://akey.im/protocol/xmpp/iq/freeseaweedfschunksuploadtoken"
    }

    constructor( type: Akeychat.RecordType, size: Long, ft: FromToPair, isHead: Boolean = false) : super(
        ELEMENT,
        NAMESPACE
    ) {
        isUploadTokenRequest = true
        recordType = type
        this.size = size
        // The parameter type is the record type; this.type is the IQ type. Only ft.to is taken
        // from the pair.
        this.type = Type.get
        to=ft.to
        this.isHead=isHead
    }

    constructor() : super(ELEMENT, NAMESPACE) {
        isUploadTokenRequest = false
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isUploadTokenRequest) {
            val builder = Akeychat.GetFreeSeaweedfsUploadTokenRequest.newBuilder()
            builder.type = recordType
            builder.size = size
            // The chunk size is read from the app configuration when the IQ is written, not when
            // it is constructed.
            builder.chunksizeWithBytes = AKCAppConfiguration.seaweedChunkSize()
            //如果有设置头像的标志位
            if(isHead){
                builder.isAvatarImage=true
            }
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))
        } else {
            // If no reply text was parsed, responseText is null and optElement omits the result
            // element.
            xml.optElement("result", responseText)
        }
        return xml
    }

    fun getmResponse(): Akeychat.GetSeaweedfsUploadTokenResponse? {
        return response
    }

    @Throws(Exception::class)
    fun parseResults(parser: XmlPullParser) {
        try {
            responseText = parser.text
            // A failed decode is caught, leaving response at its previous value while responseText
            // already holds the new text.
            response = Akeychat.GetSeaweedfsUploadTokenResponse.parseFrom(Base64Codec.decode(responseText))
            response = IqResponseUtils.dealIqResponseParam(
                response?.result,
                response
            ) as Akeychat.GetSeaweedfsUploadTokenResponse
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    class FreeSeaweedfsUploadTokenIQProvider : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initDepth: Int): IQ {
            val iq = FreeSeaweedfsUploadTokenIQ()
            var done = false
            while (!done) {
                when (parser.next()) {
                    XmlPullParser.TEXT -> {
                        iq.parseResults(parser)
                    }
                    XmlPullParser.END_TAG -> if (parser.name == ELEMENT) done = true
                }
            }
            return iq
        }
    }
}
