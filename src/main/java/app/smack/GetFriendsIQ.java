/*
 * Fetches public profiles for a list of usernames. The outgoing get IQ carries them in a Base64
 * protobuf request, and the reply's friend entries are turned into User objects keyed by name. The
 * nested provider creates an empty instance and hands each text node to parseResults. Callers then
 * look users up with getUser or take the whole map.
 */
package app.smack;

import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import codec.Base64Codec;

public class GetFriendsIQ extends AkeyBaseIQ {
    private static final String elementName = "getfriends";
    private static final String namespace = "http://akey.im/protocol/xmpp/iq/getfriends";
    private final String logTag = "QueryUserIQ";
    /**
     * Filled only by parseResults and grows across text nodes. A repeated name keeps the last User
     * produced for it.
     */
    private Map<String, User> userMap = new HashMap<>();
    private ArrayList<String> usernames;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        // Instances from the no-argument constructor have null usernames, so they serialize with
        // no child element.
        if (usernames != null) {
            Akeychat.FriendsGetRequest.Builder builder = Akeychat.FriendsGetRequest.newBuilder();
            builder.addAllUsername(usernames);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        }
        return xml;
    }

    public User getUser(String u) {
        return userMap.get(u);
    }

    public Map<String, User> getmUserMap() {
        return userMap;
    }

    /**
     * Decoding errors are not caught here and propagate out of the provider's parse call.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        Log.w(logTag,"start parse result in vcard");
        Akeychat.FriendsGetResponse response = Akeychat.FriendsGetResponse.parseFrom(Base64Codec.decode(parser.getText()));
        response = (Akeychat.FriendsGetResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        List<Akeychat.UserPublicSyncResponse> responseList =  response.getFriendsList();
        for (Akeychat.UserPublicSyncResponse resp : responseList) {
            // UserManager builds each User, and entries for which it returns null are skipped.
            User user = UserManager.getInstance().generateAFriend(resp);
            if (user == null) {
                continue;
            }
            userMap.put(user.getName(), user);
        }

        Log.w(logTag,"end parse result in vcard");
    }

    public GetFriendsIQ(ArrayList<String> usernames) {
        super(elementName, namespace);
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        // The sender is the local user's JID, built as username, "@", then the server's XMPP
        // domain.
        setFrom(AppConfigManager.getInstance().getUsername() + "@" + AppConfigManager.getInstance().getServer().getXmppDomain());
        this.usernames = usernames;
    }

    public GetFriendsIQ() {
        super(elementName, namespace);
    }

    public static class GetFriendsProvider extends IQProvider {
        private final String logTag="QueryUserIQ.Provider";

        @Override
        public IQ parse(XmlPullParser parser, int i) throws Exception {

            GetFriendsIQ iqPacket = new GetFriendsIQ();
            boolean done = false;
            Log.i(logTag,"start parse io result in vcard");
            while (!done) {

                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    iqPacket.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals(elementName)) {
                    done = true;
                }
            }
            return iqPacket;
        }
    }
}
