/*
 * Builds a set IQ that asks the server to delete a batch of favourite images by id, and parses the
 * server's reply. The request constructor addresses the stanza from the current user's JID to the
 * configured XMPP domain and copies the given ids. getIQChildElementBuilder then packs the ids
 * into a FavouriteImageBatchDeleteRequest, Base64-encodes it and writes it as "req". Incoming
 * stanzas go through the nested provider, which creates an empty instance and hands each text node
 * to parseResults to fill mResponse.
 */
package app.smack

import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.UserManager
import ak.im.utils.Log
import com.asim.protobuf.Akeychat
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.provider.IQProvider
import org.xmlpull.v1.XmlPullParser
import codec.Base64Codec

class DeleteFavouriteImagesIQ : AkeyBaseIQ {
    private var isRequest: Boolean = false
    private var responseText: String? = null
    /**
     * Filled only by the request constructor. clear followed by addAll copies the caller's list,
     * so later changes to that list do not reach the stanza. An empty list produces a request with
     * no ids.
     */
    private val imageIds: ArrayList<String> = ArrayList()
    var mResponse: Akeychat.FavouriteImageBatchDeleteResponse? = null

    constructor() : super("favouriteimages", "http://akey.im/protocol/xmpp/iq/favouriteimages#delete") {
        isRequest = false
    }

    constructor(key: ArrayList<String>) : super("favouriteimages", "http://akey.im/protocol/xmpp/iq/favouriteimages#delete") {
        type = IQ.Type.set
        setTo(AppConfigManager.getInstance().server.xmppDomain)
        setFrom(UserManager.getInstance().userMe.jid)
        isRequest = true
        imageIds.clear()
        imageIds.addAll(key)
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.append(">")
        if (isRequest) {
            val request = Akeychat.FavouriteImageBatchDeleteRequest.newBuilder()
            // Ids are added in list order, and duplicates are passed on as given.
            for (s in imageIds) {
                request.addFavouriteImageIds(s)
            }
            xml.optElement("req", Base64Codec.encodeBytes(request.build().toByteArray()))
        } else {
            responseText?.let { xml.optElement("result", it) }
        }
        return xml
    }

    private fun parseResults(parser: XmlPullParser) {
        try {
            responseText = parser.text
            mResponse = Akeychat.FavouriteImageBatchDeleteResponse.parseFrom(Base64Codec.decode(responseText))
            // The decoded response is passed, together with its result field, to IqResponseUtils,
            // and mResponse is replaced by what that call returns.
            mResponse = IqResponseUtils.dealIqResponseParam(mResponse?.result, mResponse)
        } catch (e: Exception) {
            // Decode and parse errors are only logged, so the provider still returns an IQ, and
            // mResponse may then be null.
            e.printStackTrace()
            Log.w("DeleteEmoticonIQ", "encounter excp in parse results" + e.message)
        }

    }


    class DeleteFavouriteImagesIQProvider : IQProvider<IQ>() {

        @Throws(Exception::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int): IQ {
            val iq = DeleteFavouriteImagesIQ()
            var done = false
            while (!done) {
                when (parser.next()) {
                    XmlPullParser.END_TAG -> {
                        // Reading ends at the closing favouriteimages tag.
                        if (parser.name == "favouriteimages") {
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
}
