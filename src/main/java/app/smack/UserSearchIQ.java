/*
 * Searches users by a key and turns the server's JSON reply into FriendInfo entries. The request
 * constructors make a get to the XMPP domain, one of them with an explicit sender.
 * getIQChildElementBuilder sends the key as JSON text inside "req". UserSearchProvider builds
 * replies with the no-argument constructor and passes each text node to parseResults. There a JSON
 * array of objects with name, akeyid, nick and friend fields becomes the list returned by
 * getAsimIdAndPhoneNumbers.
 */
package app.smack;

import ak.im.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import ak.im.sdk.manager.AppConfigManager;

public class UserSearchIQ extends BaseIQ {
	

	public static final String ELEMENTNAME = "user";
	public static final String ElEMENTNAMESPACE = "http://akey.im/protocol/xmpp/iq/user#search";
	private JSONArray resultArray;
	private String key = null;

	public UserSearchIQ(String key){
		super(ELEMENTNAME,ElEMENTNAMESPACE);
		this.setType(Type.get);
		this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
		this.key = key;
	}

	public UserSearchIQ(){
		super(ELEMENTNAME,ElEMENTNAMESPACE);
	}

	public UserSearchIQ(String from,String key){
		super(ELEMENTNAME,ElEMENTNAMESPACE);
		this.setType(Type.get);
		this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
		this.setFrom(from);
		this.key = key;
	}


	/**
	 * Null until a reply is parsed; each successful text node replaces it with a fresh list.
	 */
	private List<FriendInfo> results = null;
	
	public List<FriendInfo> getAsimIdAndPhoneNumbers(){
		return results;
	}
	
	/**
	 * Returns the part of the jid before '@'.
	 */
	public String getUserNameByJid(String jid) {
		
		// A jid without '@' comes back whole: "bob@host" gives "bob", and "bob" gives "bob".
		String[] s = jid.split("@");
		return s[0];
	}

	

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		xml.append(">");
		JSONObject request = new JSONObject();
		try {
			// For example, the key "ann" serialises as {"key":"ann"}; org.json's put with a null
			// value leaves the key out, giving {}.
			request.put("key",key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		xml.optElement("req",request.toString());
		return xml;
	}

	protected void parseResults(XmlPullParser parser) throws Exception {
		try {
			// The text must be a JSON array; otherwise the constructor throws, the error is
			// printed and results keeps its earlier value.
			resultArray = new JSONArray(parser.getText());
			Log.i("UserIdForSearchExtension", "result_for_query:" + resultArray.toString());
			results = new ArrayList<>();
			Log.d("UserIdForSearchExtension","length :" + resultArray.length());
			for(int i = 0; i < resultArray.length(); i++){

				Log.d("UserIdForSearchExtension","1");
				// optString yields "" for an absent field. A non-object entry makes optJSONObject
				// return null; the exception then leaves results holding only the entries read so
				// far.
				FriendInfo result =
					new FriendInfo(resultArray.optJSONObject(i).optString("name"),
					resultArray.optJSONObject(i).optString("akeyid"),
					resultArray.optJSONObject(i).optString("nick"),
					resultArray.optJSONObject(i).optString("friend"));
				results.add(result);
				Log.d("UserIdForSearchExtension","2");
			}
			// Only logs each parsed entry at debug level.
			for (int i = 0; i < results.size(); i++){
				Log.d("UserIdForSearchExtension","3");
				Log.d("UserIdForSearchExtension",results.get(i).toString());
			}

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	
	public static class UserSearchProvider extends IQProvider {


		@Override
		public IQ parse(XmlPullParser parser, int i) throws Exception {

			UserSearchIQ asimIdQueryIQ = new UserSearchIQ();
			boolean done = false;
			Log.i("UserIdForSearchExtension","parset :" + parser.toString());
			// Loops until the "user" end tag, parsing each text event in between.
			while(!done) {
				int eventType = parser.next();
		
				if(eventType == XmlPullParser.TEXT) {
					asimIdQueryIQ.parseResults(parser);
				} else if(eventType == XmlPullParser.END_TAG){
					String name = parser.getName();
					if(name.equals(ELEMENTNAME)) {
						done = true;
					}
				}
			}
			
			return asimIdQueryIQ;
		}
	}

	
	
}
