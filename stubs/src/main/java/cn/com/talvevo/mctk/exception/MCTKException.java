// Stand-in for the PKI client's operation error (cn.com.talvevo.mctk.exception.MCTKException), a
// vendor class no registry serves: an error code such as "AF000013" (no data to seal).
package cn.com.talvevo.mctk.exception;

public class MCTKException extends Exception {

    private final String errorCode;

    public MCTKException(String errorCode) {
        super(errorCode);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
