/*
 * Asks the server to translate received chat messages into the user's chosen language, and parses
 * the reply. The request constructor stores the chat's translate config, the messages and a cache
 * flag. The request body is built later, in getIQChildElementBuilder. That step also adds each
 * message's unique id to MessageManager's waiting collection, so every serialization has that side
 * effect. The no-argument instance is filled by the nested provider: text is Base64-decoded into a
 * TranslateMessagesIQResponse, passed through IqResponseUtils, and kept raw for re-serialization.
 */
package app.smack

import ak.im.module.AKCDiscoverInstance
import ak.im.module.ChatMessage
import ak.im.module.TranslateConfigData
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.MessageManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.Log
import com.asim.protobuf.Akeychat
import com.asim.protobuf.Akeychat.ChatType
import com.asim.protobuf.Akeychat.TranslateMessagesIQResponse
import com.asim.protobuf.Akeychat.TranslateMessagesRequest
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.IQ.IQChildElementXmlStringBuilder
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser
import codec.Base64Codec

/**
 * 接收到的消息的翻译，主动请求。
 */
class ReceiveMsgTranslateIQ : AkeyBaseIQ {
    var mResponse: TranslateMessagesIQResponse? = null
    private var isRequest = false
    private var encodedResult: String? = null
    private var config: TranslateConfigData? = null
    var list: List<ChatMessage>? = null
    var value: Any? = null
    /**
     * Copied into the request's doNotUseCache field when it is built.
     */
    var noCache = false//是否不使用缓存
    companion object{
        private const val TAG = "TranslateRcvLanIQ"
    }
    constructor() : super("receive_msg_translate", "http://akey.im/protocol/xmpp/iq/receive_msg_translate") {
        isRequest = false
    }

    /**
     * The config and message list must be set here, because the request branch dereferences both
     * with !!.
     */
    constructor(data: TranslateConfigData, msgs: List<ChatMessage>,noCache:Boolean) : super("receive_msg_translate", "http://akey.im/protocol/xmpp/iq/receive_msg_translate") {
        // Unlike the other add or report IQs, this request uses type get.
        type = IQ.Type.get
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().getUserMe().jid)
        isRequest = true
        config = data
        list = msgs
        this.noCache = noCache
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            encodedResult = parser.text
            mResponse = Akeychat.TranslateMessagesIQResponse.parseFrom(Base64Codec.decode(encodedResult))
            mResponse = IqResponseUtils.dealIqResponseParam(mResponse?.result, mResponse)
            // Logs the whole parsed response at debug level.
            Log.debug(TAG, "$TAG:$mResponse")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w(TAG, "encounter excp in parse results" + e.message)
        }
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            val reqBuilder = TranslateMessagesRequest.newBuilder()
            // Maps the config's numeric chat type to the enum. For example, a value equal to
            // ChatType.GroupChat_VALUE becomes GroupChat, and any value not listed falls back to
            // SingleChat.
            reqBuilder.type =
                    when (config!!.chatType) {
                        ChatType.GroupChat_VALUE -> ChatType.GroupChat
                        ChatType.FeedbackChat_VALUE -> ChatType.FeedbackChat
                        ChatType.MassSend_VALUE -> ChatType.MassSend
                        else -> ChatType.SingleChat
                    }
            // Only the text before the first "@" is sent as the peer name. A value with no "@" is
            // sent whole.
            val usename = config!!.with.split("@")
            reqBuilder.peername = usename[0]
            // The target language comes from the app-wide setting, not from the passed config.
            reqBuilder.targetLang = AppConfigManager.getInstance().rcvTranslateLan
            // Messages are added in list order. Each one carries its sequence number, unique id
            // and content.
            for (ms in list!!) {
                val msg = Akeychat.TranslateMsg.newBuilder()
                msg.seqno = ms.getmSeqNO()
                msg.messageId = ms.uniqueId
                msg.content = ms.content
                reqBuilder.addTranMsg(msg.build())
                // Every time the element is built, each message id is added again to
                // MessageManager's waiting collection.
                MessageManager.getInstance().getTranslateMsgForWaittingSet().add(ms.uniqueId)
            }
            // The lookup may return null. Geo and location are set only when present, because
            // protobuf setters reject null.
            val instance = AKCDiscoverInstance.queryDiscoverInstanceBy(AppConfigManager.getInstance().serverId)
            reqBuilder.doNotUseCache = noCache
            instance?.geo?.let { reqBuilder.geo = it }
            instance?.location?.let { reqBuilder.loc = it }
            Log.debug(TAG,"req:"+reqBuilder.build())
            // The request is built again here for the payload, the same contents as the one logged
            // above.
            xml.optElement("req",Base64Codec.encodeBytes(reqBuilder.build().toByteArray()))
        } else if (encodedResult != null) {
            xml.optElement("result", encodedResult)
        }
        return xml
    }

    class ReceiveMsgTranslateProvider : IQProvider<IQ>() {
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val returnIq = ReceiveMsgTranslateIQ()
            var done = false
            while (!done) {
                when (parser.next()) {
                    XmlPullParser.TEXT -> {
                        returnIq.parseResults(parser)
                    }
                    XmlPullParser.END_TAG -> {
                        // Parsing stops at the closing "receive_msg_translate" tag. Every text
                        // event before it is parsed.
                        if (parser.name == "receive_msg_translate") {
                            done = true
                        }
                    }
                }
            }
            return returnIq
        }
    }
}
