package ak.im.module;

/**
 * Getting an upload token failed; mResult is the server's result code (or an app error code)
 * that the send-error event carries.
 */
public class TokenException extends Exception {

    public Integer mResult;

    public TokenException(int result, String message) {
        super(message);
        this.mResult = result;
    }
}
