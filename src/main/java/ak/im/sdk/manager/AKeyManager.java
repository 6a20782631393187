package ak.im.sdk.manager;

import ak.application.AKApplication;
import ak.im.module.ABKey;
import ak.im.module.AKey;
import ak.im.module.Group;
import ak.im.module.RequestSignUpResult;
import ak.im.module.User;
import ak.im.utils.EventBusHelper;
import ak.im.listener.FileProgressListener;
import ak.im.utils.Log;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import app.event.SecurityChangedEvent;
import app.smack.QueryUserAskeyStateIQ;
import app.smack.SetSecurityPasscodeIQ;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;
import com.view.akcencrypt.api.AKCEncryptWrapper;

import crypto.Md5Utils;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

import l.RemoteKVCallback;

/**
 * The secure mode and the keys behind it. Secure mode is open while the server agrees
 * (QueryUserAskeyStateIQ with OpenSafeMode / CloseSafeMode); screens learn of a change through the
 * listeners they register and through SecurityChangedEvent. The user's key is the software AKey
 * ("akey.sw") of this device once a user is signed in. Also here: the app lock screen (started
 * when a lock mode is set), the security passcode check, and the keys the app keeps wrapped.
 * <p>
 * Result codes handed to the callbacks: 0 secure mode closed, 1 passcode could not be set, 2
 * network failure, 3 secure mode opened, 4 wrong passcode.
 */
public class AKeyManager {
    private static final String TAG = "AKeyManager";

    public static final int RESULT_CLOSED = 0;
    public static final int RESULT_SET_PASSCODE_FAILED = 1;
    public static final int RESULT_NET_ERROR = 2;
    public static final int RESULT_OPENED = 3;
    public static final int RESULT_WRONG_PASSCODE = 4;

    private static final String TYPE_SOFT_KEY = "akey.sw";
    private static final String PASSCODE_KEY = "security_cfg_sec_mode_passcode";
    private static final String PUBLIC_KEY_KEY = "server_public_key";
    private static final String ABKEY_KEY_PREFIX = "abkey_binding_";
    private static final String SOFT_KEY_PREFIX = "akey_sw_private_";
    /** lock mode that means "no app lock" (see AppConfigManager.getLockMode) */
    private static final int LOCK_MODE_NONE = 3;
    private static final String LOCK_ACTIVITY = "ak.im.ui.activity.lock.PatternLockActivity";

    private static volatile boolean security;

    private final CopyOnWriteArrayList<Runnable> securityListeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile AKey workingAKey;
    private volatile boolean unlocked;

    private AKeyManager() {
    }

    private static class InstanceHolder {
        private static final AKeyManager instance = new AKeyManager();
    }

    public static AKeyManager getInstance() {
        return InstanceHolder.instance;
    }

    //=======secure mode=======

    public static boolean isSecurity() {
        return security;
    }

    /**
     * Sets the state; a change is told to the registered listeners (on the main thread) and
     * posted as SecurityChangedEvent.
     */
    public void setSecurity(boolean secure) {
        if (security == secure) {
            return;
        }
        security = secure;
        Log.i(TAG, "secure mode " + (secure ? "opened" : "closed"));
        for (Runnable listener : securityListeners) {
            mainHandler.post(listener);
        }
        EventBusHelper.sendEvent(new SecurityChangedEvent());
    }

    public void addSecurityChangedListener(Runnable listener) {
        if (listener != null) {
            securityListeners.addIfAbsent(listener);
        }
    }

    public void removeSecurityChangedListener(Runnable listener) {
        securityListeners.remove(listener);
    }

    /**
     * The switch of the secure mode is shown only while a key works, the user has not hidden it,
     * and plain mode is allowed (otherwise secure mode is forced and there is nothing to switch).
     */
    public static void showSecModeSwitch(View view) {
        if (view == null) {
            return;
        }
        AppConfigManager config = AppConfigManager.getInstance();
        boolean show = getInstance().getWorkingAKey() != null && !config.isSecModeSwitchHide()
                && config.isSupportPlainMode();
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Asks the server to open secure mode for the user (and waits for its answer): 3 when opened,
     * 2 when the server could not be reached or refused.
     */
    public int openSecModeNow() {
        return switchSecMode(Akeychat.SecurityOperate.OpenSafeMode);
    }

    /**
     * Closes secure mode: the server is told, and the mode closes here whatever it answers.
     */
    public int closeSecModeNow() {
        switchSecMode(Akeychat.SecurityOperate.CloseSafeMode);
        setSecurity(false);
        return RESULT_CLOSED;
    }

    private int switchSecMode(Akeychat.SecurityOperate operate) {
        try {
            QueryUserAskeyStateIQ iq = new QueryUserAskeyStateIQ(UserManager.getIQFromTo(), operate);
            QueryUserAskeyStateIQ reply = (QueryUserAskeyStateIQ) XMPPConnectionManager.Companion.getInstance().sendIQDirectly(iq);
            Akeychat.QueryUserAskeydataStateResponse response = reply.getMResponse();
            if (response == null || response.getResult().getReturnCode() != 0) {
                Log.w(TAG, operate + " refused:" + (response == null ? "no reply" : response.getResult().getDescription()));
                return RESULT_NET_ERROR;
            }
        } catch (Exception e) {
            Log.w(TAG, operate + " failed:" + e.getMessage());
            return RESULT_NET_ERROR;
        }
        if (operate == Akeychat.SecurityOperate.OpenSafeMode) {
            setSecurity(true);
            return RESULT_OPENED;
        }
        return RESULT_CLOSED;
    }

    /**
     * Opens secure mode in the background (the server's answer is not waited for).
     */
    public void openSecMode(Context context) {
        new Thread(() -> {
            int result = openSecModeNow();
            Log.i(TAG, "open sec mode result:" + result);
        }, "open-sec-mode").start();
    }

    /**
     * Switches secure mode in the background. Opening hands its result code to the callback on the
     * main thread (3 opened, 2 network failure); closing always succeeds and is told only through
     * the security listeners and SecurityChangedEvent.
     */
    public void openOrCloseSecMode(RemoteKVCallback callback) {
        boolean close = isSecurity();
        new Thread(() -> {
            if (close) {
                closeSecModeNow();
                return;
            }
            int result = openSecModeNow();
            if (callback != null) {
                mainHandler.post(() -> callback.onResult(result));
            }
        }, close ? "close-sec-mode" : "open-sec-mode").start();
    }

    /**
     * Checks the security passcode the user typed (type names which passcode, e.g.
     * "akey.passcode.secmode") and then carries out the operation. A user without a stored
     * passcode sets this one first (SetSecurityPasscodeIQ). The result code reaches the callback on
     * the main thread.
     */
    public void verifySecurityCode(ak.im.ui.activity.IBaseActivity iBaseActivity, String type, String passcode,
                                   Akeychat.SecurityOperate operate, RemoteKVCallback callback) {
        if (iBaseActivity != null) {
            iBaseActivity.showPGDialog(null, "", false);
        }
        new Thread(() -> {
            int result = checkPasscode(type, passcode);
            if (result < 0) {
                result = operate == Akeychat.SecurityOperate.CloseSafeMode ? closeSecModeNow() : openSecModeNow();
            }
            final int r = result;
            mainHandler.post(() -> {
                if (iBaseActivity != null) {
                    iBaseActivity.dismissPGDialog();
                }
                if (callback != null) {
                    callback.onResult(r);
                }
            });
        }, "verify-passcode").start();
    }

    /** -1 when the passcode is right (or was just set), else the failure code. */
    private int checkPasscode(String type, String passcode) {
        if (TextUtils.isEmpty(passcode)) {
            return RESULT_WRONG_PASSCODE;
        }
        String md5 = Md5Utils.MD5Encode(passcode);
        AppConfigManager config = AppConfigManager.getInstance();
        String stored = config.getMMKV().getString(PASSCODE_KEY, null);
        if (!TextUtils.isEmpty(stored)) {
            Log.i(TAG, "check passcode of " + type);
            return md5.equalsIgnoreCase(stored) ? -1 : RESULT_WRONG_PASSCODE;
        }
        AKey key = getWorkingAKey();
        try {
            SetSecurityPasscodeIQ iq = new SetSecurityPasscodeIQ(config.getUsername(), "on",
                    key == null ? "" : key.getSerialNumber(), md5, "");
            SetSecurityPasscodeIQ reply = (SetSecurityPasscodeIQ) XMPPConnectionManager.Companion.getInstance().sendIQDirectly(iq);
            if (reply.getResponse() == null || reply.getResponse().getResult().getReturnCode() != 0) {
                return RESULT_SET_PASSCODE_FAILED;
            }
        } catch (Exception e) {
            Log.w(TAG, "set passcode failed:" + e.getMessage());
            return RESULT_SET_PASSCODE_FAILED;
        }
        config.getMMKV().putString(PASSCODE_KEY, md5).commit();
        return -1;
    }

    //=======keys=======

    /**
     * The key that works for the signed-in user: this device's software AKey (its serial is the
     * user's name on this device); null while no user is signed in.
     */
    public AKey getWorkingAKey() {
        User me = UserManager.getInstance().getUserMe();
        if (me == null || TextUtils.isEmpty(me.getName())) {
            workingAKey = null;
            return null;
        }
        AKey key = workingAKey;
        if (key == null || !me.getName().equals(key.getSerialNumber())) {
            key = new AKey(me.getName(), TYPE_SOFT_KEY);
            key.setWorking(true);
            workingAKey = key;
        }
        return key;
    }

    /**
     * "attached" while a key works, else "detached".
     */
    public String getAKeyStatus() {
        return getWorkingAKey() != null ? "attached" : "detached";
    }

    /**
     * Whether the signed-in user has bound a Bluetooth key (ABKey) on this device.
     */
    public boolean isBindABKey() {
        if (!AppConfigManager.getInstance().isSupportABKey()) {
            return false;
        }
        String sn = AppConfigManager.getInstance().getMMKV().getString(ABKEY_KEY_PREFIX + AppConfigManager.getInstance().getUsername(), null);
        return !TextUtils.isEmpty(sn);
    }

    /**
     * The binding state of a key for the signed-in user: 0 when the user has no key bound, 1 when
     * this key (its serial number) is the one the user's binding ID names, 2 when another is.
     */
    public int judgeAKeyBinding(AKey key) {
        return bindingState(key == null ? null : key.getSerialNumber());
    }

    /**
     * As judgeAKeyBinding(AKey), for a Bluetooth key found by a scan (named by its address).
     */
    public int judgeAKeyBinding(ABKey key) {
        return bindingState(key == null ? null : key.getPath());
    }

    private static int bindingState(String keyId) {
        User me = UserManager.getInstance().getUserMe();
        String bindingId = me == null ? null : me.getBindingID();
        if (TextUtils.isEmpty(bindingId)) {
            return 0;
        }
        return !TextUtils.isEmpty(keyId) && bindingId.contains(keyId) ? 1 : 2;
    }

    /**
     * Whether this Bluetooth key is the one the signed-in user bound on this device (see
     * isBindABKey).
     */
    public boolean judgeABKeyBinding(ABKey key) {
        if (key == null || TextUtils.isEmpty(key.getPath())) {
            return false;
        }
        String sn = AppConfigManager.getInstance().getMMKV().getString(ABKEY_KEY_PREFIX + AppConfigManager.getInstance().getUsername(), null);
        return key.getPath().equals(sn);
    }

    /**
     * Without a working key the user is told (a log line and, when ABKey scanning is on, the
     * SecurityChangedEvent the screens refresh on) that a key has to be found.
     */
    public void noWorkAKeySendScanMessage() {
        if (getWorkingAKey() != null) {
            return;
        }
        Log.w(TAG, "no working key");
        if (AppConfigManager.getInstance().isScanABKey()) {
            EventBusHelper.sendEvent(new SecurityChangedEvent());
        }
    }

    /**
     * Binds this device's software AKey to the account being signed up: a new RSA key pair whose
     * private half stays in the app's store under the serial number, which is the user name being
     * signed up (as for getWorkingAKey). Returns {keydata (Base64 of the X.509 public key), sn}
     * for the sign-up request; keydata is empty when no key could be made.
     */
    public String[] bindingAkeyWhenSignUp() {
        RequestSignUpResult req = AppConfigManager.getInstance().getReqSignUpResult();
        String sn = req == null || req.getUserName() == null ? "" : req.getUserName();
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            AppConfigManager.getInstance().getMMKV()
                    .putString(SOFT_KEY_PREFIX + sn, Base64Codec.encodeBytes(pair.getPrivate().getEncoded())).commit();
            return new String[]{Base64Codec.encodeBytes(pair.getPublic().getEncoded()), sn};
        } catch (Exception e) {
            Log.w(TAG, "bind akey at sign up failed:" + e.getMessage());
            return new String[]{"", sn};
        }
    }

    /**
     * The password encrypted (RSA, PKCS#1) with the server's public key, Base64; null while the
     * server has not given its key (stored under "server_public_key" as Base64 of the X.509 key).
     */
    public String encryptPasswordByPublicKey(String password) {
        String encodedKey = AppConfigManager.getInstance().getMMKV().getString(PUBLIC_KEY_KEY, null);
        if (TextUtils.isEmpty(encodedKey) || password == null) {
            Log.w(TAG, "no server public key");
            return null;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64Codec.decode(encodedKey)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64Codec.encodeBytes(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            Log.w(TAG, "encrypt password failed:" + e.getMessage());
            return null;
        }
    }

    /**
     * The key kept in the app in wrapped form, rebuilt by the maker's native routine (see
     * AKCEncryptWrapper.NativeSecretShares); null when it cannot be rebuilt.
     */
    public byte[] getSensitiveKey(String wrappedKey) {
        return unwrap(wrappedKey, AKCEncryptWrapper.getInstance().NativeEncryptKeyLen());
    }

    /** As getSensitiveKey, for an IV. */
    public byte[] getSensitiveVi(String wrappedIv) {
        return unwrap(wrappedIv, AKCEncryptWrapper.getInstance().NativeEncryptIvLen());
    }

    private static byte[] unwrap(String wrapped, int len) {
        if (TextUtils.isEmpty(wrapped)) {
            return null;
        }
        byte[] plain = AKCEncryptWrapper.getInstance().NativeSecretShares(wrapped.getBytes(StandardCharsets.UTF_8), null);
        if (plain == null || plain.length < len) {
            Log.w(TAG, "wrapped key not available");
            return null;
        }
        byte[] out = new byte[len];
        System.arraycopy(plain, 0, out, 0, len);
        return out;
    }

    //=======app lock=======

    /**
     * The lock screen was passed (or the lock was turned off) in this run.
     */
    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    /**
     * Shows the lock screen when an app lock is set and the user has not passed it yet in this run.
     */
    public void maybeStartLock() {
        if (unlocked) {
            return;
        }
        Activity top = AKApplication.getTopActivity();
        startNowLock(top != null ? top : app.AppContextHolder.get());
    }

    /**
     * Shows the lock screen now when an app lock is set (from the top screen, else from the
     * application).
     */
    public void startNowLock() {
        Activity top = AKApplication.getTopActivity();
        startNowLock(top != null ? top : app.AppContextHolder.get());
    }

    public void startNowLock(Context context) {
        if (context == null || AppConfigManager.getInstance().getLockMode() == LOCK_MODE_NONE) {
            return;
        }
        Activity top = AKApplication.getTopActivity();
        if (top != null && LOCK_ACTIVITY.equals(top.getClass().getName())) {
            return;
        }
        unlocked = false;
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), LOCK_ACTIVITY);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, "start lock screen failed:" + e.getMessage());
        }
    }

    //=======attachment encryption=======

    /** The key material a group's attachments are encrypted with (expanded by NativeHKDF). */
    public static class EncryptInfo {
        public byte[] keyMaterial;
    }

    /** The keys a file is encrypted with before upload: the master key, or the AES and HMAC keys. */
    public static class KeyInfo {
        public byte[] masterKey;
        public byte[] aesKey;
        public byte[] hmacKey;
    }

    /**
     * The key material for an attachment (at filePath) sent to the group. This client keeps no
     * room keys (the E2E key bundles are not stored), so there is none: null.
     */
    public EncryptInfo getGroupAttachEncryptInfo(Group group, String filePath) {
        Log.w(TAG, "no key of group " + (group == null ? null : group.getName()));
        return null;
    }

    /**
     * The attachment JSON (and the reference body) encrypted with the group's key material; null
     * when there is no key, which ends the send as an error.
     */
    public String[] encryptAttachment(EncryptInfo info, String attachment, String refBody, byte[] refMsgHead, Object message) {
        Log.w(TAG, "no key to encrypt the attachment");
        return null;
    }

    /** As encryptAttachment(EncryptInfo, ...), with the key of the group. */
    public String[] encryptAttachment(Group group, String attachment, String refBody, byte[] refMsgHead, Object message) {
        return encryptAttachment(getGroupAttachEncryptInfo(group, null), attachment, refBody, refMsgHead, message);
    }

    /**
     * Writes srcPath encrypted with the AES and HMAC keys to encPath; false when it was not
     * written: the file format of an encrypted attachment is not known to this client.
     */
    public boolean newEncryptFile(String srcPath, String encPath, byte[] aesKey, byte[] hmacKey, FileProgressListener listener) {
        Log.w(TAG, "no encrypted file format, " + srcPath + " not encrypted");
        return false;
    }
}
