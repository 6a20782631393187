/*
 * Builds and posts a high-priority, full-screen call notification that opens MainActivity, with
 * the call details carried as intent extras. sendNotificationFullScreen is the entry point. On
 * Android O and later it registers channel "channel_1", builds the notification through
 * getChannelNotificationQ, and posts it under id 1; on older versions it does nothing. The
 * NotificationManager is fetched lazily and cached for reuse. Because each post uses id 1, a newer
 * call notification replaces the previous one, and clearAllNotifiication removes every
 * notification this app has posted.
 */
package ak.im.utils;

import ak.im.ui.activity.MainActivity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import app.AppContextHolder;
import carrot.chat.com.R;

public class NotificationUtils extends ContextWrapper {
    public static final String TAG = NotificationUtils.class.getSimpleName();
    /**
     * Stored alongside the ContextWrapper base; the methods here use the wrapper itself (this) as
     * the context.
     */
    private Context context;
    private NotificationManager notificationManager;

    public NotificationUtils(Context context) {
        super(context);
        this.context = context;
    }

    private NotificationManager getNotificationManager() {
        // Looked up on first use and reused afterwards.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public void clearAllNotifiication(){
        // Looks up the service directly instead of using the cached getter; cancelAll clears all
        // of this app's notifications, not only id 1.
        NotificationManager nManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.cancelAll();
    }
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createNotificationChannel() {
        // Channel id must match the one given to the builder below. The name comes from string
        // resources, and high importance lets the call alert interrupt the user.
        NotificationChannel channel =
                new NotificationChannel("channel_1", ResourceUtils.getString(AppContextHolder.getResource(), R.string.sip_channel_name), NotificationManager.IMPORTANCE_HIGH);
        getNotificationManager().createNotificationChannel(channel);
    }

    public Notification getChannelNotificationQ(String title,
                                                String body,
                                                String caller,
                                                String callStr,
                                                String callPurpose,
                                                int type,
                                                boolean isVoip2VoipGroup) {
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The "purpose" extra exists only for group calls; otherwise MainActivity finds it absent.
        if (isVoip2VoipGroup)
            resultIntent.putExtra("purpose", "voip_group");
        resultIntent.putExtra("caller", caller);
        resultIntent.putExtra("callStr", callStr);
        resultIntent.putExtra("callPurpose", callPurpose);
        resultIntent.putExtra("type", type);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras with the newest call's details. FLAG_IMMUTABLE is added from API 23 (M) on.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                resultIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        // The same PendingIntent serves both tapping and the full-screen launch. The call category
        // and max priority let the system open MainActivity directly rather than only listing the
        // notification.
        return new NotificationCompat.Builder(this, "channel_1")
                .setSmallIcon(R.mipmap.app_logo)
                .setContentTitle(title)
                .setTicker(body)
                .setContentText(body)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setContentIntent(pendingIntent)
                .setFullScreenIntent(pendingIntent, true)
                .build();
    }

    public void sendNotificationFullScreen(String title,
                                           String content,
                                           String caller,
                                           String callStr,
                                           String callPurpose,
                                           int type,
                                           boolean isVoip2VoipGroup) {
        // Below Android O nothing is created or posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            Notification notification;
            notification = getChannelNotificationQ(title, content, caller, callStr, callPurpose, type, isVoip2VoipGroup);
            // Fixed id 1, so each call notification replaces the one before it.
            getNotificationManager().notify(1, notification);
        }
    }
}
