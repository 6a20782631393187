/*
 * Builds a DIGEST-MD5 client that authenticates in two rounds. In the first round,
 * evaluateChallenge reads realm and nonce from the server's challenge, asks the handler for the
 * user name and password, and returns the response directives. In that same round it precomputes
 * the rspauth the server must send back. In the second round it compares the server's rspauth with
 * that stored value, and only a match sets complete. expectedRspAuth is the only state that tells
 * the two rounds apart, so each DigestClient serves a single authentication.
 */
package app.smack;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.sasl.SaslException;

/**
 * Builds the SASL client that AKSASLMechanism runs inside its "ASIM-E" exchange: a DIGEST-MD5
 * client (RFC 2831) whose challenges are read with SaslChallenge and whose final rspauth is checked
 * with SaslRspAuthParser. The user name and password come from the handler's NameCallback and
 * PasswordCallback.
 */
public class SaslClientFactory {

    public static SaslMechanismClient getClient(String authorizationId, String protocol, String serverName,
                                                Map<String, ?> props, SaslAuthHandler handler) {
        // The digest-uri joins protocol and host, e.g. "xmpp" and "example.org" give
        // "xmpp/example.org"; the bare server name is kept as the fallback realm.
        return new DigestClient(authorizationId, protocol + "/" + serverName, serverName, handler);
    }

    private static final class DigestClient implements SaslMechanismClient {
        private final String authorizationId;
        private final String digestUri;
        private final String serverName;
        private final SaslAuthHandler handler;
        /**
         * Null until the first challenge has been answered; once set, the next evaluateChallenge
         * call is treated as the server's final rspauth message.
         */
        private String expectedRspAuth;
        private boolean complete;

        DigestClient(String authorizationId, String digestUri, String serverName, SaslAuthHandler handler) {
            this.authorizationId = authorizationId;
            this.digestUri = digestUri;
            this.serverName = serverName;
            this.handler = handler;
        }

        @Override
        public String getMechanismName() {
            return "DIGEST-MD5";
        }

        @Override
        public boolean hasInitialResponse() {
            return false;
        }

        @Override
        public byte[] evaluateChallenge(byte[] data) throws SaslException {
            if (expectedRspAuth != null) {
                // Any mismatch, including a reply without rspauth, throws and leaves complete
                // false.
                if (!expectedRspAuth.equals(new SaslRspAuthParser(data).getResponseValue())) {
                    throw new SaslException("The server's rspauth does not match.");
                }
                complete = true;
                // An empty reply acknowledges the server's success message.
                return new byte[0];
            }
            SaslChallenge challenge = new SaslChallenge(data);
            challenge.parse();
            // The server name is used when the challenge has no realm; if realm or nonce appears
            // more than once, the last one wins.
            String realm = serverName;
            String nonce = null;
            for (Iterator<?> it = challenge.getDirectives(); it.hasNext(); ) {
                KeyValueHolder pair = (KeyValueHolder) it.next();
                if ("realm".equals(pair.getKey())) {
                    realm = pair.getValue();
                } else if ("nonce".equals(pair.getKey())) {
                    nonce = pair.getValue();
                }
            }
            if (nonce == null) {
                throw new SaslException("Missing nonce directive.");
            }
            NameCallback name = new NameCallback("user name");
            PasswordCallback password = new PasswordCallback("password", false);
            try {
                handler.handle(new Callback[]{name, password});
            } catch (Exception e) {
                throw new SaslException("The callback handler failed.", e);
            }
            String user = name.getName();
            // MD5 of "user:realm:password" is kept as 16 raw bytes, not hex, because A1 starts
            // with this binary hash.
            byte[] secret = md5((user + ":" + realm + ":" + new String(password.getPassword())).getBytes(StandardCharsets.UTF_8));
            byte[] cnonceBytes = new byte[16];
            // The cnonce is 16 random bytes, sent as 32 lowercase hex characters.
            new SecureRandom().nextBytes(cnonceBytes);
            String cnonce = hex(cnonceBytes);
            // An authzid is sent, and mixed into A1, only when it is non-empty and differs from
            // the user name.
            boolean withAuthzid = authorizationId != null && !authorizationId.isEmpty() && !authorizationId.equals(user);
            String a1Tail = ":" + nonce + ":" + cnonce + (withAuthzid ? ":" + authorizationId : "");
            byte[] tail = a1Tail.getBytes(StandardCharsets.UTF_8);
            // A1 is joined as bytes because the raw hash may not survive a round trip through a
            // UTF-8 String.
            byte[] a1 = new byte[secret.length + tail.length];
            System.arraycopy(secret, 0, a1, 0, secret.length);
            System.arraycopy(tail, 0, a1, secret.length, tail.length);
            String ha1 = hex(md5(a1));
            // HA1:nonce:nc:cnonce:qop: is shared by response and rspauth; nc stays 00000001
            // because each client answers one challenge.
            String prefix = ha1 + ":" + nonce + ":00000001:" + cnonce + ":auth:";
            String response = hex(md5((prefix + hex(md5(("AUTHENTICATE:" + digestUri).getBytes(StandardCharsets.UTF_8))))
                    .getBytes(StandardCharsets.UTF_8)));
            // rspauth uses A2 without the method, ":" plus digest-uri, whereas the response uses
            // "AUTHENTICATE:" plus digest-uri.
            expectedRspAuth = hex(md5((prefix + hex(md5((":" + digestUri).getBytes(StandardCharsets.UTF_8))))
                    .getBytes(StandardCharsets.UTF_8)));
            String reply = "username=\"" + user + "\",realm=\"" + realm + "\",nonce=\"" + nonce + "\",cnonce=\"" + cnonce
                    + "\",nc=00000001,qop=auth,digest-uri=\"" + digestUri + "\",response=" + response + ",charset=utf-8"
                    + (withAuthzid ? ",authzid=\"" + authorizationId + "\"" : "");
            return reply.getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public boolean isComplete() {
            return complete;
        }

        @Override
        public byte[] unwrap(byte[] incoming, int offset, int len) throws SaslException {
            // Only qop=auth is offered, so there is no layer to unwrap or wrap.
            throw new SaslException("No security layer was negotiated.");
        }

        @Override
        public byte[] wrap(byte[] incoming, int offset, int len) throws SaslException {
            throw new SaslException("No security layer was negotiated.");
        }

        @Override
        public Object getNegotiatedProperty(String propName) {
            return null;
        }

        @Override
        public void dispose() {
        }

        private static byte[] md5(byte[] data) {
            try {
                return MessageDigest.getInstance("MD5").digest(data);
            } catch (NoSuchAlgorithmException e) {
                // Every Java platform must provide MD5, so this is reported as a broken runtime
                // rather than a SASL failure.
                throw new IllegalStateException(e);
            }
        }

        private static String hex(byte[] data) {
            StringBuilder sb = new StringBuilder();
            for (byte b : data) {
                // Masking with 0xff keeps negative bytes positive, e.g. -1 prints as "ff" and 10
                // as "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        }
    }
}
