package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;

/**
 * IQ used to set or query the account id of a user.
 */
public class SetAccountIdIQ extends BaseIQ {



	private String resultText;

	private String userName = null;
	private String jid = null;
	private boolean isGet ;

	/**
	 * isQuery picks get or set and also writes the static getRequest flag. isGet is only stored.
	 */
	public SetAccountIdIQ(String from,String jid,boolean isQuery, boolean isGet) {

		super(ELEMENTNAME, ElEMENTNAMESPACE);
		if (isQuery) {
			setType(Type.get);
		} else {
			setType(Type.set);
		}
		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
		setFrom(from);
		userName = getUserNameByJid(jid);
		this.jid = jid;
		getRequest = isQuery;
		this.isGet = isGet;

	}

	public SetAccountIdIQ() {
		super(ELEMENTNAME, ElEMENTNAMESPACE);
	}

	// Shared by all instances; replies are parsed by their content, not by this flag.
	private  static  boolean getRequest = false;


	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		xml.append(">");
		xml.optEscape(userName);
		return xml;
	}

	private JSONArray resultArray;


	private List<String> nameList;

	public List<String> getNamelist() {
		return nameList;
	}

	private Map<String,String> resultMap;

	public Map<String,String> getResult_for_query_map(){
		return resultMap;
	}

	public String getResult_t() {
		return resultText;
	}


	/**
	 * Returns the text before the first '@', e.g. "bob@host" gives "bob". Null, or input without
	 * '@', is returned unchanged.
	 */
	public String getUserNameByJid(String jid) {
		if (jid != null && jid.contains("@")) {
			String[] s = jid.split("@");
			return s[0];
		} else {
			return jid;
		}
	}

	/**
	 * When the text is a JSON array of {name, akeyid}, nameList keeps array order, and
	 * resultMap maps name to akeyid, so a repeated name keeps its last akeyid. Otherwise the raw
	 * text is kept. Errors are only printed.
	 */
	protected void parseResults(XmlPullParser parser) throws Exception {
		try {
			if (parser.getText() == null || !parser.getText().trim().startsWith("[")) {
				resultText = parser.getText();
			}else {
				resultArray = new JSONArray(parser.getText());
				resultMap = new HashMap<String, String>();
				nameList = new ArrayList<String>();
				for(int i = 0; i < resultArray.length();i++){
					String name = resultArray.optJSONObject(i).optString("name");
					String accountId = resultArray.optJSONObject(i).optString("akeyid");
					nameList.add(name);
					resultMap.put(name,accountId);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static class SetAccountIdProvider extends IQProvider {

		@Override
		public IQ parse(XmlPullParser parser, int i) throws Exception {
			SetAccountIdIQ SetAccountIdIQ = new SetAccountIdIQ();

			boolean done = false;

			// Every text node before the closing akeyid tag is passed to parseResults, and later
			// ones replace earlier results.
			while(!done) {
				int eventType = parser.next();
				if(eventType == XmlPullParser.TEXT) {
					SetAccountIdIQ.parseResults(parser);
				} else if(eventType == XmlPullParser.END_TAG){
					String name = parser.getName();
					if(name.equals(ELEMENTNAME)) {
						done = true;
					}
				}
			}

			return SetAccountIdIQ;
		}
	}


	public static final String ELEMENTNAME = "akeyid";
	public static final String ElEMENTNAMESPACE = "http://akey.im/protocol/xmpp/iq/setakeyid";
}
