package ak.im.handler;

/**
 * Reports whether sending one message succeeded, along with its peer and message id.
 */
public interface SentResultCallback {
    public void onSentResult(boolean result,String with,String message_id);
}
