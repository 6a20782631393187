package ak.im.handler;

/**
 * Reports whether an operation succeeded, as one boolean outcome.
 */
public interface ResultCallback {
    void onResult(boolean result);
}
