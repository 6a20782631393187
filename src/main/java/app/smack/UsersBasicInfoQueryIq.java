/*
 * Fetches basic profile data for a list of usernames through the usersbasicinfoquery IQ and turns
 * each returned StrangerInfo into a User. The public constructor picks the target domain: if the
 * first username resolves to a JID on another server, the request goes to that JID's domain and
 * every name loses its # suffix. UsersBasicInfoQueryProvider builds a reply through the private
 * constructor, and parseResults appends the converted users. getPublicUsers rewrites those users
 * once when the from and to domains differ.
 */
package app.smack;

import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import android.text.TextUtils;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class UsersBasicInfoQueryIq extends AkeyBaseIQ {
	private List<String> usernames;

	/**
	 * Starts empty and is only appended to, so repeated text nodes accumulate users.
	 */
	private List<User> users = new ArrayList<>();
	private boolean usersRewritten;
	private Akeychat.UsersBasicInfoQueryResponse response;
	private boolean isRequest;
	private String resultXml;

	public UsersBasicInfoQueryIq(List<String> usernames) {
		super("usersbasicinfoquery", "http://akey.im/protocol/xmpp/iq/usersbasicinfoquery");
		setType(Type.get);
		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
		setFrom(UserManager.getInstance().getUserMe().getJID());
		isRequest = true;
		boolean requestToOther = false;
		String username;
		// Only the first username decides the target server; a null or empty list keeps the
		// configured domain.
		if (usernames != null && usernames.size() > 0) {
			username = usernames.get(0);
			String userJid = AppConfigManager.getInstance().getJidByNameForOtherServer(username);
			if (!TextUtils.isEmpty(userJid)) {
				// Takes the part after the first @, so name@host sends the request to host.
				setTo(userJid.split("@")[1]);
				requestToOther = true;
			}
		}
		if (requestToOther) {
			List<String> strings = new ArrayList<>();
			for (String s : usernames) {
				if (s.contains("#")) {
					// Keeps the text before the first #, so alice#2 becomes alice.
					s = s.split("#")[0];
				}
				strings.add(s);
			}
			this.usernames = strings;
		} else {
			this.usernames = usernames;
		}
	}

	private UsersBasicInfoQueryIq() {
		super("usersbasicinfoquery", "http://akey.im/protocol/xmpp/iq/usersbasicinfoquery");
		setType(Type.get);
		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
		setFrom(UserManager.getInstance().getUserMe().getJID());
		isRequest = false;
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder cachedBuilder) {
		cachedBuilder.append(">");
		if (isRequest) {
			Akeychat.UsersBasicInfoQueryRequest.Builder builder = Akeychat.UsersBasicInfoQueryRequest.newBuilder();
			builder.addAllUsernameList(usernames);
			cachedBuilder.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
		} else {
			// A reply with nothing parsed writes no result element at all.
			if (resultXml != null) {
				cachedBuilder.optElement("result", resultXml);
			}
		}
		return cachedBuilder;
	}

	public List<User> getPublicUsers() {
		// Applies only when the from and to domains differ. Users are rewritten in place, once.
		if (!usersRewritten && !getFrom().getDomain().toString().equals(getTo().getDomain().toString())) {
			usersRewritten = true;
            String hostName = getFrom().getDomain().toString();
		    if (users != null) {
                for (User u : users) {
                    // Uses the from domain for both the JID and the server ID suffix. For example,
                    // alice with from domain host becomes alice@host, and her name becomes alice#
                    // followed by that domain's server ID. setJID runs first because it reads the
                    // unsuffixed name.
                    u.setJID(u.getName() + "@" + hostName);
                    u.setName(u.getName() + "#" + AppConfigManager.getInstance().getServerIdByDomain(hostName));
                }
            }
        }
		return users;
	}

	protected void parseResults(XmlPullParser parser) throws Exception {
		try {
			resultXml = parser.getText();

			response = Akeychat.UsersBasicInfoQueryResponse.parseFrom(Base64Codec.decode(resultXml));
			response = (Akeychat.UsersBasicInfoQueryResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);

			List<Akeychat.StrangerInfo> userBasicInfoList = response.getUserBasicInfoListList();
			// Null items are skipped, and so are users that convertStranger returns as null, with
			// a warning. A decode failure is printed and leaves users as filled so far.
			for (Akeychat.StrangerInfo item : userBasicInfoList) {
				if (item != null) {
					User rc = convertStranger(item);
					if (rc != null) {
						users.add(rc);
					} else {
						Log.w("QueryStrangerUser", "user is null:" + item.toString());
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private User convertStranger(Akeychat.StrangerInfo info) {
		if (info == null) {
			Log.w("QueryStrangerUser", "info is null");
			return null;
		}
		// The to domain is passed to generateAStranger together with the info.
		return UserManager.getInstance().generateAStranger(info, getTo().getDomain().toString());
	}

	public static class UsersBasicInfoQueryProvider extends IQProvider {

		@Override
		public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
			UsersBasicInfoQueryIq rc = new UsersBasicInfoQueryIq();
			boolean done = false;
			while (!done) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.TEXT) {
					rc.parseResults(parser);
				} else if (eventType == XmlPullParser.END_TAG) {
					if (parser.getName().equals("usersbasicinfoquery")) {
						done = true;
					}
				}
			}
			return rc;
		}
	}

}
