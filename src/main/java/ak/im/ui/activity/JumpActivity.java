/*
 * Routes an incoming intent either to an intent wrapped inside it or to MainActivity. A wrapped
 * intent is only accepted when it resolves to an activity of this package, and it is stripped of
 * URI grant flags. When logged in, it is sent after closing any open chat with the same peer;
 * otherwise it goes to MainActivity. Text shares and non-stream intents go straight to
 * handleIntent. A shared stream is first resolved to a file path on an IO thread, waiting up to
 * ten seconds for the connection. handleIntent then either processes the intent in place or starts
 * MainActivity in a cleared task with the intent attached.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import carrot.chat.com.R;

import java.lang.ref.WeakReference;

import observer.ResultObserver;

// Forwards incoming intents either to the wrapped internal intent or to MainActivity
public class JumpActivity extends OldActivity {
    /**
     * Starts as the received intent. It is replaced by the wrapped intent when the user is not
     * logged in, and handleIntent reads it.
     */
    Intent launchIntent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("JumpActivity", "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        launchIntent = getIntent();
        Intent internalIntent = launchIntent.getParcelableExtra("anVtcF9pbnRlbnQ=");
        if (internalIntent != null){
            // A wrapped intent that resolves to no activity, or to another package's activity, is
            // dropped and this screen closes.
            if (!isOwnActivityIntent(internalIntent)) {
                Log.w("JumpActivity","internal intent does not target this app");
                finish();
                return ;
            }
            // These grant flags are cleared so that re-sending the intent from this app carries no
            // URI read, write, persistable or prefix permission.
            internalIntent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            try {
                //如果登录了直接打开即可
                if (AKApplication.isAppHadLogin()){
                    // This screen is finished first, so it does not remain in the task once the
                    // wrapped intent opens.
                    finish();
                    //关闭掉对应的聊天界面
                    try {
                        String chatType = internalIntent.getStringExtra("message.prop.chattype");
                        String with = "";
                        if ("group".equals(chatType)){
                            with = internalIntent.getStringExtra("aim_group");
                        }else if ("feedback".equals(chatType) || "single".equals(chatType)){
                            with = internalIntent.getStringExtra("aim_user");
                        }
                        if (!TextUtils.isEmpty(with)){
                            // Finds the first chat activity whose peer matches the wrapped
                            // intent's group or user and closes it. The re-sent intent then opens
                            // a fresh chat.
                            for (WeakReference<Activity> item:AKApplication.getActivityList()){
                                if (item.get() instanceof BaseChatActivity){
                                    BaseChatActivity activity = (BaseChatActivity)item.get();
                                    Log.debug("JumpActivity","xyz with is "+with+",activity with "+activity.getWith());
                                    if (with.equals(activity.getWith())){
                                        activity.finish();
                                        break;
                                    }
                                }
                            }
                        }
                        // The pending intent uses request code 0. FLAG_IMMUTABLE is added only
                        // from API 23, where it exists.
                        PendingIntent.getActivity(this,0,internalIntent,Build.VERSION.SDK_INT>=Build.VERSION_CODES.M?PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE:PendingIntent.FLAG_UPDATE_CURRENT).send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }else {
                    // Not logged in: the wrapped intent itself becomes the payload passed to
                    // MainActivity.
                    launchIntent = internalIntent;
                    handleIntent(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.w("JumpActivity","handle internal intent");
            return ;
        }

        String intentType = launchIntent.getType();
        Uri data = launchIntent.getParcelableExtra(Intent.EXTRA_STREAM);
        // is a plain text
        if (intentType != null && intentType.contains("text") && (data==null || TextUtils.isEmpty(data.toString()))){
            handleIntent(null);
            Log.w("JumpActivity","we think it is txt share action");
            return ;
        }

        if (data == null) {
            // is not a stream
            Log.w("JumpActivity","is other intent");
            handleIntent(null);
            return ;
        }
        Log.i("JumpActivity","check got path-before:"+data.getPath());
        // Because of subscribeOn, the path lookup and the blocking waitForLogin run on an IO
        // thread. The resolved path is delivered on the main thread. Any error still forwards the
        // intent, just without a path.
        AkeyChatUtils.getFilePathByUri(this,data).map(s->waitForLogin(s)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<String>() {
            @Override
            public void onComplete() {
                getIBaseActivity().dismissPGDialog();
            }

            @Override
            public void onError(Throwable e) {
                getIBaseActivity().dismissPGDialog();
                handleIntent(null);
            }

            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // The wait dialog appears as soon as subscription starts and is dismissed in
                // onComplete or onError.
                getIBaseActivity().showPGDialog(null,ResourceUtils.getString(context,R.string.please_wait));
            }

            @Override
            public void onNext(String s) {
                handleIntent(s);
            }
        });
    }

    private void handleIntent(String finalPath) {
        Intent intent = new Intent(JumpActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (!TextUtils.isEmpty(finalPath)) {
            // When a path was resolved, it replaces the stream extra of the forwarded intent as a
            // parsed URI.
            launchIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(finalPath));
            Log.i("JumpActivity", "check got path-final:" + finalPath);
        }
        Log.i("JumpActivity", "action is " + launchIntent.getAction());
        // When logged in with feedback login, the intent is handed to handleOutsideIntent with
        // this activity, and MainActivity is not started.
        if(AKApplication.isAppHadLogin()&& AppConfigManager.getInstance().isLoginByFeedBack()) {
            AkeyChatUtils.handleOutsideIntent(launchIntent,JumpActivity.this);
        }else {
            // The original intent travels as an extra of a MainActivity launched into a new,
            // cleared task. The transition animation is turned off.
            intent.putExtra("enter_main_activity_purpose_key", launchIntent);
            JumpActivity.this.startActivity(intent);
            JumpActivity.this.finish();
            JumpActivity.this.overridePendingTransition(0, 0);
        }
    }

    private boolean isOwnActivityIntent(Intent intent) {
        // resolveActivity returns null when nothing handles the intent, and this check treats that
        // case as foreign.
        ComponentName target = intent.resolveActivity(getPackageManager());
        return target != null && getPackageName().equals(target.getPackageName());
    }

    // Waits up to ten seconds for an effective connection while the user is logged in
    private static String waitForLogin(String s) throws Exception {
        int maxCount = 10;
        int count = 0;
        // The loop stops as soon as the connection is effective, after 10 sleeps of one second, or
        // once the user is no longer logged in. For example, if the connection becomes effective
        // after 3 seconds, it loops 3 times. The path is returned unchanged, and an interrupted
        // sleep surfaces as an error in onError.
        while (!XMPPConnectionManager.Companion.getInstance().isEffective() && count < maxCount && AKApplication.isAppHadLogin()) {
            count++;
            Thread.sleep(1000);
        }
        return s;
    }
}
