package app.smack;

import java.io.IOException;

import javax.security.auth.callback.Callback;

/**
 * The callback handler a SASL mechanism hands to its inner SASL client: it answers the name,
 * password and realm callbacks of the client, and refuses others with the app's
 * UnsupportedCallbackException.
 */
public interface SaslAuthHandler {
    void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException;
}
