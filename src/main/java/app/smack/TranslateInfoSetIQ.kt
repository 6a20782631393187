/*
 * Sets the language that received messages are translated into and reads back a
 * TranslateInfoSetReponse. The String constructor makes a set request addressed to the server's
 * XMPP domain from the current user's JID, and stores the language in lan.
 * getIQChildElementBuilder wraps lan in a TranslateInfoSet, Base64-encodes it into a req element
 * and records an app action checkpoint. The Provider uses the no-argument constructor, passing
 * each text node to parseResults until the closing translate_info_set tag, and leaves the decoded
 * reply in mResponse.
 */
package app.smack

import ak.im.module.AppAction
import ak.im.module.TranslateConfigData
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.uitls.AKCCheckPoint
import ak.im.utils.Log
import com.asim.protobuf.Akeychat
import codec.Base64Codec
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser
import java.util.HashMap

/**
 * 设置翻译语言接口
 */
class TranslateInfoSetIQ : AkeyBaseIQ {
    private var responseXml: String? = null
    var mResponse: Akeychat.TranslateInfoSetReponse? = null
    var value: Any? = null
    private var config: TranslateConfigData? = null
    /**
     * Public and mutable, so a caller may change the language after construction; the value
     * present at serialization time is the one sent.
     */
    var lan = ""
    private var isRequest: Boolean = false

    constructor() : super("translate_info_set", "http://akey.im/protocol/xmpp/iq/translate_info_set") {
        isRequest = false
    }

    constructor(lan: String) : super("translate_info_set", "http://akey.im/protocol/xmpp/iq/translate_info_set") {
        this.type = Type.set
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        isRequest = true
        this.config = config
        this.lan = lan
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            responseXml = parser.text
            // A decode or parse failure is caught below and logged, leaving mResponse unchanged.
            val reponse = Akeychat.TranslateInfoSetReponse.parseFrom(Base64Codec.decode(responseXml))
            mResponse = reponse
            mResponse = IqResponseUtils.dealIqResponseParam(reponse?.result, mResponse)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w("ChangeRcvTranslateLanIQ", "encounter excp in parse results" + e.message)
        }

    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            val builder = Akeychat.TranslateInfoSet.newBuilder()
            builder.receiveMsgTranslateLang = lan
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()))
            // This checkpoint runs inside serialization, so it fires each time the request's child
            // element is built, not once per constructed IQ.
            val params = HashMap<String, String>()
            params["t"] = AppAction.APP_ACTION_83.value.toString()
            AKCCheckPoint.aliyunLog(params, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APP_ACTION.value)
        } else {
            if (responseXml != null) {
                xml.optElement("result", responseXml)
            }
        }
        return xml
    }

    companion object

    class Provider : IQProvider<IQ>() {

        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val iq = TranslateInfoSetIQ()
            var done = false
            while (!done) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.END_TAG) {
                    // Closing tags of nested elements don't stop the loop; only this element's own
                    // end tag does.
                    if (parser.name == "translate_info_set") {
                        done = true
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser)
                }
            }
            return iq
        }
    }
}
