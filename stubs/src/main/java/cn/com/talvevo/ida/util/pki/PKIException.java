// Stand-in for the PKI toolkit's exception (cn.com.talvevo.ida.util.pki.PKIException), a vendor
// class no registry serves: an error code with its description and, where given, the cause.
package cn.com.talvevo.ida.util.pki;

public class PKIException extends Exception {

    private final String errCode;
    private final String errDesc;

    public PKIException(String errCode, String errDesc) {
        super(errCode + ":" + errDesc);
        this.errCode = errCode;
        this.errDesc = errDesc;
    }

    public PKIException(String errCode, String errDesc, Throwable cause) {
        super(errCode + ":" + errDesc, cause);
        this.errCode = errCode;
        this.errDesc = errDesc;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrDesc() {
        return errDesc;
    }
}
