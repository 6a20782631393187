// Stand-in for the Bluetooth token's kernel service (com.talbevel.mtoken.interfaces.kernel.service.
// KernelManageService), the vendor SDK's Service that talks to the mToken over Bluetooth; no
// registry serves it and the device is not here. A plain started Service that binds nothing and
// finds no token.
package com.talbevel.mtoken.interfaces.kernel.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class KernelManageService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
