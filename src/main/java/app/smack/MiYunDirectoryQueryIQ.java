/*
 * Asks the server for a directory listing and decodes the answer. A request instance is a get to
 * the XMPP domain whose "req" child is empty. MiYunDirectoryQueryProvider creates reply instances
 * and hands each text node to parseResults. There the text is Base64-decoded into a
 * MiyunDirectoryQueryResponse, passed through IqResponseUtils.dealIqResponseParam and kept for
 * getResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * This is a class represent a directory query IQ
 */

public class MiYunDirectoryQueryIQ extends BaseIQ {
    public static final String ELEMENTNAME = "miyundirectoryquery";
    public static final String ElEMENTNAMESPACE = "http://akey.im/protocol/xmpp/iq/miyundirectoryquery";

    private Akeychat.MiyunDirectoryQueryResponse response;

    private final String queryName = "MiYunDirectoryQuery";

    private String resultText;

    private boolean isRequest;

    public MiYunDirectoryQueryIQ(){
        super(ELEMENTNAME, ElEMENTNAMESPACE);
    }

    /**
     * Errors are only printed; if decoding fails, response stays as it was, null on a fresh reply.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultText = parser.getText();
            response = Akeychat.MiyunDirectoryQueryResponse.parseFrom(Base64Codec.decode(resultText));
            response = (Akeychat.MiyunDirectoryQueryResponse) IqResponseUtils.dealIqResponseParam(response.getResult(),response);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MiYunDirectoryQueryIQ(String queryName){
        super(ELEMENTNAME,ElEMENTNAMESPACE);
        // Marks the instance as a request; no From is set by this constructor.
        isRequest = true;
        setType(IQ.Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest){
            // The request carries no payload: "req" is written with empty text.
            xml.optElement("req","");
        }else {
            // Reply copies echo the raw Base64 text under "result".
            xml.optElement("result",resultText);
        }
        return xml;
    }

    public Akeychat.MiyunDirectoryQueryResponse getResponse(){
        return response;
    }

    public static class MiYunDirectoryQueryProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser xmlPullParser, int i) throws Exception {
            MiYunDirectoryQueryIQ iq = new MiYunDirectoryQueryIQ();
            boolean done = false;

            // Loops until the miyundirectoryquery end tag, parsing every text event in between.
            while (!done) {
                int eventType = xmlPullParser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(xmlPullParser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    String name = xmlPullParser.getName();
                    if (name.equals(ELEMENTNAME)) {
                        done = true;
                    }
                }
            }

            return iq;
        }
    }
}
