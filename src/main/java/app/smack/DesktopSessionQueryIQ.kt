/*
 * Queries the server for online desktop sessions and turns the protobuf reply into OnlineSession
 * objects plus a count. init makes every instance, sent or parsed, a get IQ from the current
 * user's JID to the server's XMPP domain. The provider builds an instance with isSend false and
 * hands each text node to parseResults. parseResults decodes it, passes it through
 * IqResponseUtils.dealIqResponseParam and, when the return code is 0, fills the list and count
 * read through getmOnlineSessions and getmTotalCount.
 */
package app.smack

import ak.im.module.OnlineSession
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.OnlineSessionFactory
import ak.im.sdk.manager.UserManager
import ak.im.utils.Log
import codec.Base64Codec
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

class DesktopSessionQueryIQ(isSend: Boolean) : AkeyBaseIQ(CHILD_ELEMENT, NAME_SPACE) {
    private val tag = "QueryOnlineSessionsIQ"
    private var responseText: String? = null
    /**
     * Null until a reply with return code 0 is parsed. It is then created once and appended to, so
     * several text events add to the same list.
     */
    private var onlineSessions: MutableList<OnlineSession>? = null
    private var totalCount = 0L
    private val isSend: Boolean
    private var response:  Akeychat.DesktopSessionGetResponse? = null

    /**
     * Runs for parsed instances too, so building one in the provider also reads the current user
     * and the server config.
     */
    init {
        type = IQ.Type.get
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        this.isSend = isSend
    }

    companion object {
        const val CHILD_ELEMENT = "desktopsession"
        const val NAME_SPACE = "http://akey.im/protocol/xmpp/iq/onlinedesktopsessions"
    }

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.append(">")
        // Only an instance built with true echoes stored response text. Since the provider creates
        // instances with false, a parsed packet writes an empty body.
        if (isSend){
            responseText?.apply {
                xml.optElement("result",this)
            }
        }
        return xml
    }

    fun getmOnlineSessions(): List<OnlineSession>? {
        return onlineSessions
    }

    fun getmTotalCount(): Long {
        return totalCount
    }

    protected fun  parseResults(parser: XmlPullParser){
                try {
                    responseText = parser.text
                    response = Akeychat.DesktopSessionGetResponse.parseFrom(Base64Codec.decode(responseText))
                    response = IqResponseUtils.dealIqResponseParam<Akeychat.DesktopSessionGetResponse>(response?.result, response) as Akeychat.DesktopSessionGetResponse?
                    if (response != null && response?.result?.returnCode == 0) {
                        if (onlineSessions == null) {
                            onlineSessions = ArrayList()
                        }
                        // The count comes from the reply's entry count, not from the list, so
                        // entries that fail or yield null are counted but not listed: three
                        // entries with one failing give a count of 3 and a list of 2.
                        totalCount = response!!.desktopsessionsCount.toLong()
                        for (it in  response!!.desktopsessionsList) {
                            it?.apply {
                                try {
                                    val session = OnlineSessionFactory.getInstance().generateOneSession(it)
                                    session?.apply {
                                        onlineSessions?.add(this)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.w(tag, "encounter excp in parse results" + e.message)
                }
    }
    class DesktopSessionQueryIQProvider : IQProvider<IQ>() {
        @Throws(XmlPullParserException::class, IOException::class)
        override fun parse(parser: XmlPullParser, initDepth: Int): IQ {

            val desktopSessionQueryIQ = DesktopSessionQueryIQ(false)
            var done = false
            while (!done) {
                val eventType = parser.next()
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                    }
                    XmlPullParser.END_TAG -> if (parser.name == CHILD_ELEMENT) {
                        done = true
                    }
                    XmlPullParser.TEXT -> desktopSessionQueryIQ.parseResults(parser)
                }
            }
            return desktopSessionQueryIQ
        }

        companion object {
            internal val tag = "QueryOnlineSessionsIQ"
        }
    }
}
