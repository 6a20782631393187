/*
 * Creates a vote in a group chat room: the request constructor stores the room name, subject,
 * option texts, per-user option limit, visible-personnel setting and optional attachments.
 * getIQChildElementBuilder packs these into a MucVoteCreateRequest protobuf, Base64-encoded inside
 * a req element of a set IQ sent to the server domain. The nested provider passes each text event
 * of the reply to parseResults. parseResults decodes a MucVoteCreateResponse, runs it through
 * IqResponseUtils.dealIqResponseParam, and keeps it for getmResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import codec.Base64Codec;

public class MucVoteCreateIQ extends BaseIQ {
    private String mucroomName;
    private String subject;
    private List<String> optionList;
    private List<Akeychat.AttachmentInfo> attachmentList;
    private Akeychat.VisiblePersonnel visiblePersonnel;
    /**
     * Default of 1; the request constructor always replaces it with the caller's value.
     */
    private int maxUserOptionCount = 1;
    private boolean success;
    private String result;
    /**
     * Set only by the request constructor, so provider-built instances take the else branch when
     * serialized.
     */
    private boolean hasRequest;
    private Akeychat.MucVoteCreateResponse response;

    public MucVoteCreateIQ(String mucroomName, String subject, List<String> optionList, int maxUserOptionCount, List<Akeychat.AttachmentInfo> attachmentList, Akeychat.VisiblePersonnel visiblePersonnel) {
        super("mucvote", "http://messenger.example/protocol/xmpp/iq/mucvote#create");
        this.mucroomName = mucroomName;
        this.subject = subject;
        this.optionList = optionList;
        this.maxUserOptionCount = maxUserOptionCount;
        this.attachmentList = attachmentList;
        this.visiblePersonnel = visiblePersonnel;
        this.hasRequest = true;
        this.setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    /**
     * Used by the provider; the type and recipient are left at the base class defaults.
     */
    public MucVoteCreateIQ() {
        super("mucvote", "http://messenger.example/protocol/xmpp/iq/mucvote#create");
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {
        buf.append(">");
        if (this.hasRequest) {
            Akeychat.MucVoteCreateRequest.Builder builder = Akeychat.MucVoteCreateRequest.newBuilder();
            // The generated protobuf setters and addAll reject null, so the room name, subject,
            // option list and visible personnel must all be non-null here.
            builder.setMucroomname(this.mucroomName);
            builder.setSubject(this.subject);
            builder.addAllOptionList(this.optionList);
            builder.setMaxUserOptionCount(this.maxUserOptionCount);
            builder.setVisiblePersonnel(this.visiblePersonnel);
            // Attachments are optional; a null list simply adds none.
            if (this.attachmentList != null) {
                builder.addAllAttachmentList(this.attachmentList);
            }
            // The protobuf bytes are Base64-encoded so they can be carried as XML text.
            buf.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            buf.optElement("req", this.result);
        }

        return buf;
    }

    public Akeychat.MucVoteCreateResponse getmResponse() {
        return response;
    }

    public String getmResult() {
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            // The parser is already positioned on a TEXT event, so getText returns the Base64
            // payload directly.
            this.result = parser.getText();
            this.response = Akeychat.MucVoteCreateResponse.parseFrom(Base64Codec.decode(this.result));
            // dealIqResponseParam gets the embedded result message and the whole response, and its
            // return value replaces the stored response.
            this.response = (Akeychat.MucVoteCreateResponse) IqResponseUtils.dealIqResponseParam(this.response.getResult(), this.response);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static class MucVoteCreateProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            MucVoteCreateIQ result = new MucVoteCreateIQ();
            boolean bFinished = false;
            // Reads until the closing mucvote tag; every text event inside, at any depth, is
            // decoded in turn, and the last one decoded wins.
            while (!bFinished) {
                int eventType = parser.next();
                switch (eventType) {
                    case XmlPullParser.TEXT:
                        result.parseResults(parser);
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals("mucvote")) {
                            bFinished = true;
                        }
                }
            }

            return result;
        }
    }
}
