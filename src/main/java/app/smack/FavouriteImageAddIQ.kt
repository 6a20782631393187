/*
 * Adds an image to the user's favourites on the server through an XMPP IQ, and parses the server's
 * reply. The keyed constructor builds an outgoing set request: it is addressed to the configured
 * server domain and sent from the current user, and it carries the source key as a Base64-encoded
 * protobuf. The no-argument constructor makes an empty instance, which the nested provider fills
 * from an incoming stanza. The provider passes each text event to parseResults, and
 * getIQChildElementBuilder writes either the request or the stored reply text.
 */
package app.smack

import ak.im.sdk.manager.UserManager
import ak.im.sdk.manager.AppConfigManager
import ak.im.utils.Log
import com.asim.protobuf.Akeychat.FavouriteImageAddRequest
import com.asim.protobuf.Akeychat.FavouriteImageAddResponse
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.IQ.IQChildElementXmlStringBuilder
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser
import codec.Base64Codec

/**
 * 收藏图片添加接口
 */
class FavouriteImageAddIQ : AkeyBaseIQ {

    var mResponse: FavouriteImageAddResponse? = null
    /**
     * Selects the serialization branch: true writes a "req" element, false writes the stored
     * reply, if there is one.
     */
    private var isRequest = false
    /**
     * Raw Base64 reply text, kept so a parsed reply can be written out again unchanged.
     */
    private var encodedResult: String? = null
    private var sourceKey: String? = null

    companion object {
        private const val TAG = "AddEmoticonIQ"
    }

    constructor() : super("favouriteimages", "http://akey.im/protocol/xmpp/iq/favouriteimages#add") {
        isRequest = false
    }

    constructor(key: String) : super("favouriteimages", "http://akey.im/protocol/xmpp/iq/favouriteimages#add") {
        type = IQ.Type.set
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().getUserMe().jid)
        isRequest = true
        sourceKey = key
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            // Each text event overwrites the previous one, so only the last text inside the
            // element is kept.
            encodedResult = parser.text
            // If decoding or parsing throws, the catch below only logs it and mResponse keeps its
            // earlier value, which is null on the first call.
            mResponse = FavouriteImageAddResponse.parseFrom(Base64Codec.decode(encodedResult))
            mResponse = IqResponseUtils.dealIqResponseParam(mResponse?.result, mResponse)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w(TAG, "encounter excp in parse results" + e.message)
        }

    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        // Closes the opening tag of the child element before any content is appended.
        xml.append(">")

        if (isRequest) {
            val requestBuilder = FavouriteImageAddRequest.newBuilder()
            requestBuilder.sourcekey = sourceKey
            // The request body is the protobuf bytes, Base64-encoded into the element text.
            xml.optElement("req", Base64Codec.encodeBytes(requestBuilder.build().toByteArray()))
        } else if (encodedResult != null)
            xml.optElement("result", encodedResult)
        return xml
    }

    class FavouriteImageAddProvider : IQProvider<IQ>() {

        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val returnIQ = FavouriteImageAddIQ()

            var done = false
            while (!done) {
                when (parser.next()) {
                    XmlPullParser.TEXT -> returnIQ.parseResults(parser)
                    // Parsing stops only at the closing "favouriteimages" tag, so text in any
                    // nested element before that point is also parsed.
                    XmlPullParser.END_TAG -> if (parser.name == "favouriteimages")
                        done = true
                }
            }

            return returnIQ
        }
    }
}
