// Stand-in for the signing SDK's Result (com.sxca.mybsdk.vo), a vendor SDK no registry serves.
package com.sxca.mybsdk.vo;

/** The outcome of a signing call: result code "0" with the signature value on success. */
public class Result {
    private final String resultCode;
    private final String resultValue;

    public Result(String resultCode, String resultValue) {
        this.resultCode = resultCode;
        this.resultValue = resultValue;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultValue() {
        return resultValue;
    }
}
