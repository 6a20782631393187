package support;

/**
 * The outcome of asking Firebase for a push token: onComplete with the token (or the failure
 * text), or onFailed when Google Play services are not available.
 */
public interface TokenCallback {
    void onComplete(boolean isSuccess, String token);

    void onFailed();
}
