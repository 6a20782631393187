// Stand-in for the PKI client's exception (cn.com.talvevo.pnxclient.exception.PNXClientException), a
// vendor class no registry serves: an error code ("C0000000", ...) with its description.
package cn.com.talvevo.pnxclient.exception;

public class PNXClientException extends Exception {

    private final String errorCode;
    private final String errorDesc;

    public PNXClientException(String errorCode) {
        this(errorCode, errorCode);
    }

    public PNXClientException(String errorCode, String errorDesc) {
        super(errorCode + ":" + errorDesc);
        this.errorCode = errorCode;
        this.errorDesc = errorDesc;
    }

    public PNXClientException(String errorCode, Throwable cause) {
        super(errorCode + ":" + cause, cause);
        this.errorCode = errorCode;
        this.errorDesc = String.valueOf(cause.getMessage());
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }
}
