package listener;

/**
 * Told when the soft keyboard opens or closes over an activity
 * (see IBaseActivity.registerSoftKeyboardListener).
 */
public interface SoftKeyboardListener {
    void softKeyboardOpen();

    void softKeyboardClose();
}
