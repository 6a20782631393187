/*
 * Starts and stops KernelManageService as a started service, and checks whether it is running by
 * comparing the running-service class names with serviceClassName. That string matches the
 * imported KernelManageService's full class name. startSrv starts the service only when isRunSrv
 * finds no match, while stopSrv always sends a stop request. The constructor turns on DebugLog
 * output for the whole process.
 */
package com.talbevel.mtoken;

import lib.mtoken.core.util.log.DebugLog;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.talbevel.mtoken.interfaces.kernel.service.KernelManageService;

import java.util.List;

public class MTokenServiceMange {
    public Context context;

    private String serviceClassName = "com.talbevel.mtoken.interfaces.kernel.service.KernelManageService";

    public MTokenServiceMange(Context mcontext) {
        this.context = mcontext;
		System.out.println("MTokenServiceMange--->mcontext:" + mcontext);
		DebugLog.setDebug(true);
    }

    /**
     * 方法描述：判断某一Service是否正在运行
     *
     * @return true：正在运行 false：服务停止
     */
    public boolean isRunSrv() {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) this.context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE lists every running service, so a match is not missed because of a
        // cap.
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager
                .getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfos) {
            if (serviceClassName.equals(serviceInfo.service.getClassName())) {
                isRunning = true;
				System.out.println("serviceName:" + serviceClassName + " is running.....");
                break;
            }
        }
		if (isRunning == false)
			System.out.println("serviceName:" + serviceClassName + " is'not runing.....");

        return isRunning;
    }

    public void startSrv() {
        // A repeated startSrv while the service runs is skipped here, so onStartCommand is not
        // re-delivered.
        if (!isRunSrv()) {
            context.startService(new Intent(context, KernelManageService.class));
			System.out.println("serviceName:" + serviceClassName + " is started finish.....");
        }


    }

    public void stopSrv() {
        // stopService on a service that is not running simply returns false, and that result is
        // discarded here.
        context.stopService(new Intent(context, KernelManageService.class));
    }
}
