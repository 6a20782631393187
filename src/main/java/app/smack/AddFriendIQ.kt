/*
 * Builds and parses the add-friend IQ exchanged with the server. The request constructor stores a
 * phone number or username and sets who the IQ is addressed to. getIQChildElementBuilder later
 * encodes one of those two values into a protobuf AddFriendRequest, sent as Base64 inside a req
 * element. Replies come through AddFriendIQProvider, which creates an instance with the
 * no-argument constructor and hands each text node to parseResults to fill mResult, which
 * isSuccess then reads. Only instances built by the request constructor have mAddType set, and
 * only those serialise as a request.
 */
package app.smack

import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.Log
import ak.im.utils.StringResUtils
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser
import codec.Base64Codec

/**
 * 添加好友扩展。注意扩展的元素都是小写
 */
class AddFriendIQ : IQ {

    /**
     * Compared with "phone" when serialising; any other value sends the username instead of the
     * phone number.
     */
    private lateinit var mAddType: String
    var mResult: Akeychat.OpBaseResult? = null
    private val tag = "AddFriendExtension"
    private var isRequest: Boolean = false
    private var phone: String? = null
    private var username: String? = null

    companion object {
        val ELEMENT = "addfriend"
        val NAMESPACE = "http://akey.im/protocol/xmpp/iq/addfriend"
    }

    //客户端发送添加好友请求
    constructor( ft: FromToPair, phone: String?, un: String?, addType:String) : super(ELEMENT, NAMESPACE) {
        isRequest = true
        this.phone = phone
        // A username carrying the splicer refers to a user on another server. For example
        // "alice#s1" gives username "alice" and looks up server "s1", and the IQ is addressed to
        // that server's domain JID rather than ft.to. If no server matches, username becomes empty
        // and to is not assigned here.
        if (StringResUtils.isContainsSplicer(un)) {
            Log.i(tag, "# username is $un")
            //说明是对方跨服外域
            val destUserInfo = un!!.split("#")
            val destUser = destUserInfo[0]
            this.username = destUser
            val serverId = destUserInfo[1]
            val server = AppConfigManager.getInstance().getServerById(serverId)
            server?.let {
                to = UserManager.getDomainJid(it.domain)
            } ?:let{
                this.username=""
                Log.i(tag, "serverById is null")
            }
        } else {
            to = ft.to
            this.username=un
        }
        this.mAddType=addType
        type = Type.set
        from = ft.from
    }

    //服务器进行回包
    constructor() : super(ELEMENT, NAMESPACE)

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            val q = Akeychat.AddFriendRequest.newBuilder()
           if("phone"==mAddType){
               q.phonenumber = phone
           }else{
               q.username = username
           }

            xml.optElement("req", Base64Codec.encodeBytes(q.build().toByteArray()))
        } else {
            xml.optElement("result", mResult)
        }
        return xml
    }
    /**
     * True only when a result was parsed and its returnCode is 0; a missing or failed parse gives
     * false.
     */
    fun isSuccess():Boolean{
         mResult.let {
             if (it != null) {
                 if(it.returnCode==0) return true
             }
         }
      return false
    }

    //服务器回包
    @Throws(Exception::class)
    protected fun parseResults(parser: XmlPullParser) {
        try {
            // A decode or cast failure is caught and printed, leaving mResult as it was, so the
            // provider's loop keeps going.
            val response = Akeychat.AddFriendResponse.parseFrom(Base64Codec.decode(parser.text))
            this.mResult = (IqResponseUtils.dealIqResponseParam(response?.result, response) as Akeychat.AddFriendResponse).result
            Log.i(tag, "we get add friend request result:" + mResult.toString()+",des:"+mResult!!.description)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    class AddFriendIQProvider : IQProvider<IQ>() {
        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initDepth: Int): IQ {
            val iq = AddFriendIQ()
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
