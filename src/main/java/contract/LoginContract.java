package contract;

import app.smack.LoginErrorInfo;

/**
 * The login presenter as its view uses it: it turns sign-in results into the view's dialogs.
 */
public interface LoginContract {
    /** Shows the hint of a sign-in refused earlier (e.g. the account signed in on another device). */
    void checkLoginStatusAndHintIfNecessary();

    /** Shows what the result of a sign-in means; true when it was handled. */
    boolean handleLoginResult(LoginErrorInfo errorInfo);

    /** Closes what the presenter opened on its view. */
    void destroy();
}
