/*
 * Asks the server for the invite list of a multipoint call, identified by callId, and holds the
 * answer. The call-id constructor addresses a get IQ from the configured user's JID to the server
 * domain. getIQChildElementBuilder then sends the call id as a Base64 protobuf under "req".
 * McuInviteListRequestProvider parses replies into a no-argument instance, passing each text node
 * to parseResults; getmResponse exposes the decoded response.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;
import ak.im.utils.StringResUtils;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class McuInviteListRequestIQ extends AkeyBaseIQ {
    private final String extensionName = "MCUMemberQueryExtension";
    private String callId;
    /**
     * Defaults to true for the call-id constructor; only the provider's no-argument constructor
     * clears it.
     */
    private boolean isRequest = true;
    private String resultXml;
    private Akeychat.McuInviteListResponse response;
    // Holds a response parsed by the provider
    public McuInviteListRequestIQ() {
        super(McuInviteListRequestProvider.ELEMENT, McuInviteListRequestProvider.NAMESPACE);
        isRequest = false;
    }

    public McuInviteListRequestIQ(String callId) {
        super(McuInviteListRequestProvider.ELEMENT, McuInviteListRequestProvider.NAMESPACE);
        this.callId = callId;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(StringResUtils.getJidByName(AppConfigManager.getInstance().getUsername()));
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the child element's open start tag before the payload is appended.
        xml.append(">");
        if(isRequest){
            Akeychat.McuInviteListRequest.Builder builder = Akeychat.McuInviteListRequest.newBuilder();
            // callId must be non-null by serialization time, because protobuf setters reject null.
            builder.setCallId(callId);
            byte[] content = builder.build().toByteArray();
            xml.optElement("req", Base64Codec.encodeBytes(content));
        }else{
            // Reply instances echo the received Base64 text; optElement writes nothing when it is
            // null.
            xml.optElement("result",resultXml);
        }
        return xml;
    }

    public Akeychat.McuInviteListResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser pp) throws Exception
    {
        try
        {

            resultXml = pp.getText();
            response = Akeychat.McuInviteListResponse.parseFrom(Base64Codec.decode(resultXml));
            // The decoded response and its result field go through
            // IqResponseUtils.dealIqResponseParam, and the cast return value replaces it.
            response = (Akeychat.McuInviteListResponse) IqResponseUtils.dealIqResponseParam(response.getResult(),response);

            Log.i(extensionName,"we get voip invite request result:"+response);
        }
        catch (Exception e)
        {
            // Parse errors are printed only, leaving response at its earlier value.
            e.printStackTrace();
        }
    }

    public static class McuInviteListRequestProvider extends IQProvider
    {

        private static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/mcuinvitelistrequest";
        private static final String ELEMENT = "mcuinvitelistrequest";
        @Override
        public IQ parse(XmlPullParser x, int depth) throws Exception
        {
            McuInviteListRequestIQ iq = new McuInviteListRequestIQ();
            boolean done = false;
            while(!done)
            {
                int eventType = x.next();
                if(eventType == XmlPullParser.TEXT)
                {
                    // Every text event inside the element goes to parseResults; the loop stops at
                    // this element's end tag.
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
