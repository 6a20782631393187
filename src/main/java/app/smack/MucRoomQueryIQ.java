/*
 * Sends a get IQ on the mucroomquery element listing room names and reads back an
 * AddMucRoomSyncResponse. The list is wrapped in an AddMucRoomSyncRequest, Base64-encoded and
 * placed in a req child. On the way back, the provider builds an empty instance and decodes each
 * text node it meets before the closing mucroomquery tag.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import codec.Base64Codec;

public class MucRoomQueryIQ extends AkeyBaseIQ {
	private final String tag = "QueryGroup";
	List<String> roomNames;
	private com.asim.protobuf.Akeychat.AddMucRoomSyncResponse response;

	public MucRoomQueryIQ(List<String> roomNames) {
		super("mucroomquery", "http://akey.im/protocol/xmpp/iq/mucroomquery");
		super.setType(Type.get);
		super.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
		// From is the configured username joined to the server domain, the same domain used as the
		// destination.
		super.setFrom(AppConfigManager.getInstance().getUsername() + "@"
				+ AppConfigManager.getInstance().getServer().getXmppDomain());
		this.roomNames = roomNames;
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		xml.append(">");
		com.asim.protobuf.Akeychat.AddMucRoomSyncRequest.Builder builder = com.asim.protobuf.Akeychat.AddMucRoomSyncRequest
				.newBuilder();
		// The field holds the caller's list reference, so any changes made to it before this runs
		// are what get serialised.
		builder.addAllRoomNames(roomNames);
		xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
		return xml;
	}

	public Akeychat.AddMucRoomSyncResponse getResponse() {
		return response;
	}

	/**
	 * Decoding and parsing errors are not caught here, so they propagate out of the provider's
	 * parse call.
	 */
	protected void parseResults(XmlPullParser parser) throws Exception {
		Log.w(tag, "start parse result in vcard");
		response = Akeychat.AddMucRoomSyncResponse.parseFrom(Base64Codec.decode(parser.getText()));
		
		response = (Akeychat.AddMucRoomSyncResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);
		
		Log.w(tag, "end parse result in vcard");
	}
	
	public static class MucRoomQueryProvider extends IQProvider {
		private final String logTag="QueryUserIQ.Provider";
		@Override
		public IQ parse(XmlPullParser paramXmlPullParser, int paramInt) throws Exception {
			MucRoomQueryIQ result = new MucRoomQueryIQ();
			Log.i(logTag, "start parse io result in vcard");
			boolean done = false;
			// Loops until the closing mucroomquery tag, and a later text node replaces the
			// response from an earlier one.
			while (false == done) {
				paramInt = paramXmlPullParser.next();
				if (paramInt == XmlPullParser.TEXT) {
					result.parseResults(paramXmlPullParser);
				} else if (paramInt == XmlPullParser.END_TAG) {
					final String name = paramXmlPullParser.getName();
					if ("mucroomquery".equals(name)) {
						done = true;
					}
				}
			}
			return result;
		}
		
	}
	
	/**
	 * Used by the provider; it sets no type, destination or room list, so roomNames stays null.
	 */
	public MucRoomQueryIQ(){
		super("mucroomquery", "http://akey.im/protocol/xmpp/iq/mucroomquery");
	}
}
