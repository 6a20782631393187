/*
 * Sends a set IQ on the mucvote element under the delete namespace, carrying a room name and vote
 * id packed into a Base64 MucVoteDeleteRequest. Replies are read by the nested provider, which
 * decodes each text node into a MucVoteDeleteResponse through parseResults and keeps the raw text
 * in resultText.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import codec.Base64Codec;

public class MucVoteDeleteIQ extends AkeyBaseIQ {
	private String mucRoomName;
	private long mucVoteId;
	private String resultText;
	private Akeychat.MucVoteDeleteResponse response;
	/**
	 * Set true only by the two-argument constructor. Provider-built instances keep the default
	 * false, so they serialise the stored result text instead of a request.
	 */
	private boolean request;
	public MucVoteDeleteIQ(String mucRoomName, long mucVoteId) {
		super("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#delete");
		this.mucRoomName = mucRoomName;
		this.mucVoteId = mucVoteId;
		request = true;
		super.setType(Type.set);
		super.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		xml.append(">");
		if (request) {
			com.asim.protobuf.Akeychat.MucVoteDeleteRequest.Builder builder = com.asim.protobuf.Akeychat.MucVoteDeleteRequest
					.newBuilder();
			builder.setMucroomname(mucRoomName);
			builder.setMucVoteId(mucVoteId);
			xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
		} else {
			xml.optElement("result", resultText);
		}
		return xml;
	}
	public Akeychat.MucVoteDeleteResponse getmResponse() {
		return response;
	}
	public String getmResult() {
		return resultText;
	}
	/**
	 * Any decode failure is printed and swallowed. resultText is assigned first, so it can hold
	 * text that failed to decode while response stays null or keeps an earlier value.
	 */
	protected void parseResults(XmlPullParser parser) throws Exception {

		try {
			resultText = parser.getText();
			response = Akeychat.MucVoteDeleteResponse.parseFrom(Base64Codec.decode(resultText));
			
			response = (Akeychat.MucVoteDeleteResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@SuppressWarnings("unused")
	public static class MucVoteDeleteProvider extends IQProvider {

		@Override
		public IQ parse(XmlPullParser paramXmlPullParser, int paramInt) throws Exception {
			MucVoteDeleteIQ result = new MucVoteDeleteIQ();
			boolean done = false;
			// Loops until the closing mucvote tag, parsing every text node met on the way.
			while (false == done) {
				paramInt = paramXmlPullParser.next();
				if (paramInt == XmlPullParser.TEXT) {
					result.parseResults(paramXmlPullParser);
				} else if (paramInt == XmlPullParser.END_TAG) {
					final String name = paramXmlPullParser.getName();
					if ("mucvote".equals(name)) {
						done = true;
					}
				}
			}
			return result;
		}

	}
	/**
	 * Blank form for the provider: request stays false and no type or destination is set.
	 */
	public MucVoteDeleteIQ() {
		super("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#delete");
	}

}
