/*
 * Performs a logout or security exit on its own thread. It disconnects XMPP and push, prepares the
 * application for exit, and waits about five seconds at most for other activities to be destroyed.
 * Cleanup is then handed to the core service when that service runs, or done inline otherwise. The
 * constructors choose whether the username, password and user data are cleared and whether the
 * process is killed. setNeedRestart chooses whether the launch activity is started again.
 */
package ak.im.handler;

import ak.application.AKApplication;
import ak.db.DbUtil;
import ak.im.module.AccountInfo;
import ak.im.module.Server;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.BadgeManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.TimeUtils2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;
import android.webkit.CookieManager;

import app.AppContextHolder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class SecurityExitThread extends Thread {
    private String tag = "SecurityExitThread";

	private final int requestCode;
    private boolean clearName;
    private boolean clearPassword;
    private boolean killProcess;
    private final Activity activity;
    private boolean clearData;
    private boolean needRestart;

    /**
     * Default exit: clears the password and kills the process, but keeps the username and user
     * data and does not restart.
     */
    public SecurityExitThread(Activity activity,int pid){
        clearPassword=true;//默认需要清除密码
        killProcess=true;
        clearData = false;
        needRestart = false;
        this.activity=activity;
        this.requestCode=pid;
        this.clearName=false;
    }
    /**
     * Same defaults as the constructor above, except that the caller chooses whether user data is
     * deleted.
     */
    public SecurityExitThread(Activity activity, int pid, boolean clearData) {
        clearPassword=true;
        killProcess=true;
        needRestart = false;
        this.activity=activity;
        this.requestCode=pid;
        this.clearName=false;
        this.clearData=clearData;
    }
    /**
     * Also lets the caller choose whether the launch activity is started again after cleanup.
     */
    public SecurityExitThread(Activity activity, int pid, boolean clearData, boolean restart, AccountInfo accountInfo) {
        clearPassword = true;
        killProcess = true;
        this.activity = activity;
        this.requestCode = pid;
        this.clearName = false;
        this.clearData = clearData;
        this.needRestart = restart;
    }
    /**
     * The caller chooses name, password and process clearing. Data is kept, and no restart happens
     * unless setNeedRestart is called.
     */
    public SecurityExitThread(Activity activity,int pid,boolean clearName,boolean clearPassword,boolean killProcess){
        clearData = false;
        needRestart = false;
        this.activity=activity;
        this.requestCode=pid;
        this.clearName=clearName;
        this.clearPassword=clearPassword;
        this.killProcess=killProcess;
    }
    public SecurityExitThread(Activity activity,int pid,boolean clearName,boolean clearPassword,boolean killProcess,boolean clearData){
        needRestart = false;
        this.activity=activity;
        this.requestCode=pid;
        this.clearName=clearName;
        this.clearPassword=clearPassword;
        this.killProcess=killProcess;
        this.clearData = clearData;
    }
    /**
     * Must be called before start. run reads the flag to decide whether to finish the activity and
     * whether to relaunch the app.
     */
    public void setNeedRestart(boolean restart){
        needRestart = restart;
    }
	@Override
    public void run() {
        Server server = AppConfigManager.getInstance().getServer();
        Log.i(tag, "start Security-Exit-Thread " + (server != null ? server.isScan() : "server is null"));
        // Without an activity, there is no application object to clean up through, so the process
        // is killed at once and nothing is cleared.
        if(activity==null) {
            Process.killProcess(Process.myPid());
            return;
        }
        ((AKApplication)activity.getApplication()).disconnectXmppRelatedAndMiPush();
        ((AKApplication) activity.getApplication()).doPreparedWorkBeforeExit(1,activity);
        // This clears the password before the wait, whichever branch runs later. The inline branch
        // clears it again together with cookies and jobs.
        if(clearPassword){
            AppConfigManager.getInstance().setPassword(null);
            AppConfigManager.getInstance().setEncryptedPassword(null);

        }
        boolean allActivitiesFinished=false;
        int c=0;
        Log.i(tag, "start time is " + TimeUtils2.getCurDateLong());
        // Polls once a second, five times at most, so the wait is about five seconds. An interrupt
        // ends the wait early, and run continues as if the wait had timed out. Either outcome is
        // only logged, and cleanup goes ahead.
        while(c< 5){
            if(((AKApplication) activity.getApplication()).isActivitiesDestroyedExceptForActivity(activity)){
                allActivitiesFinished=true;
                break;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.i(tag, "waiting ActivitysDestroyed InterruptedException" );
                break;
            }
            c++;
        }
        Log.i(tag, "end time is "+TimeUtils2.getCurDateLong());
        if(!allActivitiesFinished){
            Log.w(tag, "not all activities destroyed!");
        }else {
            Log.i(tag, "all activities destroyed!");
            try {
                List<WeakReference<Activity>> list = AKApplication.getActivityList();
                Log.i(tag, "list:" + list);
                Log.i(tag, "list:" + list.size());
                for(int i=0;i<list.size();i++){
                    WeakReference<Activity> activityWeakReference = list.get(i);
                    if(activityWeakReference.get()!=null)
                        Log.i(tag, "list:" + i + ",local name:" + activityWeakReference.get().getLocalClassName());
                }
            }catch (Exception e){
                Log.i(tag, "excp:" + e.getMessage());
            }
        }
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // When a restart is wanted, the calling activity is not finished here.
        if(!needRestart)this.activity.finish();
        AKApplication.setAppHadLogin(false);
        Log.d(tag, "sendStopService: mNeedClearName=" + clearName + " mNeedClearPwd=" + clearPassword + " mNeedKillProc=" + killProcess + " mNeedClearData=" + clearData);
        // While the core service runs, clearing, restart and kill are all handed to it through
        // sendStopService. Only the else branch does them on this thread.
        if(AKApplication.isCoreServiceRunning()){
        	Log.i(tag, "here");
            AppContextHolder.sendStopService(clearName,clearPassword,killProcess,clearData,needRestart);
        }else{
        	Log.i(tag, "here1");
            Context context = AppContextHolder.get();
        	// The user root and sandbox paths are always deleted. The database and download path
        	// are removed only when a username is saved, because the database path is derived from
        	// it.
        	if(clearData){
                String userRootPath=FileUtil.getUserRootPath();
                Log.i(tag, "delete file path:"+userRootPath);
                FileUtil.deleteFile(userRootPath);
                FileUtil.deleteFile(FileUtil.getSandBoxPath());
                String username = AppConfigManager.getInstance().getUsername();
                if(!TextUtils.isEmpty(username))
                        try {
                                File dbFile=DbUtil.getEncryptedDatabasePath(context,username);
                                FileUtil.deleteFile(dbFile);
                                FileUtil.deleteFile(FileUtil.getDownloadPath(context));
                                // checkPathValid results are only logged, so a failed delete does
                                // not stop the exit.
                                boolean ret=FileUtil.checkPathValid(userRootPath);
                                Log.w(tag, "after delete folder,ret:"+ret);
                                ret=FileUtil.checkPathValid(dbFile.getAbsolutePath());
                                Log.w(tag,"after delete db-file:"+dbFile.getAbsolutePath()+",ret:"+ret);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
            }

        	if(clearName){
            	AppConfigManager.getInstance().setUsername(null);
                AppConfigManager.getInstance().setCountryDate(null,null,null);
            }
        	// Besides the credentials, this cancels the connectivity job scheduler and removes all
        	// WebView cookies.
        	if(clearPassword){
                AppConfigManager.getInstance().setPassword(null);
                AppConfigManager.getInstance().setEncryptedPassword(null);
                AkeyChatUtils.cancelConnectivityJobScheduler();
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
            }
            AppConfigManager.getInstance().saveCollect_log(null);
            AppConfigManager.getInstance().saveReSendCollectLogNotice(null);
            // Runs before the restart and kill below, so it still executes in this process.
            AppConfigManager.getInstance().saveLoginConfig();

            if(needRestart){
                Log.d("dev","restart");
                //clean up and start up application
                Intent intent = context.getPackageManager()
                        .getLaunchIntentForPackage(context.getPackageName());
                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity. The restart is then only logged as failed.
                if (intent != null){
                    // 以下两句是为了在重启时重新启动展示程序的第一个Activity

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }else {
                    Log.e(tag,"restart failed");
                }
            }
        	// Runs after any restart intent has been sent, so one exit can both restart and kill.
        	// The badge is cleared first, because nothing runs after killProcess.
        	if(killProcess){
                BadgeManager.getSingleton().clearBadge(context);

                Process.killProcess(Process.myPid());
            }
        }
    }


}
