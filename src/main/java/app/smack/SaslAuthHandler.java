package app.smack;

import javax.security.auth.callback.CallbackHandler;

/**
 * The callback handler a SASL mechanism hands to its inner SASL client: it answers the name,
 * password and realm callbacks of the client.
 */
public interface SaslAuthHandler extends CallbackHandler {
}
