/*
 * Exception thrown for a callback that cannot be processed. It keeps that callback so the caller
 * can see which one failed.
 */
package app.smack;

import javax.security.auth.callback.Callback;

public class UnsupportedCallbackException extends Exception {
    private static final long serialVersionUID = -6873556327655666839L;
    /**
     * @serial
     */
    private final Callback callback;

    /**
     * Leaves the exception message null.
     */
    public UnsupportedCallbackException(final Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return this.callback;
    }

    public UnsupportedCallbackException(final Callback callback, final String message) {
        super(message);
        this.callback = callback;
    }
}
