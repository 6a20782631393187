// Stand-in for the app's XMPP server (test scope): its group votes (app.smack.MucVoteCreateIQ
// "mucvote#create", MucVoteCloseIQ "mucvote#close", MucVoteDeleteIQ "mucvote#delete",
// MucVoteInfoListIq "mucvote#list"), for the stand-in XMPP server, in the rooms of a
// StandInMucService.
package standin.xmpp;

import static standin.xmpp.IqPayloads.decodeRequest;
import static standin.xmpp.IqPayloads.ok;
import static standin.xmpp.IqPayloads.reply;
import static standin.xmpp.IqPayloads.result;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the votes of each room by id, numbered from 1 in the order they are made. A member of the
 * room makes a vote (create: subject, options, how many picks, who sees the voters) and lists the
 * room's votes, with the picks of the members who voted (recordVote); the vote's originator or the
 * room's owner closes an open vote or deletes it.
 * Refusals go back as the response's return code: NOT_A_MEMBER, NO_SUCH_VOTE, NOT_ALLOWED (neither
 * originator nor owner), ALREADY_CLOSED, BAD_VOTE (no subject or fewer than two options).
 * Replies carry the IQ's base64 response in a result child of the request's element and namespace.
 * Registered by its constructor for each of NAMESPACES.
 */
public final class StandInVoteService implements StandInXmppServer.IqHandler {
    public static final String NS_CREATE = "http://messenger.example/protocol/xmpp/iq/mucvote#create";
    public static final String NS_CLOSE = "http://akey.im/protocol/xmpp/iq/mucvote#close";
    public static final String NS_DELETE = "http://akey.im/protocol/xmpp/iq/mucvote#delete";
    public static final String NS_LIST = "http://akey.im/protocol/xmpp/iq/mucvote#list";
    public static final String[] NAMESPACES = {NS_CREATE, NS_CLOSE, NS_DELETE, NS_LIST};
    public static final int NOT_A_MEMBER = 403;
    public static final int NO_SUCH_VOTE = 404;
    public static final int NOT_ALLOWED = 405;
    public static final int ALREADY_CLOSED = 409;
    public static final int BAD_VOTE = 400;

    private final StandInMucService muc;
    /** The votes of each room (by room name), by id in the order they were made. */
    private final Map<String, Map<Long, Akeychat.MucVoteInfo>> votes = new LinkedHashMap<>();
    /** How many options a member may pick in each vote (by id), as its create request set it. */
    private final Map<Long, Integer> maxPicks = new LinkedHashMap<>();
    private long lastVoteId;

    public StandInVoteService(StandInXmppServer server, StandInMucService muc) {
        this.muc = muc;
        for (String namespace : NAMESPACES) {
            server.setIqHandler(namespace, this);
        }
    }

    /** The votes of the room, in the order they were made. */
    public synchronized List<Akeychat.MucVoteInfo> getVotes(String roomName) {
        return new ArrayList<>(votes.getOrDefault(roomName, new LinkedHashMap<>()).values());
    }

    /** How many options a member may pick in the vote, as its create request set it. */
    public synchronized int getMaxPicks(long voteId) {
        return maxPicks.get(voteId);
    }

    /**
     * Records the member's picks in the room's vote (the option counts and the member's result), as
     * the server keeps a vote the member cast from a client of their own.
     */
    public synchronized void recordVote(String roomName, long voteId, String voter, int... optionIndexes) {
        Akeychat.MucVoteInfo vote = votes.get(roomName).get(voteId);
        Akeychat.MucVoteResult.Builder result = vote.getResult().toBuilder();
        Akeychat.UserMucVoteResult.Builder picks = Akeychat.UserMucVoteResult.newBuilder().setVoter(voter);
        for (int index : optionIndexes) {
            result.setOptionCount(index, result.getOptionCount(index) + 1);
            picks.addOptionIndex(index);
        }
        votes.get(roomName).put(voteId, vote.toBuilder().setResult(result.addUserVoteResultList(picks)).build());
    }

    @Override
    public synchronized XmlElement handle(String fromJid, XmlElement iq) throws StandInXmppServer.IqError {
        XmlElement child = iq.getChildren().get(0);
        String user = fromJid.split("@")[0];
        String ns = child.getNamespace();
        String type = iq.attr("type");
        try {
            if (NS_CREATE.equals(ns) && "set".equals(type)) {
                Akeychat.MucVoteCreateRequest request = Akeychat.MucVoteCreateRequest.parseFrom(decodeRequest(child));
                return reply(child, Akeychat.MucVoteCreateResponse.newBuilder()
                        .setResult(create(user, request)).build().toByteArray());
            }
            if (NS_CLOSE.equals(ns) && "set".equals(type)) {
                Akeychat.MucVoteCloseRequest request = Akeychat.MucVoteCloseRequest.parseFrom(decodeRequest(child));
                return reply(child, Akeychat.MucVoteCloseResponse.newBuilder()
                        .setResult(close(user, request.getMucroomname(), request.getMucVoteId())).build().toByteArray());
            }
            if (NS_DELETE.equals(ns) && "set".equals(type)) {
                Akeychat.MucVoteDeleteRequest request = Akeychat.MucVoteDeleteRequest.parseFrom(decodeRequest(child));
                return reply(child, Akeychat.MucVoteDeleteResponse.newBuilder()
                        .setResult(delete(user, request.getMucroomname(), request.getMucVoteId())).build().toByteArray());
            }
            if (NS_LIST.equals(ns) && "get".equals(type)) {
                Akeychat.MucVoteInfoListRequest request = Akeychat.MucVoteInfoListRequest.parseFrom(decodeRequest(child));
                Akeychat.MucVoteInfoListResponse.Builder response = Akeychat.MucVoteInfoListResponse.newBuilder();
                if (!muc.isMember(user, request.getMucroomname())) {
                    response.setResult(result(NOT_A_MEMBER, "not a member of the group"));
                } else {
                    response.setResult(ok()).addAllMucVoteList(getVotes(request.getMucroomname()));
                }
                return reply(child, response.build().toByteArray());
            }
        } catch (com.google.protobuf.InvalidProtocolBufferException | IllegalArgumentException e) {
            throw new StandInXmppServer.IqError("modify", "bad-request");
        }
        throw new StandInXmppServer.IqError("modify", "bad-request");
    }

    private Akeychat.OpBaseResult create(String user, Akeychat.MucVoteCreateRequest request) {
        String room = request.getMucroomname();
        if (!muc.isMember(user, room)) {
            return result(NOT_A_MEMBER, "not a member of the group");
        }
        if (request.getSubject().isEmpty() || request.getOptionListCount() < 2) {
            return result(BAD_VOTE, "a vote needs a subject and two options");
        }
        Akeychat.MucVoteResult.Builder result = Akeychat.MucVoteResult.newBuilder();
        for (int i = 0; i < request.getOptionListCount(); i++) {
            result.addOptionCount(0);
        }
        long id = ++lastVoteId;
        maxPicks.put(id, request.getMaxUserOptionCount());
        votes.computeIfAbsent(room, k -> new LinkedHashMap<>()).put(id, Akeychat.MucVoteInfo.newBuilder()
                .setMucVoteId(id).setMucroomname(room).setSubject(request.getSubject()).setOriginator(user)
                .addAllOptionList(request.getOptionListList()).setStatus(Akeychat.TaskStatus.Open)
                .setVisiblePersonnel(request.getVisiblePersonnel()).setResult(result).build());
        return ok();
    }

    private Akeychat.OpBaseResult close(String user, String room, long id) {
        Akeychat.OpBaseResult refused = checkManages(user, room, id);
        if (refused != null) {
            return refused;
        }
        Akeychat.MucVoteInfo vote = votes.get(room).get(id);
        if (vote.getStatus() == Akeychat.TaskStatus.Closed) {
            return result(ALREADY_CLOSED, "the vote is closed");
        }
        votes.get(room).put(id, vote.toBuilder().setStatus(Akeychat.TaskStatus.Closed).build());
        return ok();
    }

    private Akeychat.OpBaseResult delete(String user, String room, long id) {
        Akeychat.OpBaseResult refused = checkManages(user, room, id);
        if (refused != null) {
            return refused;
        }
        votes.get(room).remove(id);
        return ok();
    }

    /** Null when the user, a member, may close or delete the room's vote id; else the refusal. */
    private Akeychat.OpBaseResult checkManages(String user, String room, long id) {
        if (!muc.isMember(user, room)) {
            return result(NOT_A_MEMBER, "not a member of the group");
        }
        Akeychat.MucVoteInfo vote = votes.getOrDefault(room, new LinkedHashMap<>()).get(id);
        if (vote == null) {
            return result(NO_SUCH_VOTE, "no such vote");
        }
        if (!user.equals(vote.getOriginator()) && !user.equals(muc.getRoom(room).getOwner())) {
            return result(NOT_ALLOWED, "only the originator or the owner may do that");
        }
        return null;
    }
}
