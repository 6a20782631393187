package ak.im.module;

/**
 * An IQ that failed: the connection was offline, the server failed, or no reply came in time.
 */
public class IQException extends Exception {

    public static final int OFFLINE = 1;
    public static final int SERVER_INTERNAL_ERR = 2;
    public static final int TIMEOUT = 3;

    public int status_code;

    public IQException(int statusCode, String message) {
        super(message);
        this.status_code = statusCode;
    }
}
