// Stand-in for the app's XMPP server (test scope): the check-in of group members (app.smack.MucSignInIQ
// "mucsignin#set", MucSignInRecordIQ "mucsignin#record", SignRankingIQ "mucsignin#ranking"), for
// the stand-in XMPP server, in the rooms of a StandInMucService.
package standin.xmpp;

import static standin.xmpp.IqPayloads.decodeRequest;
import static standin.xmpp.IqPayloads.reply;
import static standin.xmpp.IqPayloads.result;

import com.asim.protobuf.Akeychat;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps, per room, each member's check-ins (their times, in order). A member checks in once a day
 * (set); a second check-in on the same day is refused with ALREADY_SIGNED_IN, a non-member with
 * NOT_A_MEMBER. The record of a member and the room's ranking carry no fields of their own in the
 * protocol: the server tells them in the result's description ("alice: 1 check-in(s), last
 * 2026-12-16 15:40"; the day's ranking "1. alice 15:40" a line, in the order of the day's
 * check-ins; the total ranking "1. alice 3" a line, most check-ins first).
 * Replies carry the IQ's base64 response in a result child of the request's element and namespace.
 * Registered by its constructor for each of NAMESPACES.
 */
public final class StandInGroupSignInService implements StandInXmppServer.IqHandler {
    public static final String NS_SET = "http://akey.im/protocol/xmpp/iq/mucsignin#set";
    public static final String NS_RECORD = "http://akey.im/protocol/xmpp/iq/mucsignin#record";
    public static final String NS_RANKING = "http://akey.im/protocol/xmpp/iq/mucsignin#ranking";
    public static final String[] NAMESPACES = {NS_SET, NS_RECORD, NS_RANKING};
    public static final int NOT_A_MEMBER = 403;
    public static final int ALREADY_SIGNED_IN = 409;

    private static final DateTimeFormatter DAY_AND_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    private final StandInMucService muc;
    /** Check-in times of each member (user name) of each room (room name), in order. */
    private final Map<String, Map<String, List<LocalDateTime>>> checkIns = new LinkedHashMap<>();

    public StandInGroupSignInService(StandInXmppServer server, StandInMucService muc) {
        this.muc = muc;
        for (String namespace : NAMESPACES) {
            server.setIqHandler(namespace, this);
        }
    }

    /** The times the user checked in to the room, in order. */
    public synchronized List<LocalDateTime> getCheckIns(String roomName, String user) {
        return new ArrayList<>(checkIns.getOrDefault(roomName, new LinkedHashMap<>()).getOrDefault(user, new ArrayList<>()));
    }

    @Override
    public synchronized XmlElement handle(String fromJid, XmlElement iq) throws StandInXmppServer.IqError {
        XmlElement child = iq.getChildren().get(0);
        String user = fromJid.split("@")[0];
        String ns = child.getNamespace();
        String type = iq.attr("type");
        try {
            if (NS_SET.equals(ns) && "set".equals(type)) {
                Akeychat.MucSignInRequest request = Akeychat.MucSignInRequest.parseFrom(decodeRequest(child));
                return reply(child, Akeychat.MucSignInResponse.newBuilder()
                        .setResult(signIn(user, request.getMucroomname())).build().toByteArray());
            }
            if (NS_RECORD.equals(ns) && "get".equals(type)) {
                Akeychat.MucSignInRecordRequest request = Akeychat.MucSignInRecordRequest.parseFrom(decodeRequest(child));
                return reply(child, Akeychat.MucSignInRecordResponse.newBuilder()
                        .setResult(record(user, request.getMucroomname(), request.getUsername())).build().toByteArray());
            }
            if (NS_RANKING.equals(ns) && "get".equals(type)) {
                Akeychat.MucSignInRankingQueryRequest request = Akeychat.MucSignInRankingQueryRequest.parseFrom(decodeRequest(child));
                return reply(child, Akeychat.MucSignInRankingResult.newBuilder()
                        .setResult(ranking(user, request.getMucroomname(), request.getRankingType())).build().toByteArray());
            }
        } catch (com.google.protobuf.InvalidProtocolBufferException | IllegalArgumentException e) {
            throw new StandInXmppServer.IqError("modify", "bad-request");
        }
        throw new StandInXmppServer.IqError("modify", "bad-request");
    }

    private Akeychat.OpBaseResult signIn(String user, String room) {
        if (!muc.isMember(user, room)) {
            return result(NOT_A_MEMBER, "not a member of the group");
        }
        List<LocalDateTime> times = checkIns.computeIfAbsent(room, k -> new LinkedHashMap<>())
                .computeIfAbsent(user, k -> new ArrayList<>());
        LocalDateTime now = LocalDateTime.now();
        if (!times.isEmpty() && times.get(times.size() - 1).toLocalDate().equals(now.toLocalDate())) {
            return result(ALREADY_SIGNED_IN, "already checked in today");
        }
        times.add(now);
        return result(0, "ok");
    }

    private Akeychat.OpBaseResult record(String user, String room, String member) {
        if (!muc.isMember(user, room)) {
            return result(NOT_A_MEMBER, "not a member of the group");
        }
        List<LocalDateTime> times = getCheckIns(room, member);
        return result(0, times.isEmpty() ? member + ": no check-in"
                : member + ": " + times.size() + " check-in(s), last " + times.get(times.size() - 1).format(DAY_AND_TIME));
    }

    private Akeychat.OpBaseResult ranking(String user, String room, Akeychat.RankingType type) {
        if (!muc.isMember(user, room)) {
            return result(NOT_A_MEMBER, "not a member of the group");
        }
        List<String> lines = new ArrayList<>();
        if (type == Akeychat.RankingType.DayRanking) {
            List<Map.Entry<String, LocalDateTime>> today = new ArrayList<>();
            for (Map.Entry<String, List<LocalDateTime>> e : checkIns.getOrDefault(room, new LinkedHashMap<>()).entrySet()) {
                LocalDateTime last = e.getValue().get(e.getValue().size() - 1);
                if (last.toLocalDate().equals(LocalDateTime.now().toLocalDate())) {
                    today.add(Map.entry(e.getKey(), last));
                }
            }
            today.sort(Map.Entry.comparingByValue());
            for (Map.Entry<String, LocalDateTime> e : today) {
                lines.add((lines.size() + 1) + ". " + e.getKey() + " " + e.getValue().format(TIME));
            }
        } else {
            List<Map.Entry<String, List<LocalDateTime>>> all = new ArrayList<>(
                    checkIns.getOrDefault(room, new LinkedHashMap<>()).entrySet());
            all.sort((a, b) -> b.getValue().size() - a.getValue().size());
            for (Map.Entry<String, List<LocalDateTime>> e : all) {
                lines.add((lines.size() + 1) + ". " + e.getKey() + " " + e.getValue().size());
            }
        }
        return result(0, String.join("\n", lines));
    }
}
