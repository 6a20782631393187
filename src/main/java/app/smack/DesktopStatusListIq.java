/*
 * Builds and parses the IQ get that asks the XMPP server for the status list of desktop devices. A
 * request carries a constant req payload. The nested provider builds a fresh instance and hands
 * each text node inside the element to parseResults. parseResults decodes a
 * DesktopStatusListResponse and runs it through IqResponseUtils.dealIqResponseParam before
 * getmResponse exposes it.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat.DesktopStatusListResponse;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class DesktopStatusListIq extends AkeyBaseIQ {
    private final String tag = DesktopStatusListIq.class.getSimpleName();
    //请求参数
    private boolean isRequest = true;


    //结果参数
    private String resultText;
    private DesktopStatusListResponse response;

    public DesktopStatusListIq(){
        super("device_status_list", "http://chatserver.example/protocol/xmpp/iq/device_status_list");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {
        buf.append(">");
        if(isRequest) {
            buf.optElement("req", Base64Codec.encodeBytes("".getBytes()));
        }else{
            buf.optElement("result",resultText);
        }
        return buf;
    }

    public DesktopStatusListResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultText = parser.getText();
         // Decoding takes two steps, Base64 text to bytes and then bytes to the protobuf message.
         // The value returned by dealIqResponseParam then replaces response, cast back to
         // DesktopStatusListResponse.
         response = DesktopStatusListResponse.parseFrom(Base64Codec.decode(resultText));
            response = (DesktopStatusListResponse) IqResponseUtils.dealIqResponseParam(response.getResult(),response);
            Log.debug(tag,"we get token result:"+response);
        }catch (Exception e){
            // Any error here is only printed, so response keeps whatever was last assigned, which
            // is null on a fresh instance.
            e.printStackTrace();
        }
    }

    public DesktopStatusListIq(String subContent,String subTag){
        super("device_status_list", "http://chatserver.example/protocol/xmpp/iq/device_status_list");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public static class DesktopStatusListProvider extends IQProvider {
        public DesktopStatusListProvider(){
        }

        /**
         * Consumes events until the closing device_status_list tag. Every text node on the way
         * goes to parseResults, so a later text node overwrites an earlier result.
         */
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            DesktopStatusListIq iq = new DesktopStatusListIq();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equals("device_status_list")) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
