package l;

/**
 * Gets the result code of a secure-mode switch that runs in the background (3 when it opened).
 */
public interface RemoteKVCallback {
    void onResult(int result);
}
