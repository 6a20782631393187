/*
 * Binds to a service in the com.talbevel.mtoken package, which is found by the action string held
 * in kernelServiceName, using a ServiceConnection whose callbacks only print. isServiceRunning
 * scans the running services for a class name equal to that same string and logs each one.
 * startSevice calls it before and after binding. unbindService releases the binding made through
 * the same serviceConnection field, so it belongs after startSevice.
 */
package com.talbevel.mtoken;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

public class BluetoothStartService {
    public Context context;

    private String packageName = "com.talbevel.mtoken";

    private String kernelServiceName = "com.talbevel.permission.Kernel";

    public BluetoothStartService(Context context) {
        this.context = context;
    }

    /**
     * One connection object is shared by the bind and unbind calls; Android matches the unbind to
     * the bind by this identity.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            System.out.println("**************************onServiceDisconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            System.out.println("************************onServiceConnected");
        }
    };

    /**
     * 方法描述：判断某一Service是否正在运行
     *
     * @return true：正在运行 false：服务停止
     * @Title: isServiceRunning
     */
    private boolean isServiceRunning() {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager
                .getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfos) {
            System.out.println("running service :" + serviceInfo.service.getClassName());

            if (kernelServiceName.equals(serviceInfo.service.getClassName())) {
                isRunning = true;
                System.out.println("............................serviceName:" + kernelServiceName +
						", running ..................................");
				Log.e("isServiceRunning", "............................serviceName:" + kernelServiceName +
						", running ..................................");
                break;
            }
        }
        return isRunning;
    }

    public void startSevice() {
        isServiceRunning();
        System.out.println("====BluetoothStartService  startService go....");
        // The string is used as an intent action, and setPackage limits resolution to one package,
        // which Android requires for bindService with an implicit intent.
        Intent intentService = new Intent(kernelServiceName);
        intentService.setPackage(this.packageName);
        // BIND_AUTO_CREATE starts the service if it is not already running, for as long as the
        // binding lasts.
        context.bindService(intentService,
                serviceConnection, Context.BIND_AUTO_CREATE);
        System.out.println("====BluetoothStartService  startService end....");

        isServiceRunning();


    }

    public void unbindService() {
        System.out.println("====BluetoothStartService  unbindService start....");
        context.unbindService(serviceConnection);
        System.out.println("====BluetoothStartService  unbindService end....");
    }


}
