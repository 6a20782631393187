package h0;

/**
 * The home screen as the login flow talks to it: the sign-in result dialogs of ui.LoginView, plus
 * a toast, whether the signed-in view is showing, and the binding and verification prompts.
 */
public interface LoginView extends ui.LoginView {

    void showToast(String tip);

    boolean isLoginSuccessViewVisible();

    void showBindDialog(String tip);

    void showVerifyDialog(String errorTip, boolean needRegister, String tip);
}
