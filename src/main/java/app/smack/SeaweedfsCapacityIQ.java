/*
 * Issues a get IQ on the seaweedfscapacity element, carrying a session id in a Base64
 * GetSeaweedfsCapacityRequest, and decodes the reply into a GetSeaweedfsCapacityResponse. The
 * request flag is set only by the one-argument constructor and chooses between writing the request
 * and echoing the stored response text. The nested provider builds the blank form and runs
 * parseResults on each text node until the closing tag.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import codec.Base64Codec;

public class SeaweedfsCapacityIQ extends AkeyBaseIQ {
	private final String logTag = SeaweedfsCapacityIQ.class.getSimpleName();
	private Akeychat.GetSeaweedfsCapacityResponse response;
	private String sessionId;
	private String responseText;
	/**
	 * Defaults to false, so provider-built instances serialise responseText in a result child.
	 */
	private boolean request;
	public SeaweedfsCapacityIQ(String sessionId) {
		super("seaweedfscapacity", "http://akey.im/protocol/xmpp/iq/seaweedfscapacity");
		request = true;
		super.setType(Type.get);
		this.sessionId=sessionId;
		super.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
	}
	
	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		xml.append(">");
		if (request) {
			com.asim.protobuf.Akeychat.GetSeaweedfsCapacityRequest.Builder builder = com.asim.protobuf.Akeychat.GetSeaweedfsCapacityRequest
					.newBuilder();
			builder.setSessionId(sessionId);
			
			xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
		} else {
			xml.optElement("result", responseText);
		}
		return xml;
	}
	public Akeychat.GetSeaweedfsCapacityResponse getmResponse() {
		return response;
	}
	
	/**
	 * Stores the raw text, decodes it and passes the result block through dealIqResponseParam,
	 * then logs the outcome. Any exception is printed and swallowed, leaving response null or at
	 * its earlier value.
	 */
	protected void parseResults(XmlPullParser parser) throws Exception {
		try {
			responseText = parser.getText();
			response = Akeychat.GetSeaweedfsCapacityResponse.parseFrom(Base64Codec
					.decode(responseText));

			response = (Akeychat.GetSeaweedfsCapacityResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);
			Log.i(logTag, "we get token result:"+response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unused")
	public static class SeaweedfsCapacityProvider extends IQProvider {

		@Override
		public IQ parse(XmlPullParser paramXmlPullParser, int paramInt) throws Exception {
			SeaweedfsCapacityIQ result = new SeaweedfsCapacityIQ();
			boolean done = false;
			// Stops only at the closing seaweedfscapacity tag; text nodes before it each overwrite
			// responseText and response.
			while (false == done) {
				paramInt = paramXmlPullParser.next();
				if (paramInt == XmlPullParser.TEXT) {
					result.parseResults(paramXmlPullParser);
				} else if (paramInt == XmlPullParser.END_TAG) {
					final String name = paramXmlPullParser.getName();
					if ("seaweedfscapacity".equals(name)) {
						done = true;
					}
				}
			}
			return result;
		}

	}
	
	/**
	 * Blank form for the provider: no type, destination or session id is set.
	 */
	public SeaweedfsCapacityIQ() {
		super("seaweedfscapacity", "http://akey.im/protocol/xmpp/iq/seaweedfscapacity");
	}
}
