package ak.im.sdk.manager;

import ak.im.ui.activity.AKeyLauncherActivity;
import ak.im.utils.Log;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.AppContextHolder;

import carrot.chat.com.R;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The system notifications of new messages: one per chat (keyed by the chat's JID), counting the
 * messages that arrived since it was last cleared; tapping it starts the launcher as a tapped push
 * does (the chat type under "asim_message_type", the chat's JID as "with" in "asim_message_body"),
 * and the home screen opens the chat.
 */
public class NotifyManager {
    private static final String TAG = "NotifyManager";
    static final String CHANNEL_ID = "ak_message";

    private final ConcurrentHashMap<String, Integer> counts = new ConcurrentHashMap<>();

    private NotifyManager() {
    }

    private static class InstanceHolder {
        private static final NotifyManager instance = new NotifyManager();
    }

    public static NotifyManager getInstance() {
        return InstanceHolder.instance;
    }

    private static Context context() {
        return AppContextHolder.get();
    }

    private void ensureChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = context.getSystemService(NotificationManager.class);
            if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.mgr_notify_channel_name), NotificationManager.IMPORTANCE_HIGH));
            }
        }
    }

    private static int notifyId(String with) {
        return with.hashCode();
    }

    /**
     * Counts one more message of the chat and, when post is true, shows (or updates) its
     * notification: the title, and the text for the first message or the count for several.
     * playSound false keeps it silent. type is the chat type of a tapped push; null opens no chat.
     */
    public void notifyMessage(String type, String with, CharSequence title, CharSequence text, boolean post, boolean playSound) {
        if (TextUtils.isEmpty(with)) {
            Log.w(TAG, "no chat to notify");
            return;
        }
        int count = counts.merge(with, 1, Integer::sum);
        if (!post) {
            return;
        }
        Context context = context();
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            Log.w(TAG, "notifications are off, drop " + with);
            return;
        }
        ensureChannel(context);
        Intent intent = new Intent(context, AKeyLauncherActivity.class);
        intent.putExtra("asim_message_type", type);
        intent.putExtra("asim_message_body", new JSONObject().fluentPut("with", with).toJSONString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(context, notifyId(with), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        CharSequence content = count > 1 || TextUtils.isEmpty(text)
                ? context.getString(R.string.mgr_notify_new_messages, count) : text;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.app_logo)
                .setContentTitle(TextUtils.isEmpty(title) ? context.getString(R.string.mgr_notify_new_message) : title)
                .setContentText(content)
                .setNumber(count)
                .setAutoCancel(true)
                .setContentIntent(pi)
                .setSilent(!playSound);
        if (playSound) {
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        }
        try {
            NotificationManagerCompat.from(context).notify(notifyId(with), builder.build());
        } catch (SecurityException e) {
            Log.w(TAG, "no permission to notify:" + e.getMessage());
        }
    }

    /**
     * Removes the chat's notification and its count (the chat was read or deleted).
     */
    public void clearIMMessageNotify(String with) {
        if (TextUtils.isEmpty(with)) {
            return;
        }
        counts.remove(with);
        NotificationManagerCompat.from(context()).cancel(notifyId(with));
    }

    public int getUnreadCount(String with) {
        Integer c = with == null ? null : counts.get(with);
        return c == null ? 0 : c;
    }
}
