/*
 * Sends an invitation for a multipoint call and holds the server's answer. The full constructor
 * stores the call id, subject, member and push lists, call type and optional group name. It makes
 * a get IQ from the configured user to the server domain. getIQChildElementBuilder packs these
 * fields into a protobuf sent as Base64 under "req". McuInviteRequestProvider builds a no-argument
 * instance for replies and passes each text node to parseResults; getmResponse returns the decoded
 * result.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;
import ak.im.utils.StringResUtils;

import android.text.TextUtils;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class McuInviteRequestIQ extends AkeyBaseIQ {
    private final String extensionName = "MCUPushRequestExtension";
    private String callId;
    /**
     * Both lists are handed to protobuf addAll at serialization, so they must be non-null there,
     * as must callId, subject and type.
     */
    private ArrayList<String> memberList;
    private ArrayList<String> pushList;
    private Akeychat.McuType type;
    private String subject;
    private String groupName;
    /**
     * Defaults to true for the full constructor; only the provider's constructor sets it to false.
     */
    private boolean isRequest = true;
    private String resultXml;
    private Akeychat.McuInviteResponse response;
    // Holds a response parsed by the provider
    public McuInviteRequestIQ() {
        super(McuInviteRequestProvider.ELEMENT, McuInviteRequestProvider.NAMESPACE);
        isRequest = false;
    }

    public McuInviteRequestIQ(String callId,String mcuSubject,ArrayList<String> memberList, Akeychat.McuType type, ArrayList<String> pushList, String groupName) {
        super(McuInviteRequestProvider.ELEMENT, McuInviteRequestProvider.NAMESPACE);
        this.callId = callId;
        this.memberList = memberList;
        this.pushList = pushList;
        this.type = type;
        this.subject = mcuSubject;
        this.groupName = groupName;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(StringResUtils.getJidByName(AppConfigManager.getInstance().getUsername()));
        Log.i("devtest", "name is " + groupName);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the child element's open start tag before the payload is appended.
        xml.append(">");
        if(isRequest){
            Akeychat.McuInviteRequest.Builder builder = Akeychat.McuInviteRequest.newBuilder();
            builder.setCallId(callId);
            builder.setSubject(subject);
            builder.addAllMemberlist(memberList);
            builder.addAllPushlist(pushList);
            builder.setType(type);
            // Group name is optional: null or empty leaves the protobuf field unset.
            if(!TextUtils.isEmpty(groupName))
                builder.setGroupname(groupName);
            byte[] content = builder.build().toByteArray();
            xml.optElement("req", Base64Codec.encodeBytes(content));
        }else{
            // Reply instances echo the received Base64 text; optElement writes nothing when it is
            // null.
            xml.optElement("result",resultXml);
        }
        return xml;
    }

    public Akeychat.McuInviteResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser pp) throws Exception
    {
        try
        {
            resultXml = pp.getText();
            response = Akeychat.McuInviteResponse.parseFrom(Base64Codec.decode(resultXml));
            // The decoded response goes with its result field through
            // IqResponseUtils.dealIqResponseParam, and the returned object replaces it.
            response = (Akeychat.McuInviteResponse) IqResponseUtils.dealIqResponseParam(response.getResult(),response);
            Log.i(extensionName,"we get VoIP invite request result:"+response);
        }
        catch (Exception e)
        {
            // Decode failures are printed only, so response keeps its earlier value.
            e.printStackTrace();
        }
    }

    public static class McuInviteRequestProvider extends IQProvider
    {

        private static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/mcuinviterequest";
        private static final String ELEMENT = "mcuinviterequest";
        @Override
        public IQ parse(XmlPullParser x, int depth) throws Exception
        {
            McuInviteRequestIQ iq = new McuInviteRequestIQ();
            boolean done = false;
            while(!done)
            {
                int eventType = x.next();
                if(eventType == XmlPullParser.TEXT)
                {
                    // Each text event inside the element is parsed; the loop ends at this
                    // element's end tag.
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
