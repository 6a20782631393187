/*
 * Declares what a client-side SASL mechanism provides: its name, evaluating challenges until
 * complete, wrapping and unwrapping data, negotiated properties and disposal.
 */
package app.smack;

import javax.security.sasl.SaslException;

public interface SaslMechanismClient {
    String getMechanismName();
    boolean hasInitialResponse();
    byte[] evaluateChallenge(byte[] data) throws SaslException;
    boolean isComplete();
    byte[] unwrap(byte[] incoming, int offset, int len) throws SaslException;
    byte[] wrap(byte[] incoming, int offset, int len) throws SaslException;
    Object getNegotiatedProperty(String propName);
    void dispose() throws SaslException;
}
