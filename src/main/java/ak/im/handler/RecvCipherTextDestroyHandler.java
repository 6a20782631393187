/*
 * Handles a received ciphertext-destroy request by opening CipherDestroyWaittingActivity. The hide
 * time and the message id travel to it as intent extras.
 */
package ak.im.handler;

import ak.im.ui.activity.CipherDestroyWaittingActivity;
import ak.im.utils.Log;

import android.content.Context;
import android.content.Intent;

import app.AppContextHolder;

public class RecvCipherTextDestroyHandler implements DbWork{
    private String messageId;
    private String hideTime;
    /**
     * Used only to name the intent's target component; the activity itself is started from the
     * context that AppContextHolder returns.
     */
    private Context context;
    private final String tag;

    public RecvCipherTextDestroyHandler(String id,String time,Context context) {
        this.messageId=id;
        this.hideTime=time;
        this.context=context;
        tag=getClass().getName();
    }

    @Override
    public void execute() {
        Log.i(tag,"RecvCipherTextDestroyHandler::"+hideTime);
        try{
            Intent destroyWaittingIntent = new Intent();
            destroyWaittingIntent.setClass(context, CipherDestroyWaittingActivity.class);
            // Lets the activity start from the context that AppContextHolder.get returns, even
            // when that context is not an Activity.
            destroyWaittingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            destroyWaittingIntent.putExtra("hideAll_CipherMessages_time", hideTime);
            destroyWaittingIntent.putExtra("message_id", messageId);
            AppContextHolder.get().startActivity(destroyWaittingIntent);
        }catch (Exception e){
            e.printStackTrace();
            Log.e(tag,"recv cipher error");
        }
    }
}
