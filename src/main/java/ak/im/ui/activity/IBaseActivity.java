/*
 * Declares the calls that screens and their helpers make instead of reaching into the activity; it
 * holds no code or state itself. In IBaseActivityImpl each kind of dialog sits in one field, so a
 * new show replaces the earlier one, and shows are skipped once the activity is finishing or
 * destroyed. The shorter showPGDialog overloads there fill in defaults and end in the
 * four-argument form.
 */
package ak.im.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import com.tbruyelle.rxpermissions2.RxPermissions;
import io.reactivex.Observable;
import l.RemoteKVCallback;
import listener.SoftKeyboardListener;

/**
 * What every screen of the app offers its code and its helpers (toasts, dialogs, permissions, the
 * soft keyboard, the window's bars, secure mode). ActivitySupport hands out its IBaseActivityImpl;
 * a screen may also implement this itself.
 */
public interface IBaseActivity {
    Activity getActivity();
    Context getContext();
    String getString(int resId);
    String getString(int resId, Object... formatArgs);
    Handler getMainHandler();
    void showToast(CharSequence text);
    void showToast(int resId);
    void showPGDialog(int resId);
    void showPGDialog(CharSequence message);
    void showPGDialog(CharSequence title, CharSequence message);
    void showPGDialog(CharSequence title, CharSequence message, boolean cancelable);
    /**
     * In IBaseActivityImpl the title and message are joined by a newline, or either stands alone
     * when the other is null or empty; canceledOnTouchOutside takes effect only when cancelable is
     * true.
     */
    void showPGDialog(CharSequence title, CharSequence message, boolean cancelable, boolean canceledOnTouchOutside);
    void dismissPGDialog();
    void showAlertDialog(CharSequence message);
    void showAlertDialog(CharSequence message, View.OnClickListener okListener);
    void showAlertDialog(CharSequence message, View.OnClickListener okListener, View.OnClickListener cancelListener);
    void showAlertDialog(CharSequence message, CharSequence buttonText, View.OnClickListener listener, boolean cancelable);
    void showAlertDialog(CharSequence message, CharSequence positiveText, CharSequence negativeText, View.OnClickListener positiveListener, View.OnClickListener negativeListener);
    void showAlertDialog(CharSequence message, CharSequence positiveText, CharSequence negativeText, View.OnClickListener positiveListener, View.OnClickListener negativeListener, boolean cancelable);
    void showAlertDialog(CharSequence title, CharSequence message, CharSequence positiveText, CharSequence negativeText, int positiveColorRes, int negativeColorRes, View.OnClickListener positiveListener, View.OnClickListener negativeListener);
    void dismissAlertDialog();
    void showHintDialog(CharSequence hint);
    void showNotificationLimitHint(CharSequence hint);
    void showFullWindowDialog(View contentView);
    void dismissFullWindowDialog();
    RxPermissions getRxPermissions();
    /**
     * In IBaseActivityImpl this goes through the single RxPermissions that getRxPermissions
     * creates on first use.
     */
    Observable<Boolean> requestPermission(String... permissions);
    boolean isAllowSendNotification();
    void closeInput();
    /**
     * IBaseActivityImpl keeps one keyboard listener at a time: registering again removes the
     * earlier one.
     */
    void registerSoftKeyboardListener(SoftKeyboardListener listener);
    void requestFullScreenAndLayoutStable(boolean lightStatusBar);
    void translucentStatusBar();
    boolean useSecModeUI();
    void openOrCloseSecMode(RemoteKVCallback listener);
    /**
     * In IBaseActivityImpl, listeners added here are taken off AKeyManager in its onDestroy.
     */
    void registerSecurityChangedListener(Runnable listener);
    /**
     * In IBaseActivityImpl this also asks the activity itself, while isDestroyOldVersion reads
     * only the flag that its onDestroy sets.
     */
    boolean isDestroyed();
    boolean isDestroyOldVersion();
}
