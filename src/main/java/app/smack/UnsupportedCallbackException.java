package app.smack;

/**
 * Records which callback could not be handled. The callback is stored as given, with no null
 * check.
 */
public class UnsupportedCallbackException extends Exception {
    private static final long serialVersionUID = -6873556327655666839L;
    /**
     * @serial
     */
    private final ChatMarker callback;

    public UnsupportedCallbackException(final ChatMarker callback) {
        this.callback = callback;
    }

    public ChatMarker getCallback() {
        return this.callback;
    }

    public UnsupportedCallbackException(final ChatMarker callback, final String message) {
        super(message);
        this.callback = callback;
    }
}
