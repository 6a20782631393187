/*
 * Reacts to a shutdown broadcast by logging it, then stopping the app's service and closing the
 * XMPP connection on a new thread.
 */
package ak.im.receiver;

import app.AppContextHolder;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.Log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收到关机事件的处理。
 */
public class ShutDownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("ShutDownReceiver","will shutdown");
        Log.i("ShutDownReceiver","shutdown all service");
        // onReceive returns without waiting for this thread to finish.
        new Thread(){
            public void run(){
                AppContextHolder.sendStopService(false,false, true);
                XMPPConnectionManager.Companion hodler = XMPPConnectionManager.Companion;
                // Skips the disconnect and destroy steps when no manager instance exists.
                if (hodler.getInstance() != null) {
                    hodler.getInstance().disconnect("");
                    hodler.getInstance().destroy(false);
                }
            }
        }.start();

    }
}
