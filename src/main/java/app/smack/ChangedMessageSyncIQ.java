/*
 * Builds and parses a sync IQ. In it the client reports, for each known chat session, the unread
 * count and message sequence range, and the server answers with a protobuf response. The sending
 * side is created with a session map and serializes a Base64-encoded request under "req". The
 * receiving side is created by the nested provider, which feeds every text node of the element
 * into parseResults. Callers read the decoded answer through getmMessageSyncResponse, which is
 * null until a text node has been decoded.
 */
package app.smack;

import ak.im.module.AKSessionBean;
import ak.im.utils.Log;
import ak.im.utils.StringResUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import codec.Base64Codec;

public class ChangedMessageSyncIQ extends AkeyBaseIQ {
    private static final String elementName = "changedmessagesync";
    private static final String namespace = "http://akey.im/protocol/xmpp/iq/changedmessagesync";
    private final String logTag = "ChangedMessageSyncIQ";
    /**
     * True only for instances built with a session map. The provider's instances keep it false, so
     * serializing them writes just the closing bracket of the opening tag and no child element.
     */
    private boolean sendRequest;
    private String responseText;
    private ConcurrentMap<String, AKSessionBean> sessionMap;

    /**
     * Decoded server answer. It is set back to null whenever decoding a text node fails.
     */
    Akeychat.ChangedMessageSyncResponse response;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (sendRequest) {
            Akeychat.ChangedMessageSyncRequest.Builder changedMessageSyncRequestBuilder = Akeychat.ChangedMessageSyncRequest.newBuilder();
            // A null or empty map still yields a request, just with no session entries in it.
            if (sessionMap != null && sessionMap.size() > 0) {
                for (String sid : sessionMap.keySet()) {
                    AKSessionBean akSession = sessionMap.get(sid);
                    // Sessions without a session id are logged and left out of the list rather
                    // than sent with an empty id.
                    if (StringResUtils.isEmptyString(akSession.getSessionId())) {
                        Log.i(logTag, "old session without session id:" + sid);
                        continue;
                    }

                    Akeychat.ChangedChatSessionInfo.Builder builder = Akeychat.ChangedChatSessionInfo.newBuilder();
                    builder.setSessionId(akSession.getSessionId());
                    builder.setUnReadCount(akSession.getUnread());
                    builder.setFirstMessageSeqNo(akSession.getFirstMessageSeqNo());
                    builder.setLastMessageSeqNo(akSession.getLastMessageSeqNo());
                    // The last message is stored as JSON text. For a value such as
                    // {"message":[{"seq_no":42}]} the actual sequence number is set to 42, while 0
                    // or a negative number leaves that field unset. The contains check is a plain
                    // substring test done before full parsing.
                    String lastJson = akSession.getLastMessage();
                    try {
                        if (lastJson.contains("message")) {
                            JSONObject jsonObject = JSON.parseObject(lastJson);
                            JSONArray messageArray = jsonObject.getJSONArray("message");
                            long seqNo = ((JSONObject) messageArray.get(0)).getLong("seq_no");
                            Log.d(logTag,"seq no is "+seqNo);
                            if (seqNo > 0) {
                                builder.setActualMessageSeqNo(seqNo);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure above, such as a null last message or a missing key, is only
                        // logged, and the session is still added without an actual sequence
                        // number.
                        Log.d(logTag, "error is " + e.getMessage());
                        e.printStackTrace();
                    }

                    changedMessageSyncRequestBuilder.addChangedSessionList(builder.build());
                }
            }
            // These three flags are set to true on every request, whatever sessions were added.
            changedMessageSyncRequestBuilder.setEnableChannel(true);
            changedMessageSyncRequestBuilder.setEnableBot(true);
            changedMessageSyncRequestBuilder.setEnableNotifycation(true);
            Log.debug(logTag, "changedMessageSyncRequestBuilder " + changedMessageSyncRequestBuilder.build());
            // The request goes out as protobuf bytes, then Base64 text, as the content of a "req"
            // child.
            xml.optElement("req", Base64Codec.encodeBytes(changedMessageSyncRequestBuilder.build().toByteArray()));
        }
        return xml;
    }

    public Akeychat.ChangedMessageSyncResponse getmMessageSyncResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            responseText = parser.getText();
            // The text node is Base64 of a protobuf response. Its result field and the message
            // itself are passed to IqResponseUtils.dealIqResponseParam, and the returned object,
            // cast back, replaces the response.
            response = Akeychat.ChangedMessageSyncResponse.parseFrom(Base64Codec.decode(responseText));
            response = (Akeychat.ChangedMessageSyncResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            response = null;
            e.printStackTrace();
        }
    }

    /**
     * Outgoing form, a get IQ addressed by the given pair. The map is kept by reference, so
     * entries changed before serialization are what gets sent.
     */
    public ChangedMessageSyncIQ(ConcurrentHashMap<String, AKSessionBean> sessions, FromToPair fromToPair) {
        super(elementName, namespace, fromToPair);
        setType(Type.get);
        sendRequest = true;
        sessionMap = sessions;
    }

    /**
     * Used by the provider for incoming packets and passes no from/to pair.
     */
    public ChangedMessageSyncIQ() {
        super(elementName, namespace, null);
    }

    public static class ChangedMessageSyncProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int i) throws Exception {

            ChangedMessageSyncIQ iqPacket = new ChangedMessageSyncIQ();
            boolean done = false;
            // Reads events until the end tag of this element. Every text event in between is
            // decoded, so a later text node overwrites the response from an earlier one.
            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    iqPacket.parseResults(parser);
                }
                if (eventType == XmlPullParser.END_TAG && parser.getName().equals(elementName)) {
                    done = true;
                }
            }
            return iqPacket;
        }
    }
}
