/*
 * Builds and parses the friend end-to-end key bundle query IQ. A caller builds it with a user
 * name, which makes a get IQ sent from the logged-in user's JID to the server's XMPP domain. A
 * "name#serverId" value is split into a bare name plus that server's domain.
 * getIQChildElementBuilder then sends a protobuf request as Base64 under "req". Replies come
 * through FriendKeyBundleQueryProvider, which builds an empty instance and passes each text node
 * to parseResults; getProtoResponse returns the decoded result.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;
import ak.im.utils.StringResUtils;

import android.text.TextUtils;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;
import org.xmlpull.v1.XmlPullParser;

public class FriendKeyBundleQueryIQ extends AkeyBaseIQ
{
    /**
     * True for outgoing queries built from a user name, false for instances the provider creates
     * to hold a reply.
     */
    private boolean isRequest;
    /**
     * Raw Base64 reply text, echoed under "result" when a reply instance is serialized.
     */
    private String resultXml;
    public Akeychat.FriendE2EKeyBundleQueryResponse getProtoResponse()
    {
        return response;
    }

    private Akeychat.FriendE2EKeyBundleQueryResponse response;
    /**
     * Used by the provider; username and domain stay null, so serialization only takes the result
     * branch.
     */
    public FriendKeyBundleQueryIQ()
    {
        super(FriendKeyBundleQueryProvider.ELEMENT, FriendKeyBundleQueryProvider.NAMESPACE);
        setType(Type.get);
        isRequest = false;
    }

    /**
     * Target name without any "#serverId" suffix, and the other server's domain; domain stays null
     * for local users.
     */
    String username;
    String domain;
    public FriendKeyBundleQueryIQ(String username)
    {
        super(FriendKeyBundleQueryProvider.ELEMENT, FriendKeyBundleQueryProvider.NAMESPACE);
        setType(Type.get);
        try {
            setTo(JidCreate.from(AppConfigManager.getInstance().getServer().getXmppDomain()));
            setFrom(JidCreate.from(UserManager.getInstance().getUserMe().getJID()));
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }

        // A name of the form "user#serverId" targets a user on another server
        if (StringResUtils.isContainsSplicer(username)) {
            Log.i("QueryUGKeyBundleIQ","# username is "+username);
            // Example: "alice#s2" splits into ["alice", "s2"]; the name becomes "alice" and the
            // domain comes from the server registered under "s2".
            String[] parts = username.split("#");

            Akeychat.ServerSyncResponseV2 serverSyncResponseV2 = AppConfigManager.getInstance().getServerById(parts[1]);
            if(serverSyncResponseV2!=null){
                this.username = parts[0];
                this.domain = serverSyncResponseV2.getDomain();
            }else{
                // With no known server the name is blanked and domain stays null, so the request
                // carries an empty username and no domain.
                this.username = "";
                Log.i("QueryUGKeyBundleIQ","serverById is null");
            }
        }else{
            this.username = username;
        }
        isRequest = true;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the child element's open start tag before the payload is appended.
        xml.append(">");
        if(!isRequest){
            if(resultXml!=null)
                xml.optElement("result",resultXml);
        }else{
            Akeychat.FriendE2EKeyBundleQueryRequest.Builder builder = Akeychat.FriendE2EKeyBundleQueryRequest.newBuilder();
            builder.setUsername(username);
            // The domain field is set only for cross-server targets; local queries omit it.
            if(!TextUtils.isEmpty(domain)){
                builder.setDomain(domain);
            }
            byte[] content = builder.build().toByteArray();
            xml.optElement("req",Base64Codec.encodeBytes(content));
        }
        return xml;
    }

    protected void parseResults(XmlPullParser parser) throws Exception
    {
        try
        {
            resultXml = parser.getText();
            response = Akeychat.FriendE2EKeyBundleQueryResponse.parseFrom(Base64Codec.decode(resultXml));
            // The decoded response is passed with its result field through
            // IqResponseUtils.dealIqResponseParam, and the returned object replaces it.
            response = (Akeychat.FriendE2EKeyBundleQueryResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);

        }catch (Exception e){
            // Decode errors are logged and swallowed, so response keeps its previous value, null
            // if no text has parsed.
            e.printStackTrace();
            Log.w("QueryUGKeyBundleIQ","encounter excp in parse results"+e.getMessage());
        }
    }

    public static class FriendKeyBundleQueryProvider extends IQProvider
    {
        private static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/friendkeysbundlequery";
        private static final String ELEMENT = "friendkeysbundlequery";
        @Override
        public IQ parse(XmlPullParser x, int depth) throws Exception
        {
            FriendKeyBundleQueryIQ iq = new FriendKeyBundleQueryIQ();
            boolean done = false;
            while(!done)
            {
                int eventType = x.next();
                if(eventType == XmlPullParser.TEXT)
                {
                    // Every text event inside the element goes to parseResults; the loop ends only
                    // at this element's end tag.
                    iq.parseResults(x);
                }
                else if((eventType == XmlPullParser.END_TAG) && x.getName().equals(ELEMENT))
                {
                    done = true;
                }
            }

            return iq;
        }
    }
}
