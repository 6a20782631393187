// Stand-in for the app's XMPP server (test scope): the seaweedfs upload tokens the app asks for
// before a chunked upload (app.smack.FreeSeaweedfsUploadTokenIQ "freeseaweedfschunksuploadtoken"),
// handed out by the stand-in HTTP file store, for the stand-in XMPP server.
package standin.xmpp;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import standin.http.StandInFileStore;

/**
 * Decodes the base64 GetFreeSeaweedfsUploadTokenRequest in the IQ's req child (record type, size,
 * the app's chunk size, avatar flag), has the file store hand out a file fid and one chunk fid per
 * chunk, and answers them in a base64 GetSeaweedfsUploadTokenResponse in a result child. It keeps
 * each request (who asked, for what). Registered by a test for NAMESPACE.
 */
public final class StandInUploadTokens implements StandInXmppServer.IqHandler {
    public static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/freeseaweedfschunksuploadtoken";

    /** One token request as the server received it. */
    public static final class Request {
        public final String from;
        public final Akeychat.GetFreeSeaweedfsUploadTokenRequest request;
        public final String fid;

        Request(String from, Akeychat.GetFreeSeaweedfsUploadTokenRequest request, String fid) {
            this.from = from;
            this.request = request;
            this.fid = fid;
        }
    }

    private final StandInFileStore store;
    private final List<Request> requests = new ArrayList<>();

    public StandInUploadTokens(StandInFileStore store) {
        this.store = store;
    }

    /** The token requests received, in order. */
    public synchronized List<Request> getRequests() {
        return new ArrayList<>(requests);
    }

    @Override
    public synchronized XmlElement handle(String fromJid, XmlElement iq) throws StandInXmppServer.IqError {
        XmlElement child = iq.getChildren().get(0);
        XmlElement req = child.child("req");
        if (!"get".equals(iq.attr("type")) || req == null) {
            throw new StandInXmppServer.IqError("modify", "bad-request");
        }
        Akeychat.GetFreeSeaweedfsUploadTokenRequest request;
        try {
            request = Akeychat.GetFreeSeaweedfsUploadTokenRequest.parseFrom(Base64.getMimeDecoder().decode(req.getText()));
        } catch (Exception e) {
            throw new StandInXmppServer.IqError("modify", "bad-request");
        }
        Akeychat.GetSeaweedfsUploadTokenResponse.Builder response = Akeychat.GetSeaweedfsUploadTokenResponse.newBuilder();
        if (request.getSize() <= 0 || request.getChunksizeWithBytes() <= 0) {
            response.setResult(Akeychat.OpBaseResult.newBuilder().setReturnCode(400).setDescription("bad size"));
            requests.add(new Request(fromJid, request, null));
        } else {
            StandInFileStore.Assignment assignment = store.assign(request.getSize(), request.getChunksizeWithBytes());
            response.setResult(Akeychat.OpBaseResult.newBuilder().setReturnCode(0).setDescription("ok"))
                    .setFid(assignment.fid).setChunksize(assignment.chunkSize).addAllChunkfidList(assignment.chunkFids);
            requests.add(new Request(fromJid, request, assignment.fid));
        }
        return new XmlElement(child.getLocalName()).attr("xmlns", child.getNamespace())
                .add(new XmlElement("result").text(Base64.getEncoder().encodeToString(response.build().toByteArray())));
    }
}
