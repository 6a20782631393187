// Stand-in for the app's XMPP server (test scope): its bot and channel directory, answering the
// app's searches (app.smack.QueryBotIq "querybot", ChannelQueryIQ "querychannel"), for the stand-in
// XMPP server.
package standin.xmpp;

import static standin.xmpp.IqPayloads.decode;
import static standin.xmpp.IqPayloads.ok;
import static standin.xmpp.IqPayloads.reply;

import com.asim.protobuf.Akeychat;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the bots and channels the server offers (by name, in the order offered). A get with an
 * inner-id query finds the one whose name is the filter; a name query finds those whose name or
 * nickname holds the filter (none for an empty filter). Replies carry the IQ's base64 response in a
 * result child, as the IQ itself writes a reply. Registered by a test for each of NAMESPACES.
 */
public final class StandInBotService implements StandInXmppServer.IqHandler {
    public static final String NS_QUERY_BOT = "http://akey.im/protocol/xmpp/iq/querybot";
    public static final String NS_QUERY_CHANNEL = "http://akey.im/protocol/xmpp/iq/querychannel";
    public static final String[] NAMESPACES = {NS_QUERY_BOT, NS_QUERY_CHANNEL};

    private final Map<String, Akeychat.BotBasicInfo> bots = new LinkedHashMap<>();
    private final Map<String, Akeychat.ChannelBasicInfo> channels = new LinkedHashMap<>();

    /** The server offers the bot. */
    public synchronized void offerBot(String name, String nick, String avatarKey, boolean custom) {
        bots.put(name, Akeychat.BotBasicInfo.newBuilder().setName(name).setNick(nick).setAvatarKey(avatarKey)
                .setIsCustom(custom).build());
    }

    /** The server offers the channel. */
    public synchronized void offerChannel(String name, String nick, String avatarKey) {
        channels.put(name, Akeychat.ChannelBasicInfo.newBuilder().setName(name).setNick(nick)
                .setAvatarKey(avatarKey).build());
    }

    @Override
    public synchronized XmlElement handle(String fromJid, XmlElement iq) throws StandInXmppServer.IqError {
        XmlElement child = iq.getChildren().get(0);
        if (!"get".equals(iq.attr("type"))) {
            throw new StandInXmppServer.IqError("modify", "bad-request");
        }
        try {
            if (NS_QUERY_BOT.equals(child.getNamespace())) {
                Akeychat.BotQueryRequest request = Akeychat.BotQueryRequest.parseFrom(decode(child.child("req")));
                boolean byId = request.getQueryType() == Akeychat.BotQueryRequestType.BotInnerIdType;
                Akeychat.BotQueryResponse.Builder response = Akeychat.BotQueryResponse.newBuilder().setResult(ok());
                for (Akeychat.BotBasicInfo bot : bots.values()) {
                    if (matches(request.getFilter(), byId, bot.getName(), bot.getNick())) {
                        response.addBots(bot);
                    }
                }
                return reply(child, response.build().toByteArray());
            }
            if (NS_QUERY_CHANNEL.equals(child.getNamespace())) {
                Akeychat.ChannelQueryRequest request = Akeychat.ChannelQueryRequest.parseFrom(decode(child.child("req")));
                boolean byId = request.getQueryType() == Akeychat.ChannelQueryRequestType.ChannelInnerIdType;
                Akeychat.ChannelQueryResponse.Builder response = Akeychat.ChannelQueryResponse.newBuilder()
                        .setResult(ok());
                for (Akeychat.ChannelBasicInfo channel : channels.values()) {
                    if (matches(request.getFilter(), byId, channel.getName(), channel.getNick())) {
                        response.addChannels(channel);
                    }
                }
                return reply(child, response.build().toByteArray());
            }
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            throw new StandInXmppServer.IqError("modify", "bad-request");
        }
        throw new StandInXmppServer.IqError("modify", "bad-request");
    }

    private static boolean matches(String filter, boolean byId, String name, String nick) {
        if (byId) {
            return name.equals(filter);
        }
        return !filter.isEmpty() && (name.contains(filter) || nick.contains(filter));
    }
}
