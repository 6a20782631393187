package ak.im.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.tbruyelle.rxpermissions2.RxPermissions;

import carrot.chat.com.R;
import ak.im.sdk.manager.AKeyManager;
import ak.view.AKeyDialog;
import ak.view.AKeyPGDialog;
import io.reactivex.Observable;
import l.RemoteKVCallback;
import listener.SoftKeyboardListener;

import java.util.ArrayList;
import java.util.List;

/**
 * What every screen of the app offers its code and its helpers: toasts, the wait dialog, the
 * alert and hint dialogs, a full-window dialog, runtime permissions, the soft keyboard and the
 * window's system bars. One instance belongs to one activity (see ActivitySupport); each kind of
 * dialog is held once, so showing it again replaces the earlier one, and all are closed when the
 * activity is destroyed.
 */
public class IBaseActivityImpl implements IBaseActivity {
    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RxPermissions rxPermissions;
    private AKeyPGDialog pgDialog;
    private AKeyDialog alertDialog;
    private AKeyDialog hintDialog;
    private Dialog fullWindowDialog;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    private boolean destroyed;
    private final List<Runnable> securityListeners = new ArrayList<>();

    public IBaseActivityImpl(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public String getString(int resId) {
        return activity.getString(resId);
    }

    public String getString(int resId, Object... formatArgs) {
        return activity.getString(resId, formatArgs);
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    // ---- toasts ----

    public void showToast(CharSequence text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
    }

    // ---- wait dialog ----

    public void showPGDialog(int resId) {
        showPGDialog(null, activity.getString(resId));
    }

    public void showPGDialog(CharSequence message) {
        showPGDialog(null, message);
    }

    public void showPGDialog(CharSequence title, CharSequence message) {
        showPGDialog(title, message, false);
    }

    public void showPGDialog(CharSequence title, CharSequence message, boolean cancelable) {
        showPGDialog(title, message, cancelable, false);
    }

    /**
     * Shows the wait dialog with the title (if any) and the message on separate lines. An open
     * wait dialog is reused with the new text.
     */
    public void showPGDialog(CharSequence title, CharSequence message, boolean cancelable, boolean canceledOnTouchOutside) {
        if (activity.isFinishing() || destroyed) {
            return;
        }
        if (pgDialog == null) {
            pgDialog = new AKeyPGDialog(activity);
        }
        CharSequence hint;
        if (title == null || title.length() == 0) {
            hint = message;
        } else if (message == null || message.length() == 0) {
            hint = title;
        } else {
            hint = title + "\n" + message;
        }
        pgDialog.setHintText(hint);
        pgDialog.setCancelable(cancelable);
        pgDialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
        if (!pgDialog.isShowing()) {
            pgDialog.show();
        }
    }

    public void dismissPGDialog() {
        if (pgDialog != null && pgDialog.isShowing()) {
            pgDialog.dismiss();
        }
    }

    // ---- alert dialog: the buttons call the listeners; they close it with dismissAlertDialog() ----

    /** A message with an OK button that closes it. */
    public void showAlertDialog(CharSequence message) {
        showAlertDialog(message, v -> dismissAlertDialog());
    }

    /** A message with an OK button. */
    public void showAlertDialog(CharSequence message, View.OnClickListener okListener) {
        AKeyDialog dialog = newAlertDialog(null, message);
        dialog.setPositiveButton(activity.getString(R.string.ok), okListener);
        showAlert(dialog);
    }

    /** A message with OK and Cancel buttons. */
    public void showAlertDialog(CharSequence message, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        showAlertDialog(message, activity.getString(R.string.ok), activity.getString(R.string.cancel),
                okListener, cancelListener);
    }

    /** A message with one button; cancelable says whether back or a touch outside closes it. */
    public void showAlertDialog(CharSequence message, CharSequence buttonText, View.OnClickListener listener, boolean cancelable) {
        AKeyDialog dialog = newAlertDialog(null, message);
        dialog.setPositiveButton(buttonText, listener);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        showAlert(dialog);
    }

    public void showAlertDialog(CharSequence message, CharSequence positiveText, CharSequence negativeText,
                                View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        showAlertDialog(message, positiveText, negativeText, positiveListener, negativeListener, true);
    }

    public void showAlertDialog(CharSequence message, CharSequence positiveText, CharSequence negativeText,
                                View.OnClickListener positiveListener, View.OnClickListener negativeListener,
                                boolean cancelable) {
        AKeyDialog dialog = newAlertDialog(null, message);
        dialog.setPositiveButton(positiveText, positiveListener);
        dialog.setNegativeButton(negativeText, negativeListener);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        showAlert(dialog);
    }

    /** Title, message and two buttons whose text colours are colour resources. */
    public void showAlertDialog(CharSequence title, CharSequence message, CharSequence positiveText,
                                CharSequence negativeText, int positiveColorRes, int negativeColorRes,
                                View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        AKeyDialog dialog = newAlertDialog(title, message);
        dialog.setPositiveButton(positiveText, positiveListener);
        dialog.setNegativeButton(negativeText, negativeListener);
        dialog.setButtonTextColors(ContextCompat.getColor(activity, positiveColorRes),
                ContextCompat.getColor(activity, negativeColorRes));
        showAlert(dialog);
    }

    private AKeyDialog newAlertDialog(CharSequence title, CharSequence message) {
        dismissAlertDialog();
        AKeyDialog dialog = new AKeyDialog(activity);
        dialog.setTitle(title);
        dialog.setTip(message);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private void showAlert(AKeyDialog dialog) {
        alertDialog = dialog;
        if (!activity.isFinishing() && !destroyed) {
            dialog.show();
        }
    }

    public void dismissAlertDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /** A hint with an OK button that closes it. */
    public void showHintDialog(CharSequence hint) {
        if (hintDialog != null) {
            hintDialog.dismiss();
        }
        hintDialog = new AKeyDialog(activity);
        hintDialog.setTip(hint)
                .setPositiveButton(activity.getString(R.string.ok), v -> hintDialog.dismiss())
                .setCanceledOnTouchOutside(true);
        if (!activity.isFinishing() && !destroyed) {
            hintDialog.show();
        }
    }

    /**
     * Explains that a permission or a notification setting stops something, with a button that
     * opens this app's page in the system settings.
     */
    public void showNotificationLimitHint(CharSequence hint) {
        AKeyDialog dialog = newAlertDialog(null, hint);
        dialog.setPositiveButton(activity.getString(R.string.go_setting), v -> {
            dismissAlertDialog();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        });
        dialog.setNegativeButton(activity.getString(R.string.cancel), v -> dismissAlertDialog());
        showAlert(dialog);
    }

    // ---- full-window dialog ----

    /** Shows the view over the whole window (dimmed around it); a touch outside or back closes it. */
    public void showFullWindowDialog(View contentView) {
        dismissFullWindowDialog();
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        fullWindowDialog = dialog;
        if (!activity.isFinishing() && !destroyed) {
            dialog.show();
        }
    }

    public void dismissFullWindowDialog() {
        if (fullWindowDialog != null) {
            if (fullWindowDialog.isShowing()) {
                fullWindowDialog.dismiss();
            }
            fullWindowDialog = null;
        }
    }

    // ---- permissions and notifications ----

    public RxPermissions getRxPermissions() {
        if (rxPermissions == null) {
            rxPermissions = new RxPermissions(activity);
        }
        return rxPermissions;
    }

    /** Emits true when all the permissions are granted. */
    public Observable<Boolean> requestPermission(String... permissions) {
        return getRxPermissions().request(permissions);
    }

    public boolean isAllowSendNotification() {
        return NotificationManagerCompat.from(activity).areNotificationsEnabled();
    }

    // ---- keyboard and window ----

    public void closeInput() {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Tells the listener when the soft keyboard opens or closes, judged by how much of the window
     * stays visible (the keyboard takes more than a quarter of the screen). One listener at a time.
     */
    public void registerSoftKeyboardListener(SoftKeyboardListener listener) {
        final View decor = activity.getWindow().getDecorView();
        removeKeyboardListener();
        keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean open;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                decor.getWindowVisibleDisplayFrame(visible);
                int screenHeight = decor.getRootView().getHeight();
                boolean nowOpen = screenHeight > 0 && screenHeight - visible.bottom > screenHeight / 4;
                if (nowOpen != open) {
                    open = nowOpen;
                    if (nowOpen) {
                        listener.softKeyboardOpen();
                    } else {
                        listener.softKeyboardClose();
                    }
                }
            }
        };
        decor.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    private void removeKeyboardListener() {
        if (keyboardLayoutListener != null) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
            keyboardLayoutListener = null;
        }
    }

    /**
     * Lays the content out under a transparent status bar, keeping the layout stable when the
     * system bars show or hide; lightStatusBar asks for dark status-bar icons.
     */
    public void requestFullScreenAndLayoutStable(boolean lightStatusBar) {
        Window window = activity.getWindow();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (lightStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /** Makes the status bar translucent over the content. */
    public void translucentStatusBar() {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    // ---- secure mode ----

    /** Whether the screen shows the secure-mode look (secure mode is open). */
    public boolean useSecModeUI() {
        return AKeyManager.isSecurity();
    }

    /**
     * Switches secure mode (opens it when closed, closes it when open); the result code of an
     * opening reaches the listener on the main thread (see AKeyManager).
     */
    public void openOrCloseSecMode(RemoteKVCallback listener) {
        AKeyManager.getInstance().openOrCloseSecMode(result -> {
            if (!isDestroyed() && listener != null) {
                listener.onResult(result);
            }
        });
    }

    /**
     * Runs the listener on the main thread whenever secure mode opens or closes, until the
     * activity is destroyed.
     */
    public void registerSecurityChangedListener(Runnable listener) {
        if (listener == null) {
            return;
        }
        securityListeners.add(listener);
        AKeyManager.getInstance().addSecurityChangedListener(listener);
    }

    // ---- lifecycle ----

    public boolean isDestroyed() {
        return destroyed || activity.isDestroyed();
    }

    /** Whether the activity is destroyed, by the flag set in onDestroy (works before API 17 too). */
    public boolean isDestroyOldVersion() {
        return destroyed;
    }

    /** Called by the activity when it is destroyed: closes every dialog and the keyboard watch. */
    void onDestroy() {
        destroyed = true;
        dismissPGDialog();
        dismissAlertDialog();
        dismissFullWindowDialog();
        if (hintDialog != null) {
            hintDialog.dismiss();
        }
        removeKeyboardListener();
        for (Runnable listener : securityListeners) {
            AKeyManager.getInstance().removeSecurityChangedListener(listener);
        }
        securityListeners.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }
}
