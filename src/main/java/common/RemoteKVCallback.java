package common;

/**
 * Receives the key/value pairs that the IPC server sends to this client process.
 */
public interface RemoteKVCallback {
    void callback(String k, String v);
}
