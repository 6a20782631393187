/*
 * Asks the server for a phone number with a get IQ on the securityphone element, whose child
 * element is empty. The reply text is read as JSON, and its phonenum key gives the number, with
 * success recording whether that lookup worked.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class SecurityPhoneIQ extends AkeyBaseIQ {
	private String phoneNumKey = "phonenum";
	private JSONObject responseJson;
	/**
	 * Starts empty, so callers get an empty string rather than null when no reply was parsed or
	 * parsing failed.
	 */
	private String phoneNum = "";
	private boolean success;

	public SecurityPhoneIQ(String from) {
		super("securityphone", "http://akey.im/protocol/xmpp/iq/securityphone#query");
		super.setType(Type.get);
		super.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
		super.setFrom(from);
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		xml.append(">");
		return xml;
	}

	public String getmPhoneNum() {
		return phoneNum;
	}

	public boolean isSuccess() {
		return success;
	}

	/**
	 * Any failure, such as text that is not JSON or lacks phonenum, sets success to false while
	 * phoneNum keeps its previous value. Because each text node re-runs this, the last one decides
	 * success.
	 */
	protected void parseResults(XmlPullParser parser) throws Exception {
		try {
			responseJson = new JSONObject(parser.getText());
			phoneNum = responseJson.getString(phoneNumKey);
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	@SuppressWarnings("unused")
	public static class SecurityPhoneProvider extends IQProvider {

		@Override
		public IQ parse(XmlPullParser paramXmlPullParser, int paramInt) throws Exception {
			SecurityPhoneIQ result = new SecurityPhoneIQ();
			Log.i("QuerySecurityPhoneExtension", "parset :" + paramXmlPullParser.toString());
			boolean done = false;
			while (false == done) {
				paramInt = paramXmlPullParser.next();
				if (paramInt == XmlPullParser.TEXT) {
					result.parseResults(paramXmlPullParser);
				} else if (paramInt == XmlPullParser.END_TAG) {
					final String name = paramXmlPullParser.getName();
					if ("securityphone".equals(name)) {
						done = true;
					}
				}
			}
			return result;
		}

	}

	/**
	 * Blank form used by the provider; it sets no type, destination or sender.
	 */
	public SecurityPhoneIQ() {
		super("securityphone", "http://akey.im/protocol/xmpp/iq/securityphone#query");
	}

}
