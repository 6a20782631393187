/*
 * Holds the app-lock and security-mode settings in memory and pushes part of them to the server.
 * uploadConfig copies the current field values into a JSON body at call time, so setters must run
 * before it. secModePasscode and constraintUnSec never leave the object through it. The reply, or
 * any error, is reported once through the callback.
 */
package ak.im.module;

import ak.im.handler.ResultCallback;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.Log;

import app.smack.UserPropertiesIQ;

import com.alibaba.fastjson.JSONObject;

import io.reactivex.schedulers.Schedulers;

/**
 * The app-lock and security-mode settings: lock mode (PrivateInfoManager's "appLock"), pattern
 * unlock code, security-mode passcode, and the security-mode switches.
 * {@link #uploadConfig(ResultCallback, String)} sends them to the server as user properties
 * (UserPropertiesIQ, JSON {"type", "lock_mode", "pattern_unlock_code", "sec_mode_switch_hide",
 * "auto_close", "scan_abkey"}).
 */
public class SecurityConfig {

    /**
     * Starts at 3 for a new object; nothing here limits which values setLockMode accepts.
     */
    private int lockMode = 3;
    private String patternUnlockCode;
    private String secModePasscode;
    private boolean secModeSwitchHide;
    private boolean autoClose;
    private boolean constraintUnSec;
    private boolean scanABKey;

    public int getLockMode() {
        return lockMode;
    }

    public void setLockMode(int lockMode) {
        this.lockMode = lockMode;
    }

    public String getPatternUnlockCode() {
        return patternUnlockCode;
    }

    public void setPatternUnlockCode(String patternUnlockCode) {
        this.patternUnlockCode = patternUnlockCode;
    }

    public String getSecModePasscode() {
        return secModePasscode;
    }

    public void setSecModePasscode(String secModePasscode) {
        this.secModePasscode = secModePasscode;
    }

    public boolean isSecModeSwitchHide() {
        return secModeSwitchHide;
    }

    public void setSecModeSwitchHide(boolean secModeSwitchHide) {
        this.secModeSwitchHide = secModeSwitchHide;
    }

    public boolean isAutoClose() {
        return autoClose;
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public boolean isConstraintUnSec() {
        return constraintUnSec;
    }

    public void setConstraintUnSec(boolean constraintUnSec) {
        this.constraintUnSec = constraintUnSec;
    }

    public boolean isScanABKey() {
        return scanABKey;
    }

    public void setScanABKey(boolean scanABKey) {
        this.scanABKey = scanABKey;
    }

    @Override
    public String toString() {
        // Prints the mode and switches but neither patternUnlockCode nor secModePasscode.
        return "SecurityConfig{lockMode=" + lockMode + ", secModeSwitchHide=" + secModeSwitchHide
                + ", autoClose=" + autoClose + ", constraintUnSec=" + constraintUnSec + ", scanABKey=" + scanABKey + "}";
    }

    /**
     * Sends the settings to the server; callback gets whether the server answered "success"
     * (false on any error).
     */
    public void uploadConfig(ResultCallback callback, String type) {
        // A new body is built per call; type is written exactly as the caller passed it, and
        // nothing checks it.
        JSONObject body = new JSONObject();
        body.put("type", type);
        body.put("lock_mode", lockMode);
        body.put("pattern_unlock_code", patternUnlockCode);
        body.put("sec_mode_switch_hide", secModeSwitchHide);
        body.put("auto_close", autoClose);
        body.put("scan_abkey", scanABKey);
        // No observeOn follows, so the callback is not moved to the main thread here and runs on
        // whichever thread delivers the reply. A reply of any stanza type other than
        // UserPropertiesIQ counts as failure.
        XMPPConnectionManager.Companion.getInstance().sendIQWithRx(new UserPropertiesIQ(body))
                .subscribeOn(Schedulers.io())
                .subscribe(stanza -> callback.onResult(stanza instanceof UserPropertiesIQ && ((UserPropertiesIQ) stanza).isSuccess()),
                        error -> {
                            // Only the error message is logged; the callback then reports false,
                            // just as for an unsuccessful reply.
                            Log.w("SecurityConfig", "upload config failed:" + error.getMessage());
                            callback.onResult(false);
                        });
    }
}
