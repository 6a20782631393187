package common;

/**
 * Receives a key and its value: IPC messages from the other process (IPCTaskManager.handleKV)
 * and results such as a signature upload's ("success", "failed").
 */
public interface KVHandler {
    void handleKV(String key, String value);
}
