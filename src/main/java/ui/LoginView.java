package ui;

import app.smack.AKLoginException;

/**
 * The screen that shows the outcome of a sign-in (LoginPresenter decides which dialog fits the
 * code).
 */
public interface LoginView {
    void showLoginResultDialog(String tip, int code);

    /** For codes whose cause is in the exception (4 and 8). */
    void showLoginResultDialogHasDetailErrorInfo(AKLoginException exception, int code);

    /** Code 12: the app is too old for the server. */
    void showUpgradeHintDialog(String hint);

    void dismissLoginResultDialog();
}
