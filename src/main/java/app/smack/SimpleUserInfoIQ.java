/*
 * Looks up basic information about a feedback user by name. The public constructor builds a get
 * from the current user to the server domain, and its <req> holds a Base64 SimpleUserInfoResquest
 * with the query string as the username. The provider creates a reply through the private
 * constructor and reads until the closing get_feedback_user_info tag. parseResults decodes each
 * text node into a SimpleUserInfoResponse and passes it through
 * IqResponseUtils.dealIqResponseParam before storing it.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import codec.Base64Codec;

public class SimpleUserInfoIQ extends AkeyBaseIQ {
    /**
     * True only after the public constructor. Parsed replies serialise resultText under <result>
     * instead.
     */
    private boolean isRequest;
    private String resultText;
    private Akeychat.SimpleUserInfoResponse response;
    private String username;

    public static class SimpleUserInfoIQProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int i) throws Exception {
            SimpleUserInfoIQ iq = new SimpleUserInfoIQ();
            boolean done = false;

            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    // parse the text node containing the result.
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("get_feedback_user_info")) {
                        done = true;
                    }
                }
            }
            return iq;
        }
    }
    /**
     * Reply instance for the provider. It still looks up the current user's JID and the server
     * domain, exactly as the public constructor does.
     */
    private SimpleUserInfoIQ(){
        super("get_feedback_user_info","http://akey.im/protocol/xmpp/iq/get_feedback_user_info");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        isRequest = false;
    }

    public SimpleUserInfoIQ(String query){
        super("get_feedback_user_info","http://akey.im/protocol/xmpp/iq/get_feedback_user_info");
        //调用父类设置
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        isRequest = true;
        username = query;
    }

    /**
     * Failures are printed and swallowed. resultText is stored before decoding, so a reply can
     * carry text while getmResponse returns null.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultText = parser.getText();//<result/>内包含base64编码的protobuffer
            response = Akeychat.SimpleUserInfoResponse.parseFrom(Base64Codec.decode(resultText));
            response = (Akeychat.SimpleUserInfoResponse) IqResponseUtils.dealIqResponseParam(response.getResult(),response);
            Log.i("QueryFeedbackUser","result:"+response);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if(isRequest){
            Akeychat.SimpleUserInfoResquest.Builder b = Akeychat.SimpleUserInfoResquest.newBuilder();
            b.setUsername(username);
            xml.optElement("req", Base64Codec.encodeBytes(b.build().toByteArray()));
        }else{
            // Without parsed text, a reply writes nothing after the closing >.
            if(resultText!=null){
                xml.optElement("result", resultText);
            }
        }
        return xml;
    }

    public Akeychat.SimpleUserInfoResponse getmResponse() {
        return response;
    }
}
