// Part of the stand-in XMPP server (test scope): what the stand-in services share in reading the
// app's protobuf IQs and answering them.
package standin.xmpp;

import com.asim.protobuf.Akeychat;

import java.util.Base64;

/**
 * The request of most of the app's IQs is base64 protobuf in a req child; the reply is the IQ's
 * element with the base64 response in a result child, as the IQs' providers read it.
 */
final class IqPayloads {
    private IqPayloads() {
    }

    static Akeychat.OpBaseResult ok() {
        return result(0, "ok");
    }

    static Akeychat.OpBaseResult result(int code, String description) {
        return Akeychat.OpBaseResult.newBuilder().setReturnCode(code).setDescription(description).build();
    }

    /** The bytes of a req element's base64 text; none when there is no req. */
    static byte[] decode(XmlElement req) {
        return Base64.getMimeDecoder().decode(req == null ? "" : req.getText().trim());
    }

    /** The bytes of the req child of an IQ's child element. */
    static byte[] decodeRequest(XmlElement request) {
        return decode(request.child("req"));
    }

    static XmlElement reply(XmlElement request, byte[] response) {
        return new XmlElement(request.getLocalName()).attr("xmlns", request.getNamespace())
                .add(new XmlElement("result").text(Base64.getEncoder().encodeToString(response)));
    }
}
