// Stand-in for the app's XMPP server (test scope): its group review tasks (app.smack.MucReviewLaunchIq
// "mucreview#launch", MucReviewInfoListIq "mucreview#list", MucReviewIq "mucreview#review",
// MucReviewCloseIq "mucreview#close"), for the stand-in XMPP server, in the rooms of a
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
 * Keeps the reviews of each room by id, numbered from 1 in the order they are launched, each with
 * the items to score and every reviewer's scores and feedback. A member of the room launches a
 * review (a subject and at least one item), lists the room's reviews (with the number of reviewers,
 * the member's own result and all results) and sends a result to an open review, which replaces
 * the member's earlier one; the review's originator closes it. Refusals go back as the response's
 * return code: NOT_A_MEMBER, NO_SUCH_REVIEW, NOT_ORIGINATOR, REVIEW_CLOSED, BAD_REVIEW (no subject
 * or no item; a score outside 0..the item's maximum, or an item the review has not).
 * Replies carry the IQ's base64 response in a result child of the request's element and namespace.
 * Registered by its constructor for each of NAMESPACES.
 */
public final class StandInMucReviewService implements StandInXmppServer.IqHandler {
    public static final String NS_LAUNCH = "http://akey.im/protocol/xmpp/iq/mucreview#launch";
    public static final String NS_LIST = "http://akey.im/protocol/xmpp/iq/mucreview#list";
    public static final String NS_REVIEW = "http://akey.im/protocol/xmpp/iq/mucreview#review";
    public static final String NS_CLOSE = "http://chatserver.example/protocol/xmpp/iq/mucreview#close";
    public static final String[] NAMESPACES = {NS_LAUNCH, NS_LIST, NS_REVIEW, NS_CLOSE};
    public static final int BAD_REVIEW = 400;
    public static final int NOT_A_MEMBER = 403;
    public static final int NO_SUCH_REVIEW = 404;
    public static final int NOT_ORIGINATOR = 405;
    public static final int REVIEW_CLOSED = 409;

    /** A review: what was launched, its status, and each reviewer's result by reviewer. */
    private static final class Review {
        private Akeychat.MucReviewInfo launched;
        private final Map<String, Akeychat.UserMucReviewResult> results = new LinkedHashMap<>();
    }

    private final StandInMucService muc;
    /** The reviews of each room (by room name), by id in the order they were launched. */
    private final Map<String, Map<Long, Review>> reviews = new LinkedHashMap<>();
    private long lastReviewId;

    public StandInMucReviewService(StandInXmppServer server, StandInMucService muc) {
        this.muc = muc;
        for (String namespace : NAMESPACES) {
            server.setIqHandler(namespace, this);
        }
    }

    /** The reviews of the room as its member user lists them, in the order they were launched. */
    public synchronized List<Akeychat.MucReviewInfo> getReviews(String roomName, String user) {
        List<Akeychat.MucReviewInfo> list = new ArrayList<>();
        for (Review review : reviews.getOrDefault(roomName, new LinkedHashMap<>()).values()) {
            list.add(infoFor(review, user));
        }
        return list;
    }

    /** The user launches a review from another client (e.g. a desktop): its result and id. */
    public synchronized Akeychat.MucReviewLaunchResponse launch(String user, String roomName, String subject,
                                                               List<Akeychat.MucReviewItem> items) {
        Akeychat.MucReviewLaunchResponse.Builder response = Akeychat.MucReviewLaunchResponse.newBuilder();
        if (!muc.isMember(user, roomName)) {
            return response.setResult(result(NOT_A_MEMBER, "not a member of the group")).build();
        }
        if (subject.isEmpty() || items.isEmpty()) {
            return response.setResult(result(BAD_REVIEW, "a review needs a subject and items")).build();
        }
        Review review = new Review();
        review.launched = Akeychat.MucReviewInfo.newBuilder().setMucReviewId(++lastReviewId).setSubject(subject)
                .setOriginator(user).setStatus(Akeychat.TaskStatus.Open).addAllMucReviewItemList(items).build();
        reviews.computeIfAbsent(roomName, k -> new LinkedHashMap<>()).put(lastReviewId, review);
        return response.setResult(ok()).setMucReviewId(lastReviewId).build();
    }

    /** The user closes the room's review (from this or another client). */
    public synchronized Akeychat.OpBaseResult close(String user, String roomName, long reviewId) {
        Review review = reviews.getOrDefault(roomName, new LinkedHashMap<>()).get(reviewId);
        if (!muc.isMember(user, roomName)) {
            return result(NOT_A_MEMBER, "not a member of the group");
        }
        if (review == null) {
            return result(NO_SUCH_REVIEW, "no such review");
        }
        if (!user.equals(review.launched.getOriginator())) {
            return result(NOT_ORIGINATOR, "only the originator closes the review");
        }
        if (review.launched.getStatus() == Akeychat.TaskStatus.Closed) {
            return result(REVIEW_CLOSED, "the review is closed");
        }
        review.launched = review.launched.toBuilder().setStatus(Akeychat.TaskStatus.Closed).build();
        return ok();
    }

    @Override
    public synchronized XmlElement handle(String fromJid, XmlElement iq) throws StandInXmppServer.IqError {
        XmlElement child = iq.getChildren().get(0);
        String user = fromJid.split("@")[0];
        String ns = child.getNamespace();
        String type = iq.attr("type");
        try {
            if (NS_LAUNCH.equals(ns) && "set".equals(type)) {
                Akeychat.MucReviewLaunchRequest request = Akeychat.MucReviewLaunchRequest.parseFrom(decodeRequest(child));
                return reply(child, launch(user, request.getMucroomname(), request.getSubject(),
                        request.getMucReviewItemListList()).toByteArray());
            }
            if (NS_LIST.equals(ns) && "get".equals(type)) {
                Akeychat.MucReviewInfoListRequest request = Akeychat.MucReviewInfoListRequest.parseFrom(decodeRequest(child));
                Akeychat.MucReviewInfoListResponse.Builder response = Akeychat.MucReviewInfoListResponse.newBuilder();
                if (!muc.isMember(user, request.getMucroomname())) {
                    response.setResult(result(NOT_A_MEMBER, "not a member of the group"));
                } else {
                    response.setResult(ok()).addAllMucReviewList(getReviews(request.getMucroomname(), user));
                }
                return reply(child, response.build().toByteArray());
            }
            if (NS_REVIEW.equals(ns) && "set".equals(type)) {
                Akeychat.MucReviewRequest request = Akeychat.MucReviewRequest.parseFrom(decodeRequest(child));
                return reply(child, Akeychat.MucReviewResponse.newBuilder()
                        .setResult(review(user, request)).build().toByteArray());
            }
            if (NS_CLOSE.equals(ns) && "set".equals(type)) {
                Akeychat.MucReviewCloseRequest request = Akeychat.MucReviewCloseRequest.parseFrom(decodeRequest(child));
                return reply(child, Akeychat.MucReviewCloseResponse.newBuilder()
                        .setResult(close(user, request.getMucroomname(), request.getMucReviewId())).build().toByteArray());
            }
        } catch (com.google.protobuf.InvalidProtocolBufferException | IllegalArgumentException e) {
            throw new StandInXmppServer.IqError("modify", "bad-request");
        }
        throw new StandInXmppServer.IqError("modify", "bad-request");
    }

    /** Keeps the user's scores and feedback for an open review of the room. */
    private Akeychat.OpBaseResult review(String user, Akeychat.MucReviewRequest request) {
        String roomName = request.getMucroomname();
        if (!muc.isMember(user, roomName)) {
            return result(NOT_A_MEMBER, "not a member of the group");
        }
        Review review = reviews.getOrDefault(roomName, new LinkedHashMap<>()).get(request.getMucReviewId());
        if (review == null) {
            return result(NO_SUCH_REVIEW, "no such review");
        }
        if (review.launched.getStatus() == Akeychat.TaskStatus.Closed) {
            return result(REVIEW_CLOSED, "the review is closed");
        }
        Map<String, Integer> maxScores = new LinkedHashMap<>();
        for (Akeychat.MucReviewItem item : review.launched.getMucReviewItemListList()) {
            maxScores.put(item.getName(), item.getMaxScore());
        }
        Akeychat.UserMucReviewResult result = request.getMyReviewedResult();
        for (Akeychat.MucReviewItem scored : result.getMucReviewItemListList()) {
            Integer max = maxScores.get(scored.getName());
            if (max == null || scored.getCurrentScore() < 0 || scored.getCurrentScore() > max) {
                return result(BAD_REVIEW, "no such item or score out of range");
            }
        }
        // The reviewer is the user who sent it.
        review.results.put(user, result.toBuilder().setReviewer(user).build());
        return ok();
    }

    /** The review as the user sees it: the number of reviewers, the user's own result and all results. */
    private static Akeychat.MucReviewInfo infoFor(Review review, String user) {
        Akeychat.MucReviewResult.Builder result = Akeychat.MucReviewResult.newBuilder()
                .setTotalCount(review.results.size()).addAllUserReviewResultList(review.results.values());
        if (review.results.containsKey(user)) {
            result.setMyReviewResult(review.results.get(user));
        }
        return review.launched.toBuilder().setResult(result).build();
    }
}
