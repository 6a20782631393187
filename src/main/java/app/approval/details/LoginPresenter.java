/*
 * Turns login outcomes into user-facing feedback on a LoginView.
 * checkLoginStatusAndHintIfNecessary reads the stored login code and, for 901, shows the conflict
 * hint. handleLoginResult maps the code in a LoginErrorInfo to a result dialog, an upgrade hint, a
 * detail-error dialog, or, for 901, a start of UserConflictActivity. destroy dismisses any open
 * result dialog.
 */
package app.approval.details;

import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.ui.activity.UserConflictActivity;
import ak.im.utils.StringResUtils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import ui.LoginView;

import app.AppContextHolder;
import carrot.chat.com.R;

import contract.LoginContract;

import app.smack.LoginErrorInfo;

public class LoginPresenter extends BasePresenter implements LoginContract {
    private String logTag = "ILoginPresenterImpl";
    private LoginView view;
    public LoginPresenter(LoginView view){
        this.view = view;
    }

    @Override
    public void checkLoginStatusAndHintIfNecessary() {
        int code = XMPPConnectionManager.getLoginCode();
        if (code == 901) {
            String conflictHint = XMPPConnectionManager.Companion.getInstance().getConflictHint();
            // An empty hint from the connection manager falls back to the localized "logged in on
            // another device" text.
            conflictHint = TextUtils.isEmpty(conflictHint) ?
                    StringResUtils.getStrByResId(R.string.your_account_is_logged_in_other_device) : conflictHint;
            view.showLoginResultDialog(conflictHint, code);
        }

    }

    @Override
    public void destroy() {
        view.dismissLoginResultDialog();
    }

    @Override
    public boolean handleLoginResult(LoginErrorInfo errorInfo) {
        // Codes 403, 12 and 904 substitute a localized default when the message is empty. The
        // other displayed codes pass the message through unchanged, even if it is empty.
        int errorCode = errorInfo.code;
        String erroMsg = errorInfo.message;
        if (403 == errorCode) {
            if (!TextUtils.isEmpty(erroMsg)) {
                view.showLoginResultDialog(erroMsg, errorCode);
            } else {
                view.showLoginResultDialog(StringResUtils.getStrByResId(R.string.account_lock), errorCode);
            }
        } else if (12 == errorCode) {
            if (!TextUtils.isEmpty(erroMsg)) {
                view.showUpgradeHintDialog(erroMsg);
            } else {
                view.showUpgradeHintDialog(StringResUtils.getStrByResId(R.string.app_too_old));
            }
        } else if (902 == errorCode) {
            view.showLoginResultDialog(erroMsg, errorCode);
        } else if (900 == errorCode) {
            view.showLoginResultDialog(erroMsg, errorCode);
        } else if (903 == errorCode) {
            view.showLoginResultDialog(erroMsg, errorCode);
        } else if (904 == errorCode) {
            String absErroMsg = TextUtils.isEmpty(erroMsg) ? StringResUtils.getStrByResId(R.string.deleted_user) : erroMsg;
            view.showLoginResultDialog(absErroMsg, errorCode);
        } else if (901 == errorCode) {
            Intent intent = new Intent();
            // The view must be a Context here or this cast throws ClassCastException. The activity
            // is started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is set.
            intent.setClass((Context) view, UserConflictActivity.class);
            intent.putExtra("reason", 901);
            intent.putExtra("description", erroMsg);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            AppContextHolder.get().startActivity(intent);
        } else if (31 == errorCode ||
                32 == errorCode ||
                errorCode <= 67 &&
                        errorCode >= 64) {
            // Reached for 31, 32 and any code from 64 through 67 inclusive.
            view.showLoginResultDialog(erroMsg, errorCode);
        } else if (401 == errorCode) {
            // A 401 with an empty message shows nothing at all.
            if (!TextUtils.isEmpty(erroMsg)) {
                view.showLoginResultDialog(erroMsg, errorCode);
            }
        } else if (4 == errorCode ||
                8 == errorCode) {
            // Codes 4 and 8 show the exception details rather than the message text.
            view.showLoginResultDialogHasDetailErrorInfo(errorInfo.exception, errorCode);
        } else if (65538 == errorCode) {
            view.showLoginResultDialog(erroMsg, errorCode);
        } else if (errorCode == 441 ||
                errorCode == 814 ||
                errorCode == 815 ||
                errorCode == 816 || LoginErrorInfo.isLoginNeedMainDev(errorCode) ||
                1001 == errorCode ||
                28 == errorCode || 1004 == errorCode
                || 62 == errorCode | LoginErrorInfo.isLoginConflictNew(errorCode)) {
            view.showLoginResultDialog(erroMsg, errorCode);
        }
        // Returns true whether or not a branch matched, and codes not listed in any branch produce
        // no feedback.
        return true;
    }
}
