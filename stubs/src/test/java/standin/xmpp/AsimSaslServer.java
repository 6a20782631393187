// Stand-in for the app's XMPP server (test scope): the server side of the SASL mechanism
// "ASIM-E" that app.smack.AKSASLMechanism runs, for the stand-in XMPP server (StandInXmppServer).
package standin.xmpp;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * One exchange of "ASIM-E", a DIGEST-MD5 exchange (RFC 2831) whose client answer carries the
 * app's own fields after the digest directives:
 * <ol>
 * <li>challenge: realm, nonce, qop=auth;</li>
 * <li>the client's digest answer is checked against the user's stored password; a good one is
 * answered with rspauth (RFC 2831 2.1.3), a bad one with the result and errorinfo that the
 * mechanism reads ("failed-notauth", error code 9);</li>
 * <li>the client's next answer gets the login result, JSON with "username";</li>
 * <li>the client's last answer gets success.</li>
 * </ol>
 */
final class AsimSaslServer {
    static final String MECHANISM = "ASIM-E";

    private enum Step { DIGEST_SENT, RSPAUTH_SENT, RESULT_SENT, DONE, FAILED }

    private final String domain;
    private final Map<String, String> passwords;
    private final String nonce;
    private Step step;
    private String user;

    AsimSaslServer(String domain, Map<String, String> passwords) {
        this.domain = domain;
        this.passwords = passwords;
        byte[] random = new byte[18];
        new SecureRandom().nextBytes(random);
        this.nonce = java.util.Base64.getEncoder().encodeToString(random);
    }

    /** The first challenge. */
    String start() {
        step = Step.DIGEST_SENT;
        return "realm=\"" + domain + "\",nonce=\"" + nonce + "\",qop=\"auth\",charset=utf-8,algorithm=md5-sess";
    }

    /** The next challenge for the client's answer, or null when the exchange has succeeded. */
    String respond(String answer) {
        switch (step) {
            case DIGEST_SENT:
                Map<String, String> fields = parseFields(answer);
                String rspauth = verify(fields);
                if (rspauth == null) {
                    step = Step.FAILED;
                    return "result=failed-notauth,errorinfo=\"{\"errorcode\":9,\"description\":\"not-authorized\"}\"";
                }
                user = fields.get("username");
                step = Step.RSPAUTH_SENT;
                return "rspauth=" + rspauth;
            case RSPAUTH_SENT:
                step = Step.RESULT_SENT;
                return "{\"username\":\"" + user.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
            case RESULT_SENT:
                step = Step.DONE;
                return null;
            default:
                throw new IllegalStateException("no answer expected in step " + step);
        }
    }

    boolean isFailed() {
        return step == Step.FAILED;
    }

    /** The signed-in user once the exchange has succeeded. */
    String getUser() {
        return step == Step.DONE ? user : null;
    }

    /** The rspauth value for a correct digest answer, else null. */
    private String verify(Map<String, String> f) {
        String username = f.get("username");
        String password = username == null ? null : passwords.get(username);
        String realm = f.containsKey("realm") ? f.get("realm") : domain;
        String cnonce = f.get("cnonce");
        String nc = f.get("nc");
        String qop = f.get("qop");
        String digestUri = f.get("digest-uri");
        String response = f.get("response");
        if (password == null || cnonce == null || nc == null || response == null
                || !nonce.equals(f.get("nonce")) || !"auth".equals(qop) || !("xmpp/" + domain).equals(digestUri)) {
            return null;
        }
        String authzid = f.get("authzid");
        byte[] secret = md5((username + ":" + realm + ":" + password).getBytes(StandardCharsets.UTF_8));
        byte[] tail = (":" + nonce + ":" + cnonce + (authzid == null ? "" : ":" + authzid)).getBytes(StandardCharsets.UTF_8);
        byte[] a1 = new byte[secret.length + tail.length];
        System.arraycopy(secret, 0, a1, 0, secret.length);
        System.arraycopy(tail, 0, a1, secret.length, tail.length);
        String prefix = hex(md5(a1)) + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":";
        String expected = hex(md5((prefix + hex(md5(("AUTHENTICATE:" + digestUri).getBytes(StandardCharsets.UTF_8))))
                .getBytes(StandardCharsets.UTF_8)));
        if (!expected.equalsIgnoreCase(response)) {
            return null;
        }
        return hex(md5((prefix + hex(md5((":" + digestUri).getBytes(StandardCharsets.UTF_8)))).getBytes(StandardCharsets.UTF_8)));
    }

    /** Comma-separated key=value fields, values quoted or plain; the first of a key counts. */
    static Map<String, String> parseFields(String text) {
        Map<String, String> fields = new HashMap<>();
        int i = 0;
        int n = text.length();
        while (i < n) {
            int eq = text.indexOf('=', i);
            if (eq < 0) {
                break;
            }
            String key = text.substring(i, eq).trim();
            i = eq + 1;
            StringBuilder value = new StringBuilder();
            if (i < n && text.charAt(i) == '"') {
                i++;
                while (i < n && text.charAt(i) != '"') {
                    if (text.charAt(i) == '\\' && i + 1 < n) {
                        i++;
                    }
                    value.append(text.charAt(i++));
                }
                i++;
                while (i < n && text.charAt(i) != ',') {
                    i++;
                }
            } else {
                while (i < n && text.charAt(i) != ',') {
                    value.append(text.charAt(i++));
                }
            }
            i++;
            if (!fields.containsKey(key)) {
                fields.put(key, value.toString().trim());
            }
        }
        return fields;
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
