/*
 * Builds the assurance IQ, a set sent from the connection's current user to the server's XMPP
 * domain with a JSON req element that names an operation. The one-argument constructor sets that
 * operation. The no-argument constructor leaves the element body empty.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.Log;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONException;
import org.json.JSONObject;

public class ReliabilityRegisterIQ extends AkeyBaseIQ {

    private final String logTag = "ReliabilityRegisterExtension";
    private final String operationKey = "operation";
    /**
     * The default add is replaced by the one-argument constructor, and it is never written by the
     * no-argument one because hasOperation stays false there.
     */
    private String operation = "add";
    boolean hasOperation;

    public ReliabilityRegisterIQ(String operation) {
        super("assurance", "http://akey.im/protocol/xmpp/iq/assurance");
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        // Both constructors need a live connection from XMPPConnectionManager in order to read its
        // user.
        setFrom(XMPPConnectionManager.Companion.getInstance().getConnection().getUser());
        setType(IQ.Type.set);
        this.operation = operation;
        hasOperation = true;
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (hasOperation) {
            JSONObject reqData = new JSONObject();
            try {
                // With operation add, the req element holds {"operation":"add"}.
                reqData.put(operationKey, operation);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(logTag, "illegal group params,create group failed.");
            }
            // Written even if put failed, in which case it holds an empty JSON object.
            xml.optElement("req", reqData.toString());
        }
        return xml;
    }

    public ReliabilityRegisterIQ() {
        super("assurance", "http://akey.im/protocol/xmpp/iq/assurance");
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(XMPPConnectionManager.Companion.getInstance().getConnection().getUser());
        setType(IQ.Type.set);
    }

}
