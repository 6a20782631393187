/*
 * Sends a get IQ carrying a list of bot sync entries as a Base64-encoded protobuf request, and
 * decodes the Base64 protobuf reply into a response object. The list constructor marks the
 * instance as outgoing, so getIQChildElementBuilder serialises the bots into a "req" element. For
 * replies, the nested provider creates an empty instance through the no-argument constructor and
 * hands each text event to parseResults. parseResults decodes the text and stores the response, or
 * stores null when decoding fails. Reading stops at the closing allbotsinfosync tag.
 */
package app.smack;

import com.asim.protobuf.Akeychat;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import codec.Base64Codec;

public class AllBotsInfoSyncIq extends AkeyBaseIQ{
    /**
     * Only the list constructor sets this to true, so a parsed reply instance writes nothing after
     * the closing ">".
     */
    private boolean isGet;
    private List<Akeychat.BotSyncInfo> bots;
    private final String syncName="AllBotSyncIQ";

    private String resultText;
    Akeychat.AllBotsInfoSyncResponse syncResponse;
    public AllBotsInfoSyncIq(List<Akeychat.BotSyncInfo> bots,FromToPair pair){
        super("allbotsinfosync", "http://akey.im/protocol/xmpp/iq/allbotsinfosync", pair);
        this.setType(Type.get);
        isGet=true;
        this.bots=bots;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the child element's start tag so that the "req" element can be nested inside it.
        xml.append(">");

        if(isGet){
            Akeychat.AllBotsInfoSyncRequest.Builder build=Akeychat.AllBotsInfoSyncRequest.newBuilder();
            build.addAllMyBot(bots);
            String req=Base64Codec.encodeBytes(build.build().toByteArray());
            xml.optElement("req",req);
        }

        return xml;
    }

    public Akeychat.AllBotsInfoSyncResponse getSyncResponse() {
        return syncResponse;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {

        try{
            resultText=parser.getText();
            byte[] message = Base64Codec.decode(resultText);
            syncResponse= Akeychat.AllBotsInfoSyncResponse.parseFrom(message);
            // The decoded message and its result field go through
            // IqResponseUtils.dealIqResponseParam, and whatever comes back replaces the stored
            // response after a cast to the response type.
            syncResponse=(Akeychat.AllBotsInfoSyncResponse) IqResponseUtils.dealIqResponseParam(syncResponse.getResult(), syncResponse);
        }catch(Exception e){
            // Any decode, parse or cast failure resets the response to null, so getSyncResponse
            // returns null instead of a partly read value.
            syncResponse=null;
            e.printStackTrace();
        }
    }


    public AllBotsInfoSyncIq() {
        super("allbotsinfosync", "http://akey.im/protocol/xmpp/iq/allbotsinfosync", null);
    }
    public static class AllBotsInfoSyncIqProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {

            IQ g = new AllBotsInfoSyncIq();

            boolean done = false;
            // Every text event before the closing allbotsinfosync tag reaches parseResults, and
            // each call overwrites the stored response, so the last text read decides the result.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    ((AllBotsInfoSyncIq) g).parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("allbotsinfosync")) {
                        done = true;
                        break;
                    }
                }
            }
            return g;
        }

    }
}
