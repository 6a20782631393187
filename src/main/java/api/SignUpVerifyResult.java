package api;

import network.BaseResponse;

/**
 * Reply of verifying the SMS code of a sign-up (AKAPI.verifySMSCodeForSignUp): return_code (0
 * when the code is right) and description.
 */
public class SignUpVerifyResult extends BaseResponse {
}
