/*
 * Sends a set IQ on the setsecuritypasscode element carrying a username, security switch, sn,
 * passcode and keydata, packed as a SetSecurityPasscode message and Base64-encoded into a req
 * child. The nested provider reads the server's reply into a UserPublicSetResponse through
 * parseResults and IqResponseUtils. The request flag is set only by the five-argument constructor
 * and decides whether serialisation writes the request or the stored reply text.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import codec.Base64Codec;

public class SetSecurityPasscodeIQ extends AkeyBaseIQ {
	
	private String securitySwitch;
	private String sn;
	private String passcode;
	private String keydata;
	private String username;
	
	private String responseText;
	private final String tag = "SetSecurityPasscodeIQ";
	private Akeychat.UserPublicSetResponse response;
	/**
	 * False unless the five-argument constructor ran, which routes provider-built instances to the
	 * result branch.
	 */
	private boolean request;

	/**
	 * Blank form used by the provider; request stays false and no type or addresses are set.
	 */
	public SetSecurityPasscodeIQ() {
		super("setsecuritypasscode", "http://akey.im/protocol/xmpp/iq/setsecuritypasscode");
	}
	public SetSecurityPasscodeIQ(String username, String securitySwitch,String sn,String passcode,String keydata){
		super("setsecuritypasscode", "http://akey.im/protocol/xmpp/iq/setsecuritypasscode");
		request = true;
		setType(Type.set);
		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
		// From is the configured username at the server domain, set apart from the username
		// argument that goes into the payload.
		setFrom(AppConfigManager.getInstance().getUsername() + "@" + AppConfigManager.getInstance().getServer().getXmppDomain());
		this.username = username;
		this.securitySwitch=securitySwitch;
		this.sn=sn;
		this.passcode=passcode;
		this.keydata=keydata;
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		xml.append(">");
		if (request) {
			com.asim.protobuf.Akeychat.SetSecurityPasscode.Builder builder = com.asim.protobuf.Akeychat.SetSecurityPasscode.newBuilder();
			builder.setUsername(username);
			builder.setSecuritySwitch(securitySwitch);
			builder.setSn(sn);
			builder.setPasscode(passcode);
			builder.setKeydata(keydata);
			xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
		} else {			
			xml.optElement("result", responseText);
		}
		return xml;
	}

	public Akeychat.UserPublicSetResponse getResponse() {
		return response;
	}

	/**
	 * Keeps the raw text, decodes it and hands the result block to dealIqResponseParam. Exceptions
	 * are printed and swallowed, so response may stay null.
	 */
	protected void parseResults(XmlPullParser parser) throws Exception {

		try {
			responseText = parser.getText();
			response = Akeychat.UserPublicSetResponse.parseFrom(Base64Codec
					.decode(responseText));
			
			response = (Akeychat.UserPublicSetResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressWarnings("unused")
	public static class SetSecurityPasscodeProvider extends IQProvider {

		@Override
		public IQ parse(XmlPullParser paramXmlPullParser, int paramInt) throws Exception {
			SetSecurityPasscodeIQ result = new SetSecurityPasscodeIQ();
			boolean done = false;
			// Parses every text node until the closing setsecuritypasscode tag.
			while (false == done) {
				paramInt = paramXmlPullParser.next();
				if (paramInt == XmlPullParser.TEXT) {
					result.parseResults(paramXmlPullParser);
				} else if (paramInt == XmlPullParser.END_TAG) {
					final String name = paramXmlPullParser.getName();
					if ("setsecuritypasscode".equals(name)) {
						done = true;
					}
				}
			}
			return result;
		}
		
	}

}
