/*
 * Picks the device's push vendor and gets a push token from that vendor's SDK, delivering results
 * through a PushCallback held by one shared instance. init must run first, because getToken,
 * registerFcm and the vendor branches read the stored context and callback. The receiver classes
 * in this package read the same callback through getInstance(). getPushType maps the manufacturer
 * to a type string, and getToken dispatches on it: Huawei, Honor, OPPO and vivo tokens are
 * reported from here, while Meizu and Xiaomi results arrive later through their receivers. FCM
 * tokens are requested separately through registerFcm and returned to a TokenCallback.
 */
package push;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.meizu.cloud.pushsdk.PushManager;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import support.PhoneBrands;
import support.TokenCallback;

import support.PushCallback;

import com.google.android.gms.tasks.Task;

public class PushHelper {
    /**
     * These vendor tags are returned by getPushType and compared in getToken. They are also passed
     * to callbacks to say which service produced a token or message.
     */
    public static String huaweiType = "huawei";
    public static String xiaomiType = "xiaomi";
    public static String oppoType = "oppo";
    public static String vivoType = "vivo";
    public static String meizuType = "meizu";
    public static String fcmType = "fcm";
    public static String honorType = "honor";
    public static String voipPushType = "voip";
    public static String logTag = "AllPushClient";
    /**
     * Package-private so the receiver and service classes can reach the callback. Both fields stay
     * null until init.
     */
    Context context = null;
    PushCallback callback;

    private static class InstanceHolder {
        /**
         * Created on the first getInstance call through class initialization, so every caller
         * shares one instance.
         */
        static PushHelper instance = new PushHelper();
    }

    /**
     * An instance built with this constructor has its own context and callback, which the
     * receivers never see because they use getInstance.
     */
    public PushHelper() {


    }

    public static PushHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Starts from the lowercased manufacturer, then replaces it with the first matching
     * PhoneBrands check, in the order Xiaomi, Huawei, vivo, OPPO, Meizu. A device that matches
     * none, for example manufacturer "ABC", returns "abc", which getToken treats as having no
     * push.
     */
    public static String getPushType() {
        String manufacturer = android.os.Build.MANUFACTURER;
        manufacturer = manufacturer.toLowerCase();
        String pushType = manufacturer;
        Log.d(logTag, "The Phone's MANUFACTURER is " + manufacturer);
        //小米设备
        if (PhoneBrands.isXiaomi()) {
            pushType = xiaomiType;
        }//华为设备
        else if (PhoneBrands.isHuawei()) {
            pushType = huaweiType;
        }//vivo设备
        else if (PhoneBrands.isVivo()) {
            pushType = vivoType;
        }//oppo设备
        else if (PhoneBrands.isOppo()) {
            pushType = oppoType;
        }//魅族设备
        else if (PhoneBrands.isMeizu()) {
            pushType = meizuType;
        }
        Log.d(logTag, "The Phone's push type is " + pushType);
        if (pushType == null) {
            return "";
        } else {
            return pushType;
        }
    }

    public void init(Context context, PushCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * 获取 fcm的token
     *
     * @param result
     */
    public void registerFcm(TokenCallback result) {
        // Firebase is initialized before the availability check. The token is requested only when
        // Google Play services report SUCCESS; any other state calls onFailed with no detail.
        FirebaseApp.initializeApp(context);
        int state = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (state == ConnectionResult.SUCCESS) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> forwardTaskResult(result, task));
        } else {
            result.onFailed();
        }
    }

    /**
     * On success, sends onComplete(true, token). Otherwise sends onComplete(false, message), where
     * message is the exception's message, or "empty" if the task has no exception.
     */
    private static void forwardTaskResult(TokenCallback baseResult, Task<String> task) {
        boolean isSucceed = task.isSuccessful();
        String message;
        if (isSucceed)
            message = task.getResult();
        else {
            Throwable error = task.getException();
            message = error != null ? error.getMessage() : "empty";
        }
        baseResult.onComplete(isSucceed, message);
    }

    /**
     * 获取push token，如果之前有则需要传入，不然为null
     *
     * @param: pushToken
     */
    public void getToken(String[] params, String pushToken) {
        // Honor is tried first by default.
        getToken(params, pushToken, true);
    }

    /**
     * For OPPO, Meizu and Xiaomi, params must hold at least two entries, read as params[0] and
     * params[1]. Meizu registration gets no callback here; its outcome reaches the callback only
     * through a receiver such as MzPushMsgReceiver.
     */
    public void getToken(String[] params, String pushToken, boolean retryWithHonerFirst) {
        String pushType = PushHelper.getPushType();
        if (PushHelper.huaweiType.equals(pushType)) {
            // Honor support is checked only on devices classified as Huawei.
            boolean supportHonorPush = HonorPushClient.getInstance().checkSupportHonorPush(context);
            callback.onLog(logTag, "support push honer:" + supportHonorPush);
            // When Honor is supported and retry is allowed, the token comes asynchronously from
            // the Honor SDK and is reported with the honor type.
            if (supportHonorPush && retryWithHonerFirst) {
                HonorPushClient.getInstance().init(context, false);
                HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
                    @Override
                    public void onSuccess(String pushToken) {
                        PushHelper.this.callback.onLog(logTag, "pushToken" + pushToken);
                        PushHelper.this.callback.onSuccess(pushToken,honorType);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorString) {
                        PushHelper.this.callback.onLog(logTag, "failed code:" + errorCode + ",msg:" + errorString);
                        PushHelper.this.callback.onError(errorString + ",code:" + errorCode);
                        // On failure, getToken reruns on a new thread with retryWithHonerFirst set
                        // to false. That second pass skips Honor and falls through to the HMS
                        // path, so a second Honor failure cannot loop.
                        new Thread(() -> retryToken(params, pushToken)).start();
                    }

                    private void retryToken(String[] pa, String pt) {
                        PushHelper.this.getToken(pa, pt, false);
                    }
                });
                // Returning here keeps the HMS request from running alongside the Honor request.
                return;
            }
            // A token passed in by the caller is reported as is, without contacting HMS.
            if (!TextUtils.isEmpty(pushToken)) {
                callback.onSuccess(pushToken);
                return;
            }
            //华为的返回结果直接在helper中回调
            String token = null;
            // The HMS app id comes from the client/app_id config entry. If reading it or
            // requesting the token throws, token stays null and only onError("hw") is reported.
            try {
                String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
                callback.onLog(logTag, "hw appid is " + appId);
                token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                callback.onLog(logTag, "hw token is " + token);
                callback.onSuccess(token);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(logTag, "hw error is " + e.getMessage());
            }
            // Covers both a thrown exception and an empty token returned by HMS.
            if (TextUtils.isEmpty(token)) {
                callback.onError("hw");
            }
        } else if (PushHelper.oppoType.equals(pushType)) {
            //oppo的初始化
            HeytapPushManager.init(context, true);
            //初始化之后，注册推送，异步获取推送ID
            boolean supportPush = HeytapPushManager.isSupportPush(context);
            // When OPPO push is unsupported, only a log line is produced, and the callback gets
            // neither success nor error.
            if (supportPush) {
                callback.onLog(logTag, "support push on oppo");
                HeytapPushManager.register(context, params[0], params[1], new ICallBackResultService() {
                    @Override
                    public void onRegister(int code, String registerId) {
                        PushHelper.this.callback.onLog(logTag, "oppo push code is " + code + ",str is " + registerId);
                        // Code 0 carries the register id. Any other code reports an error with the
                        // code and the second argument, then calls getRegister.
                        if (code == 0) {
                            PushHelper.this.callback.onSuccess(registerId);
                        } else {
                            PushHelper.this.callback.onError("oppo-code:" + code + ",reason:" + registerId);
                            HeytapPushManager.getRegister();
                        }
                    }

                    // The remaining OPPO callbacks only log their codes.
                    @Override
                    public void onUnRegister(int code) {
                        if (code == 0) {
                            PushHelper.this.callback.onLog("oppopush", "onUnRegister code=" + code);
                        } else {
                            PushHelper.this.callback.onLog("oppopush", "onUnRegister code=" + code);
                        }
                    }

                    @Override
                    public void onGetPushStatus(int code, int status) {
                        if (code == 0 && status == 0) {
                            PushHelper.this.callback.onLog("oppopush", "onGetPushStatus code=" + code + ",status=" + status);
                        } else {
                            PushHelper.this.callback.onLog("oppopush", "onGetPushStatus code=" + code + ",status=" + status);
                        }
                    }

                    @Override
                    public void onGetNotificationStatus(int code, int status) {
                        if (code == 0 && status == 0) {
                            PushHelper.this.callback.onLog("oppopush", "onGetPushStatus code=" + code + ",status=" + status);
                        } else {
                            PushHelper.this.callback.onLog("oppopush", "onGetPushStatus code=" + code + ",status=" + status);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        PushHelper.this.callback.onLog("oppopush", "onError code=" + code + ",reason is " + message);
                    }

                    @Override
                    public void onSetPushTime(int code, String result) {
                        PushHelper.this.callback.onLog("oppopush", "onGetPushStatus  code=" + code + ",result:" + result);
                    }
                });
            } else {
                callback.onLog(logTag, "not support push on oppo");
            }


        } else if (PushHelper.vivoType.equals(pushType)) {
            try {
                PushClient.getInstance(context).initialize();
                // turnOnPush reports a state code to handleVivoRegResult. An exception from
                // initialize or turnOnPush is only printed, so the callback hears nothing.
                PushClient.getInstance(context).turnOnPush(code -> handleVivoRegResult(code));
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if (PushHelper.meizuType.equals(pushType)) {
            //魅族手机注册
            PushManager.register(context, params[0], params[1]);

        } else if (PushHelper.xiaomiType.equals(pushType)) {
            // Xiaomi registration completes asynchronously, and XMMessageReceiver.onCommandResult
            // reports the reg id or the error.
            callback.onLog("tagxiaomi", "register xiaomi push XMMessageReceiver");
            //小米初始化
            MiPushClient.registerPush(context, params[0], params[1]);
        } else {
            // Unmatched types, such as a raw manufacturer string from getPushType, get a log line
            // and no token.
            callback.onLog("other", pushType + " is other phone,no push");
        }
    }

    /**
     * A nonzero state becomes onError("vivo-" + state). On zero, the reg id is read, and read once
     * more if empty. If it is still empty, it is only logged, so neither success nor error is
     * reported.
     */
    private void handleVivoRegResult(int state) {
        if (state != 0) {
            callback.onLog(logTag, "vivo open push failed,101 means not support push:" + state);
            callback.onError("vivo-" + state);
        } else {
            String token = PushClient.getInstance(context).getRegId();
            if (TextUtils.isEmpty(token)) {
                token = PushClient.getInstance(context).getRegId();
            }
            if (TextUtils.isEmpty(token)) {
                callback.onLog(logTag, "vivo open push failed,getRegId is null");
            } else {
                callback.onSuccess(token);
                callback.onLog(logTag, "vivo open push success,check reg id:" + token);
            }
        }

    }
}
