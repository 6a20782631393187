/*
 * Runs as a started service with no binding, and onStartCommand routes each intent one of two
 * ways. A stop intent goes to handleStop, which tears down the session and ends the service. Any
 * other intent only moves the service to the foreground, when the shared static flag
 * AKApplication.foregroundServiceRequested is set.
 */
package ak.im.service;

import ak.application.AKApplication;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;

import androidx.core.app.NotificationCompat;

import app.AppContextHolder;

import carrot.chat.com.R;

import java.io.File;

/**
 * The app's long-running service: it keeps the process (and the XMPP connection the app holds)
 * alive while the user is signed in, in the foreground when the app asked for it (VoIP, the
 * "keep online" setting), and it carries out the stop request (AppContextHolder.ACTION_STOP_SERVICE):
 * it closes the connection and the user's database, clears what the request names, and ends the
 * process or starts the app again when asked.
 */
public class AKCoreService extends Service {
    private static final String TAG = "AKCoreService";
    private static final String CHANNEL_ID = "ak_core_service";
    /**
     * Notification id for startForeground, which rejects an id of zero.
     */
    private static final int FOREGROUND_ID = 0x1c0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A stop request returns START_NOT_STICKY so that the system does not recreate the service
        // after the stopSelf inside handleStop.
        if (intent != null && AppContextHolder.ACTION_STOP_SERVICE.equals(intent.getAction())) {
            handleStop(intent);
            return START_NOT_STICKY;
        }
        // The intent is null when the system restarts a sticky service, so the mode is logged as
        // null then.
        String mode = intent == null ? null : intent.getStringExtra("launch-mode");
        Log.i(TAG, "start,launch-mode:" + mode + ",foreground:" + AKApplication.foregroundServiceRequested);
        if (AKApplication.foregroundServiceRequested) {
            goForeground();
        }
        // START_STICKY makes the system recreate the service after its process is killed,
        // redelivering a null intent.
        return START_STICKY;
    }

    /**
     * A service started with startForegroundService must show its notification at once.
     */
    private void goForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = getSystemService(NotificationManager.class);
            // The channel is created only once; later calls find it and reuse it.
            if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        getString(R.string.mgr_notify_channel_name), NotificationManager.IMPORTANCE_LOW));
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.app_logo)
                .setContentTitle(AKApplication.getAppName())
                .setOngoing(true);
        // When startForeground throws, the service keeps running in the background and the
        // hadStartForeground flag stays unset.
        try {
            startForeground(FOREGROUND_ID, builder.build());
            AppConfigManager.getInstance().setHadStartForeground(true);
        } catch (Exception e) {
            Log.w(TAG, "start foreground failed:" + e.getMessage());
        }
    }

    private void handleStop(Intent intent) {
        // Every flag defaults to false. A bare stop intent therefore only closes the connection,
        // clears the login flag and stops the service.
        boolean clearName = intent.getBooleanExtra(AppContextHolder.EXTRA_CLEAR_NAME, false);
        boolean clearPassword = intent.getBooleanExtra(AppContextHolder.EXTRA_CLEAR_PASSWORD, false);
        boolean killProcess = intent.getBooleanExtra(AppContextHolder.EXTRA_KILL_PROCESS, false);
        boolean clearData = intent.getBooleanExtra(AppContextHolder.EXTRA_CLEAR_DATA, false);
        boolean needRestart = intent.getBooleanExtra(AppContextHolder.EXTRA_NEED_RESTART, false);
        Log.i(TAG, "stop,clear name:" + clearName + ",password:" + clearPassword + ",data:" + clearData
                + ",kill:" + killProcess + ",restart:" + needRestart);
        // The user root path is read before the connection is destroyed and the login flag is
        // reset.
        String userRoot = FileUtil.getUserRootPath();
        XMPPConnectionManager.Companion.getInstance().destroy(true);
        AppConfigManager config = AppConfigManager.getInstance();
        if (clearPassword) {
            config.clearPwdInSharedPref();
        }
        if (clearName) {
            config.clearAccountDataWhenExit();
            config.setUsername("");
        }
        // The tree is deleted only when the user root is known and differs from the app data path,
        // so the whole app data folder is never removed.
        if (clearData && userRoot != null && !userRoot.equals(FileUtil.getAppDataPath())) {
            deleteTree(new File(userRoot));
        }
        AKApplication.setAppHadLogin(false);
        stopForeground(true);
        stopSelf();
        if (needRestart) {
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(launch);
            }
        }
        // Restart wins over kill: killing this process right after startActivity would end the app
        // that was just launched.
        if (killProcess && !needRestart) {
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Deletion is depth first because File.delete fails on a folder that still has entries.
     * listFiles returns null for a plain file, which ends the recursion. Failed deletes are
     * ignored.
     */
    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }
}
