/*
 * Asks the server to translate a message's content into a target language and parses the
 * translation reply. The request constructor stores the chat's TranslateConfigData, the content, a
 * message id and the language. It also addresses a get IQ from the current user to the configured
 * server's XMPP domain. getIQChildElementBuilder turns these into a TranslateInfoRequest, adds geo
 * and location data for the current server when known, and sends it as Base64 in req. Replies
 * arrive through SendMsgTranslateIQProvider, which fills mResponse via parseResults.
 */
package app.smack

import ak.im.module.AKCDiscoverInstance
import ak.im.module.TranslateConfigData
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.Log
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser
import codec.Base64Codec

class SendMsgTranslateIQ : AkeyBaseIQ{
    var mResponse:Akeychat.TranslateInfoIQResponse?=null
    var value:Any?=null
    var content :String = ""
    var id :String = ""
    var lan :String = ""

    private var responseText:String?=null
    private var isRequest:Boolean=false;
    private var translateConfig:TranslateConfigData? =null
    companion object{
        const val ELEMENT = "send_msg_translate"
        const val NAMESPACE = "http://akey.im/protocol/xmpp/iq/send_msg_translate"
    }
    constructor():super(ELEMENT, NAMESPACE){
        isRequest=false

    }

    constructor(data:TranslateConfigData, content :String, id :String, targetLan :String):super(ELEMENT, NAMESPACE){
        type=Type.get
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        isRequest=true
        this.translateConfig=data
        this.content=content
        // id is sent as the request's randomId.
        this.id=id
        this.lan=targetLan

    }
    @Throws(Exception::class)
    private fun parseResults(parser: XmlPullParser) {
        try {
            responseText=parser.text
            // If decoding fails, mResponse keeps its previous value, which is null on a fresh
            // reply instance. If only the cast fails, it holds the message straight from
            // parseFrom.
            mResponse= Akeychat.TranslateInfoIQResponse.parseFrom(Base64Codec.decode(responseText))
            mResponse= IqResponseUtils.dealIqResponseParam(mResponse?.result,mResponse) as Akeychat.TranslateInfoIQResponse
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("TranslateSentLanIQ", "encounter excp in parse results"+e.message)
        }
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if(isRequest){
            val req=Akeychat.TranslateInfoRequest.newBuilder()
            // chatType is an int matched against the enum numbers. GroupChat, FeedbackChat and
            // MassSend map to themselves, and every other value, known or not, becomes SingleChat.
            req.type=when(translateConfig!!.chatType){
                Akeychat.ChatType.GroupChat.number->{
                    Akeychat.ChatType.GroupChat
                }
                Akeychat.ChatType.FeedbackChat.number->{
                    Akeychat.ChatType.FeedbackChat
                }
                Akeychat.ChatType.MassSend.number->{
                    Akeychat.ChatType.MassSend
                }
                else ->{
                    Akeychat.ChatType.SingleChat
                }
            }
            // Only the part before the first @ is sent, so "bob@host" gives "bob"; with no @ the
            // whole string is used.
            req.peername=translateConfig!!.with.split("@")[0]
            req.content=content
            req.randomId=id
            val currentServerId = AppConfigManager.getInstance().serverId
            // geo and loc are set only when a discover instance exists for the current server id
            // and the field is non-null; otherwise they stay unset.
            val akcDiscoverInstance = AKCDiscoverInstance.queryDiscoverInstanceBy(currentServerId)
            req.targetLang=lan
            akcDiscoverInstance?.geo?.let { req.geo = it }
            akcDiscoverInstance?.location?.let { req.loc = it }

            xml.optElement("req", Base64Codec.encodeBytes(req.build().toByteArray()))
        }else{
            responseText?.let { xml.optElement("result", it) }
        }
      return xml
    }


    class SendMsgTranslateIQProvider : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initDepth: Int): IQ {
            val iq = SendMsgTranslateIQ()
            var done = false
            while (!done) {
                when (parser.next()) {
                    XmlPullParser.TEXT -> {
                        iq.parseResults(parser)
                    }
                    XmlPullParser.END_TAG->if (parser.name == SendMsgTranslateIQ.ELEMENT) done = true
                }
            }
            return iq
        }
    }

}
