/*
 * Sends a set IQ that changes one translation setting of a chat session, and logs the change as an
 * app-action event. The request constructor stores the session config, a selector changedNum, a
 * value and a default language. The child-element builder turns these into a
 * TranslateSessionInfoSet protobuf and a key/value map for the analytics log. changedNum picks
 * both the protobuf field and the runtime type that value must have. Replies are read by the
 * nested provider and parseResults into mResponse.
 */
package app.smack

import ak.im.module.AppAction
import ak.im.module.TranslateConfigData
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.uitls.AKCCheckPoint
import ak.im.utils.Log
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser
import codec.Base64Codec

/**
 * Desc:change the session translate configuration
 */
class UpdateSessionTranslateConfigIQ : AkeyBaseIQ {
    private var isRequest: Boolean = false
    private var responseText: String? = null
    var mResponse: Akeychat.TranslateSessionInfoSetReponse? = null
    var changedNum = 1 //默认为更改sendMsgtranslate
    var defaultLan = ""
    private var config: TranslateConfigData? = null
    /**
     * Its type must match changedNum: Boolean for 1, Long for 2, String for 3. Otherwise the cast
     * in getIQChildElementBuilder throws.
     */
    var value:Any? = null

    constructor() : super("translate_session_info_set", "http://akey.im/protocol/xmpp/iq/translate_session_info_set") {
        isRequest = false
    }

    constructor(data: TranslateConfigData,changedNum:Int,value:Any,defaultLan:String) : super("translate_session_info_set", "http://akey.im/protocol/xmpp/iq/translate_session_info_set") {
        type = IQ.Type.set
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        isRequest = true
        config = data
        this.changedNum = changedNum
        this.value = value
        this.defaultLan = defaultLan
        Log.i("UpdateSessionTranslateConfigIQ",data.toString()+" "+changedNum+" "+value+" "+defaultLan)
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            Log.debug("UpdateSessionTranslateConfigIQ","$config")
            val builder = Akeychat.TranslateSessionInfoSet.newBuilder()
            // Keeps the part before the first "@", for example "user1@domain" becomes "user1". A
            // value with no "@" is used whole.
            val s = config!!.with.split("@")[0]
            builder.peername = s
            // Known chat-type numbers map to the same enum, and any unknown number falls back to
            // SingleChat.
            builder.type = when (config!!.chatType) {
                Akeychat.ChatType.SingleChat.number -> Akeychat.ChatType.SingleChat
                Akeychat.ChatType.GroupChat.number -> Akeychat.ChatType.GroupChat
                Akeychat.ChatType.FeedbackChat.number -> Akeychat.ChatType.FeedbackChat
                Akeychat.ChatType.MassSend.number -> Akeychat.ChatType.MassSend
                else -> Akeychat.ChatType.SingleChat
            }
            val map = HashMap<String,String>()
            map["pn"] = s
            // Log code for the peer type: single 0, group 1, mass send 2, feedback 3, anything
            // else 0.
            map["pt"] = when (config!!.chatType) {
                Akeychat.ChatType.SingleChat.number -> 0
                Akeychat.ChatType.GroupChat.number -> 1
                Akeychat.ChatType.FeedbackChat.number -> 3
                Akeychat.ChatType.MassSend.number -> 2
                else -> 0
            }.toString()
            // Any changedNum other than 1 or 2, including 3, is logged as APP_ACTION_85.
            map["t"] = when (changedNum) {
                1 -> AppAction.APP_ACTION_84.value
                2 -> AppAction.APP_ACTION_82.value
                else -> AppAction.APP_ACTION_85.value
            }.toString()
            when (changedNum) {
                1 -> {
                    // The default language is sent only when it is non-empty, so an empty string
                    // leaves the session's send language unset in the request.
                    builder.sendMsgTranslate = value as Boolean
                    if (defaultLan.isNotEmpty())
                        builder.sendMsgTranslateLang = defaultLan
                    map["tex"] = if(builder.sendMsgTranslate) "1" else "0"
                }
                2 -> {
                    // A Long above -1 turns receive translation on and becomes seqno. For example,
                    // 5 gives true with seqno 5, while -1 gives false with seqno 0.
                    builder.receiveMsgTranslate = (value as Long)>-1
                    builder.seqno =  if(builder.receiveMsgTranslate) (value as Long) else 0
                    map["tex"] = if(builder.receiveMsgTranslate) "1" else "0"
                }
                3 -> {
                    // Only the language changes here. No on/off flag is set, and the raw language
                    // string is logged as tex.
                    builder.sendMsgTranslateLang = value as String
                    map["tex"] = value as String
                }
            }
            val b = builder.build()
            Log.debug("UpdateSessionTranslateConfigIQ","send:$b")
            xml.optElement("req", Base64Codec.encodeBytes(b.toByteArray()))
            // The event is logged each time the child element is built, not only once per request.
            AKCCheckPoint.aliyunLog(
                map,
                AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APP_ACTION.value)
        } else {
            responseText?.let { xml.optElement("result", it) }
        }
        return xml
    }


    class UpdateSessionTranslateConfigIQProvider : IQProvider<IQ>() {

        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val iq = UpdateSessionTranslateConfigIQ()
            var done = false
            while (!done) {
                when (parser.next()) {
                    XmlPullParser.END_TAG -> {
                        // Reading stops at the closing translate_session_info_set tag.
                        if (parser.name == "translate_session_info_set") {
                            done = true
                        }
                    }
                    XmlPullParser.TEXT -> {
                        iq.parseResults(parser)
                    }
                }
            }
            return iq
        }
    }


    private fun parseResults(parser: XmlPullParser) {
        try {
            responseText = parser.text
            mResponse = Akeychat.TranslateSessionInfoSetReponse.parseFrom(Base64Codec.decode(responseText))
            // mResponse becomes whatever IqResponseUtils returns for the decoded message and its
            // result field.
            mResponse = IqResponseUtils.dealIqResponseParam(mResponse?.result, mResponse)
            Log.w("UpdateSessionTranslateConfigIQ", "changeSessionTranslateConfig:$mResponse")
        } catch (e: Exception) {
            e.printStackTrace()
            // On failure, responseText already holds the text that failed to decode.
            Log.w("UpdateSessionTranslateConfigIQ", "encounter excp in parse results" + e.message)
        }

    }

}
