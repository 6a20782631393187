package listener;

/**
 * Performs a share chosen in the share window; scene is the target (0: WeChat chat, 1: WeChat
 * moments).
 */
public interface ShareListener {
    void performShare(int scene);
}
